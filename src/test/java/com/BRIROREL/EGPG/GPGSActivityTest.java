/*
 * Runs GPGSActivity under Robolectric against the stub Play services, where sign-in uses the first
 * "com.google" account on the shadowed AccountManager. Each test drives the activity as Unity
 * would, then checks two logs. Service calls are read from tag "GamesClient". The activity's
 * reports to Unity come from tag "Unity", with the "GPGManager." prefix stripped and one message
 * per line. Screens are checked by popping the activities started for result, together with their
 * request codes, so the order of calls within a test matters.
 */
package com.BRIROREL.EGPG;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.provider.Settings;
import android.view.WindowManager;

import com.google.android.gms.games.Player;
import com.google.android.gms.games.multiplayer.Invitation;
import com.google.android.gms.games.multiplayer.Participant;
import com.google.android.gms.games.multiplayer.realtime.RealTimeMessage;
import com.google.android.gms.games.multiplayer.realtime.Room;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GPGSActivityTest {
	private ActivityController<GPGSActivity> controller;
	private GPGSActivity activity;

	/**
	 * setup() takes the activity through create, start and resume before any account is added.
	 */
	private GPGSActivity launch(Intent intent) {
		controller = Robolectric.buildActivity(GPGSActivity.class, intent).setup();
		return activity = controller.get();
	}

	private GPGSActivity addAccount() {
		// The stub clients sign in as the first account of this type, whose name then serves as
		// player id and display name.
		shadowOf(AccountManager.get(activity)).addAccount(new Account("ann", "com.google"));
		return activity;
	}

	private GPGSActivity signedIn() {
		launch(null);
		addAccount().Connect();
		return activity;
	}

	private static String log(String tag) {
		StringBuilder text = new StringBuilder();
		// Each message ends in '\n', so assertions compare whole ordered sequences. Tests call
		// ShadowLog.clear() to drop the sign-in messages first.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			text.append(item.msg).append('\n');
		}
		return text.toString();
	}

	private static String unity() {
		return log("Unity").replace("GPGManager.", "");
	}

	private Intent screen(int requestCode) {
		// Pops the oldest screen not yet checked; if none was started, reading requestCode throws.
		IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(requestCode, started.requestCode);
		return started.intent;
	}

	private static Room room(String id, int... statuses) {
		List<Participant> participants = new ArrayList<Participant>();
		for (int status : statuses) {
			String pid = "p" + participants.size();
			// The first participant's player is "ann", the signed-in account, so the activity can
			// find its own participant. room("r2", JOINED, INVITED, JOINED) gives p0 (ann), p1 and
			// p2.
			participants.add(new Participant(pid, new Player(participants.isEmpty() ? "ann" : pid, pid), status));
		}
		return new Room(id, participants);
	}

	@Test
	public void launchSetsUpBothClientsAndKeepsTheScreenOn() {
		launch(null);
		assertNotNull(activity.getGamesClient());
		assertNotNull(activity.getAppStateClient());
		assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
	}

	@Test
	public void playServicesCheckFollowsThePackage() {
		launch(null);
		// Expects the stub's codes unchanged: SERVICE_MISSING (1) without the gms package, SUCCESS
		// (0) once it is installed.
		assertEquals(1, activity.IsGooglePlayServicesAvailable());
		PackageInfo gms = new PackageInfo();
		gms.packageName = "com.google.android.gms";
		shadowOf(activity.getPackageManager()).installPackage(gms);
		assertEquals(0, activity.IsGooglePlayServicesAvailable());
	}

	@Test
	public void connectSignsInSilentlyWithAnAccount() {
		signedIn();
		assertEquals("onSignInSucceeded ann\n", unity());
		assertTrue(activity.isSignedIn());
	}

	@Test
	public void userSignInFailsWithoutAccountOrWhenCancelledAndResolvesOnOk() {
		// Expects two failures before an account exists: the first attempt and the cancelled
		// resolution screen. The second SignIn reuses the stored failure's add-account screen, and
		// RESULT_OK reconnects, now with "ann".
		launch(null).Connect();
		activity.SignIn();
		activity.onActivityResult(5000, Activity.RESULT_CANCELED, null);
		addAccount();
		activity.SignIn();
		assertEquals(Settings.ACTION_ADD_ACCOUNT, screen(5000).getAction());
		activity.onActivityResult(5000, Activity.RESULT_OK, null);
		assertEquals("onSignInFailed \nonSignInFailed \nonSignInSucceeded ann\n", unity());
	}

	@Test
	public void invitationFromNotificationIsJoinedAfterSignIn() {
		Invitation invitation = new Invitation("inv7", null);
		// The stub hands the launch Intent's extras to the first connection as its hint, which is
		// how GameHelper receives "inv7".
		launch(new Intent().putExtra("invitation", invitation));
		addAccount().Connect();
		assertEquals("onSignInSucceeded ann\nonRoomJoinedOrCreated \n", unity());
		// The stub's joinRoom uses the invitation id as the room id, so the waiting room names
		// "inv7".
		assertEquals("inv7", screen(10002).getStringExtra("room"));
	}

	@Test
	public void signOutAndStopDisconnect() {
		signedIn().SignOut();
		assertTrue(unity().endsWith("onSignOutComplete \n"));
		assertFalse(activity.isSignedIn());
		assertFalse(activity.getGamesClient().isConnected());
		// Reconnects first, so that the stop step is shown to disconnect clients that were
		// connected.
		activity.Connect();
		controller.pause().stop();
		assertFalse(activity.getGamesClient().isConnected() || activity.getAppStateClient().isConnected());
	}

	@Test
	public void playerDetailsAreTheSignedInPlayer() {
		assertEquals("ann", signedIn().GetPlayerDetails().getDisplayName());
	}

	@Test
	public void achievementsReachTheService() {
		signedIn().ShowAchievements();
		// Request code 5001 is not one of GameHelper's codes, so the result of this screen is
		// never routed to the listener.
		assertEquals("com.google.android.gms.games.ACHIEVEMENTS", screen(5001).getAction());
		activity.UnlockAchievement("a1");
		activity.IncrementAchievement("a2", 3);
		activity.RevealAchievement("a3");
		assertEquals("unlockAchievement a1\nincrementAchievement a2 3\nrevealAchievement a3\n", log("GamesClient"));
	}

	@Test
	public void leaderboardsReachTheService() {
		signedIn().ShowLeaderboard();
		assertEquals("com.google.android.gms.games.LEADERBOARDS", screen(5001).getAction());
		activity.ShowLeaderboard("b1");
		assertEquals("b1", screen(5001).getStringExtra("leaderboard"));
		activity.SubmitScore("b1", 1200);
		assertEquals("submitScore b1 1200\n", log("GamesClient"));
	}

	@Test
	public void cloudSaveLoadsResolvesAndReportsConflicts() {
		signedIn();
		ShadowLog.clear();
		activity.UpdateState(1, "lvl 3");
		activity.LoadState(1);
		activity.LoadState(2);
		activity.UpdateStateImmediate(1, "lvl 4");
		activity.ResolveConflict(1, "v2", "lvl 5");
		activity.mHelper.onStateConflict(1, "v3", "lvl 5".getBytes(), "lvl 6".getBytes());
		// LoadState(2) finds nothing saved, so the stub answers STATUS_STATE_KEY_NOT_FOUND and the
		// activity reports a failure for key 2. UpdateState itself reports nothing. The conflict
		// is injected through mHelper, and its fields reach Unity joined by '%'.
		assertEquals("onStateLoaded 1 lvl 3\nonStateLoadedFailed 2\nonStateLoaded 1 lvl 4\n"
				+ "onStateLoaded 1 lvl 5\nonCloudUpdateStateConflict 1%lvl 5%1%lvl 6%v3\n", unity());
	}

	@Test
	public void quickGameStartsThroughTheWaitingRoom() {
		signedIn().StartQuickGame(1, 3);
		// Auto-match criteria appear in the stub's createRoom log line, so the maximum of 3 is
		// read from there.
		assertTrue(log("GamesClient").contains("max_automatch_players=3"));
		screen(10002);
		// The game must not start until the waiting room answers RESULT_OK.
		assertFalse(unity().contains("onStartMultiplayerGame"));
		activity.onActivityResult(10002, Activity.RESULT_OK, null);
		assertTrue(unity().endsWith("onRoomJoinedOrCreated \nonStartMultiplayerGame \n"));
	}

	@Test
	public void waitingRoomCancelledOrLeftLeavesAndDismissedIsIgnored() {
		signedIn();
		// Both responses in the loop are expected to leave the room.
		for (int response : new int[] {Activity.RESULT_CANCELED, 10005}) {
			activity.StartQuickGame(1, 1);
			activity.onActivityResult(10002, response, null);
			assertTrue(unity().endsWith("onLeftRoom \n"));
		}
		activity.StartQuickGame(1, 1);
		activity.DismissWaitingRoom();
		ShadowLog.clear();
		// Once the waiting room is dismissed, its late cancel result must report nothing.
		activity.onActivityResult(10002, Activity.RESULT_CANCELED, null);
		assertEquals("", unity());
	}

	@Test
	public void invitedPlayersMakeARoomWithAutoMatchOnlyWhenAsked() {
		signedIn().InvitePlayersGame(1, 3);
		assertEquals(3, screen(10000).getIntExtra("max_players", 0));
		Intent picked = new Intent().putStringArrayListExtra("players", new ArrayList<String>(Arrays.asList("bob", "cy")));
		activity.onActivityResult(10000, Activity.RESULT_OK, picked);
		// putExtra changes the same Intent, so the second result differs from the first only in
		// the auto-match extra. The first room logs "null" criteria and the second logs
		// min_automatch_players=1.
		activity.onActivityResult(10000, Activity.RESULT_OK, picked.putExtra("min_automatch_players", 1));
		String[] rooms = log("GamesClient").split("\n");
		assertEquals("createRoom [bob, cy] null", rooms[0]);
		assertTrue(rooms[1].contains("min_automatch_players=1"));
	}

	@Test
	public void invitationsAreJoinedOnYesOrFromTheInboxAndForgottenOnNo() {
		Participant inviter = new Participant("p9", new Player("bob", "Bob"), Participant.STATUS_JOINED);
		signedIn().onInvitationReceived(new Invitation("inv1", inviter));
		// Declining must start no screen and join nothing.
		click(AlertDialog.BUTTON_NEGATIVE);
		assertNull(shadowOf(activity).getNextStartedActivityForResult());
		activity.onInvitationReceived(new Invitation("inv2", inviter));
		click(AlertDialog.BUTTON_POSITIVE);
		assertEquals("inv2", screen(10002).getStringExtra("room"));
		activity.ShowInvitations();
		screen(10001);
		activity.onActivityResult(10001, Activity.RESULT_OK, new Intent().putExtra("invitation", new Invitation("inv3", inviter)));
		assertEquals("inv3", screen(10002).getStringExtra("room"));
	}

	private void click(int button) {
		// Idling the main looper runs the posted click handling before the test asserts.
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		shadowOf(activity.getMainLooper()).idle();
	}

	@Test
	public void roomStatusCountsJoinedPeersAndReportsFailures() {
		signedIn();
		ShadowLog.clear();
		Room room = room("r1", Participant.STATUS_JOINED, Participant.STATUS_JOINED, Participant.STATUS_LEFT);
		// Two of the three participants are JOINED, so both peer reports carry 2. The non-zero
		// status codes 6, 7 and 8 are reported as failures with their codes.
		activity.onPeersConnected(room, null);
		activity.onPeerLeft(room, null);
		activity.onRoomCreated(6, room);
		activity.onJoinedRoom(7, room);
		activity.onRoomConnected(8, room);
		activity.onRoomAutoMatching(room);
		activity.onDisconnectedFromRoom(room);
		assertEquals("onPeersConnected 2\nonPeerLeft 2\nonRoomCreatedFailed 6\nonJoinedRoomFailed 7\n"
				+ "onRoomConnectedFailed 8\nonRoomJoinedOrCreated \nonDisconnectedFromRoom \n", unity());
	}

	@Test
	public void messagesGoToTheRoomAndAreDroppedWithoutOne() {
		// Sent before any room exists, so it must log nothing. The substring below skips only the
		// createRoom line. "room1" comes from the stub's room counter, and sending to all logs an
		// empty recipient, hence the two spaces.
		signedIn().SendReliableRealtimeMessage("x", "p1");
		activity.StartQuickGame(1, 1);
		activity.SendUnreliableRealTimeMessageToAll("hi all");
		activity.SendUnreliableRealTimeMessage("hi", "p1");
		activity.SendReliableRealtimeMessage("sure", "p1");
		String sent = log("GamesClient");
		assertEquals("sendUnreliableRealTimeMessageToAll room1  hi all\nsendUnreliableRealTimeMessage room1 p1 hi\n"
				+ "sendReliableRealTimeMessage room1 p1 sure\n", sent.substring(sent.indexOf('\n') + 1));
		activity.onRealTimeMessageReceived(new RealTimeMessage("p1", "a b".getBytes()));
		assertTrue(unity().endsWith("onRealTimeMessageReceived p1 a b\n"));
	}

	@Test
	public void participantsAreNullWithNoneAndOnlyTheJoined() {
		signedIn();
		// With no room, null is expected, not an empty array.
		assertNull(activity.GetParticipants());
		activity.onRoomConnecting(room("r2", Participant.STATUS_JOINED, Participant.STATUS_INVITED, Participant.STATUS_JOINED));
		assertEquals(Arrays.asList("p0", "p2"), Arrays.asList(activity.GetParticipants()));
		assertEquals("p0", activity.GetOwnParticipantID());
	}

	@Test
	public void leaveRoomLeavesOnce() {
		signedIn().StartQuickGame(1, 1);
		activity.LeaveRoom();
		// The second call must not report a second onLeftRoom.
		activity.LeaveRoom();
		assertTrue(unity().endsWith("onRoomJoinedOrCreated \nonLeftRoom \n"));
	}
}

package com.BRIROREL.EGPG;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;

import com.google.android.gms.appstate.AppStateClient;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.games.GamesClient;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.multiplayer.Invitation;
import com.google.android.gms.games.multiplayer.OnInvitationReceivedListener;
import com.google.android.gms.games.multiplayer.Participant;
import com.google.android.gms.games.multiplayer.realtime.RealTimeMessage;
import com.google.android.gms.games.multiplayer.realtime.RealTimeMessageReceivedListener;
import com.google.android.gms.games.multiplayer.realtime.Room;
import com.google.android.gms.games.multiplayer.realtime.RoomConfig;
import com.google.android.gms.games.multiplayer.realtime.RoomStatusUpdateListener;
import com.google.android.gms.games.multiplayer.realtime.RoomUpdateListener;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.util.ArrayList;
import java.util.List;

public class GPGSActivity extends UnityPlayerActivity implements GameHelper.GameHelperListener, RoomUpdateListener,
RealTimeMessageReceivedListener, RoomStatusUpdateListener, OnInvitationReceivedListener {
	
	protected GameHelper mHelper;

	// Request codes for the UIs that we show with startActivityForResult:
	final int RC_RESOLVE = 5000, RC_UNUSED = 5001;
	// Request code for invitation inbox 
	final int RC_INVITATION_INBOX = 10001;

	// Request code for select players
	final int RC_SELECT_PLAYERS = 10000;

	// Request code for waiting room
	final int RC_WAITING_ROOM = 10002;

	// Request the game helper controller to manage the services we're interested in.
	protected int mRequestedClients = CLIENT_GAMES | CLIENT_APPSTATE;
	/**
	 * These are bit flags combined with |. mRequestedClients above is 1|4 = 5, and CLIENT_ALL is
	 * 1|2|4 = 7.
	 */
	public static final int CLIENT_GAMES = 1;
	public static final int CLIENT_PLUS = 2;
	public static final int CLIENT_APPSTATE = 4;
	public static final int CLIENT_ALL = 7;

	// are we already playing?
	private boolean mPlaying = false;

	private boolean serverOverLocalSave = true;

	// Room ID where the currently active game is taking place; null if we're not playing.
	private String mRoomId;

	// The participants in the currently active game
	private ArrayList<Participant> mParticipants = new ArrayList<Participant>();

	// My participant ID in the currently active game
	private String mMyId;

	// If non-null, this is the id of the invitation we received via the
	// invitation listener
	private String mIncomingInvitationId;
	private int mNumPlayers = 0;	
	private int mMinNumPlayers = 0;

	//the was room closed from code
	private boolean mWaitRoomDismissedFromCode = false;

	/**
	 * Called when the activity is first created.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mHelper = new GameHelper(this);
		// This passes the client flags (5, games and app state) before any client is used.
		mHelper.setup(this, mRequestedClients);
		// This must follow the helper's creation because it calls into mHelper.
		enableDebugLog(true, "****************");

		// This keeps the display from sleeping while the activity is in front, for example during
		// long matches with no touch input.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

	}

	protected void onStart() {
		super.onStart();		
	}

	protected void onStop() {
		super.onStop();
		// This pairs with mHelper.onStart in Connect(). onStart() of the activity does not
		// connect, so Unity has to call Connect().
		mHelper.onStop();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every result, including the waiting room, inbox and player picker, goes to the helper
		// after the base class.
		mHelper.onActivityResult(requestCode, resultCode, data);
	}

	protected GamesClient getGamesClient() {
		return mHelper.getGamesClient();
	}

	protected AppStateClient getAppStateClient() {
		return mHelper.getAppStateClient();
	}

	protected String getInvitationId() {
		return mHelper.getInvitationId();
	}

	protected void enableDebugLog(boolean enabled, String tag) {
		mHelper.enableDebugLog(enabled, tag);
	}

	// Handle successful and failed signins
	@Override
	public void onSignInFailed() {
		// Sign in has failed. So notify Unity.
		UnityPlayer.UnitySendMessage("GPGManager", "onSignInFailed", "");
	}

	@Override
	public void onSignInSucceeded() {
		// Participants from an earlier session are dropped on every sign-in.
		mParticipants.clear();
		
		// GET DISPLAYNAME
		String displayName = null;
		Player player = this.getGamesClient().getCurrentPlayer();
		if (player == null) {
			mHelper.debugLog("mGamesClient.getCurrentPlayer() is NULL!");
			// displayName stays null when no current player is available, and that null is what
			// Unity receives.
			displayName = null;
		} else {
			displayName = player.getDisplayName();
		}
		
		// Unity learns of the sign-in before the invitation listener is registered or a pending
		// invitation is accepted.
		UnityPlayer.UnitySendMessage("GPGManager", "onSignInSucceeded", displayName);
		
		// Register Invitation Listener
		getGamesClient().registerInvitationListener(this);

		// if we have accepted an invitation via push notification, start game
		if (getInvitationId() != null) {				
			// get the invitation ID
			acceptInviteToRoom(getInvitationId());
		}				
	}

	@Override
	public void onSignOutComplete() {
		UnityPlayer.UnitySendMessage("GPGManager", "onSignOutComplete", "");
	}

	@Override
	public void onStateLoaded(int statusCode, int stateKey, byte[] localData) {
		if (statusCode == AppStateClient.STATUS_OK || statusCode == AppStateClient.STATUS_NETWORK_ERROR_STALE_DATA) {
			// send data to unity
			UnityPlayer.UnitySendMessage("GPGManager", "onStateLoaded", String.valueOf(stateKey)+" "+new String(localData));
		}
		else
		{
			// onFailure
			UnityPlayer.UnitySendMessage("GPGManager", "onStateLoadedFailed", String.valueOf(stateKey));
		}		 
	}

	@Override
	public void onStateConflict(int stateKey, String resolvedVersion, byte[] localData, byte[] serverData) {

		// we have a conflict, let Unity decide whether to use the local save or the server save.
		String resolveString = String.valueOf(stateKey)+"%"+new String(localData)+"%"+String.valueOf(stateKey)+"%"+new String(serverData)+"%"+resolvedVersion;			

		UnityPlayer.UnitySendMessage("GPGManager", "onCloudUpdateStateConflict", resolveString);
	}

	@Override
	public void onJoinedRoom(int statusCode, Room room) {
		if (statusCode != GamesClient.STATUS_OK) {
			// display error
			UnityPlayer.UnitySendMessage("GPGManager", "onJoinedRoomFailed", String.valueOf(statusCode));
			return;
		}

		// show the waiting room UI
		showWaitingRoom(room);
	}

	@Override
	public void onLeftRoom(int statusCode, String roomId) {
		UnityPlayer.UnitySendMessage("GPGManager", "onLeftRoom", "");
	}

	@Override
	public void onRoomConnected(int statusCode, Room room) {
		if (statusCode != GamesClient.STATUS_OK) {

			// display error
			UnityPlayer.UnitySendMessage("GPGManager", "onRoomConnectedFailed", String.valueOf(statusCode));
			return;
		}
		
		// update internal state based on room info
		updateRoom(room);
	}

	@Override
	public void onRoomCreated(int statusCode, Room room) {
		if (statusCode != GamesClient.STATUS_OK) {
			UnityPlayer.UnitySendMessage("GPGManager", "onRoomCreatedFailed", String.valueOf(statusCode));
			return;
		}
		// show the waiting room UI
		showWaitingRoom(room);
	}

	@Override
	public void onRealTimeMessageReceived(RealTimeMessage rtm) {
		// The format is sender id, a space, then the payload. The payload may contain spaces, so
		// only the first space separates the fields.
		String message = rtm.getSenderParticipantId()+" "+new String(rtm.getMessageData());
		
		// send to unity
		UnityPlayer.UnitySendMessage("GPGManager", "onRealTimeMessageReceived", message);
	}

	@Override
	public void onConnectedToRoom(Room room) {
		// get room ID, participants and my ID:
		updateRoom(room);
	}

	// We treat most of the room update callbacks in the same way: we update our list of 
	// participants and, where needed, tell Unity how many peers are connected.
	@Override
	public void onDisconnectedFromRoom(Room room) {
		// Clearing the id makes the send methods drop messages until updateRoom stores a room
		// again.
		mRoomId = null;		

		UnityPlayer.UnitySendMessage("GPGManager", "onDisconnectedFromRoom", "");
	}
	@Override
	public void onPeerDeclined(Room room, List<String> peers) {
		updateRoom(room);
		// send to unity
		UnityPlayer.UnitySendMessage("GPGManager", "onPeerDeclined", ""+getConnectedPeers(room) );		
	}

	@Override
	public void onPeerInvitedToRoom(Room room, List<String> peers) {
		updateRoom(room);
	}

	@Override
	public void onPeerJoined(Room room, List<String> peers) {
		updateRoom(room);
	}

	@Override
	public void onPeerLeft(Room room, List<String> peersWhoLeft) {
		updateRoom(room);

		// send to unity
		UnityPlayer.UnitySendMessage("GPGManager", "onPeerLeft", ""+getConnectedPeers(room));
	}

	@Override
	public void onPeersConnected(Room room, List<String> peers) {
		updateRoom(room);

		// send to unity
		UnityPlayer.UnitySendMessage("GPGManager", "onPeersConnected", ""+getConnectedPeers(room));		
	}

	@Override
	public void onPeersDisconnected(Room room, List<String> peers) {
		updateRoom(room);		

		// PLAYER DISCONNECTED
		UnityPlayer.UnitySendMessage("GPGManager", "onPeersDisconnected", ""+getConnectedPeers(room));		
	}

	@Override
	public void onRoomAutoMatching(Room room) {
		updateRoom(room);		
		
		// AUTO MATCHING
		// The room is being auto-matched, so tell Unity a room was joined or created.
		UnityPlayer.UnitySendMessage("GPGManager", "onRoomJoinedOrCreated", "");
	}

	@Override
	public void onRoomConnecting(Room room) {
		updateRoom(room);	
	}

	// Accept the given invitation.
	private void acceptInviteToRoom(String invId) {
		// accept the invitation
		RoomConfig.Builder roomConfigBuilder = makeBasicRoomConfigBuilder();
		// This joins using the invitation id, not room criteria, so no auto-match is applied.
		roomConfigBuilder.setInvitationIdToAccept(invId);		
		getGamesClient().joinRoom(roomConfigBuilder.build());
	}	

	// Called when an invitation arrives while the game is running.
	@Override
	public void onInvitationReceived(final Invitation inv) {		
		// show in-game popup to let user know of pending invitation
		// We got an invitation to play a game! So, store it in
		// mIncomingInvitationId
		// and show the popup on the screen.
		// An alert dialog with the accept/reject options
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Invitation received");
		builder.setMessage("Accept the invitation from " + inv.getInviter().getDisplayName() + "?");
		builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {				
				acceptInviteToRoom(inv.getInvitationId());
			}
		});
		builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				// if this is not done, the invite may show up after reconnect...
				mIncomingInvitationId = null;
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
		// "Yes" accepts this dialog's own invitation, even when a later one has arrived since.
		mIncomingInvitationId = inv.getInvitationId();		
	}

	// Start the gameplay phase of the game.
	void startMultiplayerGame() {		
		UnityPlayer.UnitySendMessage("GPGManager", "onStartMultiplayerGame", "");
	}

	/**
	 * This counts every participant the room lists with STATUS_JOINED. Those invited, declined or
	 * left are not counted.
	 */
	int getConnectedPeers(Room room) {
		int connected = 0;
		for (Participant p : room.getParticipants()) {
			// nr of participants that have joined the room
			if (Participant.STATUS_JOINED == p.getStatus()) {
				connected++;
			}
		}

		return connected;
	}

	protected boolean isSignedIn() {
		return mHelper.isSignedIn();
	}

	// CHECKS IF GOOGLE PLAY SERVICES ARE AVAILABLE
	public int IsGooglePlayServicesAvailable() {
		return GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
	}

	// SignIn to Google Play
	public void SignIn() {
		mHelper.beginUserInitiatedSignIn();
	}

	// Exit googleplayservices
	protected void SignOut() {
		mHelper.signOut();
	}

	// Onstart
	public void Connect()
	{
		mHelper.onStart(this);		
	}

	public Player GetPlayerDetails() {
		return getGamesClient().getCurrentPlayer();
	}

	// Achievements 
	public void ShowAchievements() {		
		startActivityForResult(getGamesClient().getAchievementsIntent(), RC_UNUSED);
	}

	public void UnlockAchievement(String achievement) {		
		getGamesClient().unlockAchievement(achievement);
	}

	public void IncrementAchievement(String achievement, int numsteps) {		
		getGamesClient().incrementAchievement(achievement, numsteps);
	}

	public void RevealAchievement(String achievement) {
		getGamesClient().revealAchievement(achievement);
	}

	// Leaderboard & Scores
	public void ShowLeaderboard() {		
		startActivityForResult(getGamesClient().getAllLeaderboardsIntent(), RC_UNUSED);
	}

	public void ShowLeaderboard(String leaderboard) {
		startActivityForResult(getGamesClient().getLeaderboardIntent(leaderboard), RC_UNUSED);					
	}

	public void SubmitScore(String leaderboard, int score) {
		getGamesClient().submitScore(leaderboard, score);
	}


	// CLOUD Save
	public void UpdateState(int stateKey, String transcodedData)
	{
		AppStateClient stateClient = getAppStateClient();
		// getBytes() and the new String(...) in onStateLoaded both use the platform default
		// charset, so saved text reads back the same on one device.
		stateClient.updateState(stateKey, transcodedData.getBytes());
	}

	public void UpdateStateImmediate(int stateKey, String transcodedData)
	{
		AppStateClient stateClient = getAppStateClient();
		stateClient.updateStateImmediate(mHelper, stateKey, transcodedData.getBytes());		
	}

	public void LoadState(int stateKey)
	{
		AppStateClient stateClient = getAppStateClient();
		stateClient.loadState(mHelper, stateKey);			
	}

	public void ResolveConflict(int stateKey, String loadedVersion, String resolveData)
	{
		AppStateClient stateClient = getAppStateClient();
		stateClient.resolveState(mHelper, stateKey, loadedVersion, resolveData.getBytes());
	}

	public void ShowInvitations() {
		Intent intent = getGamesClient().getInvitationInboxIntent();
		startActivityForResult(intent, RC_INVITATION_INBOX);		
	}

	// Create an automatch room with the given range of opponents.
	public void StartQuickGame(int minPlayers, int maxPlayers) {		
		// maxPlayers counts other players, as the criteria below do, so it excludes this player.
		mNumPlayers = maxPlayers;

		// minimum: this is the minimum number of other players you want in the match.
		// maximum: this is the maximum number of other player you want in the match.
		Bundle am = RoomConfig.createAutoMatchCriteria(minPlayers, maxPlayers, 0);

		// build the room config:
		RoomConfig.Builder roomConfigBuilder = makeBasicRoomConfigBuilder();
		roomConfigBuilder.setAutoMatchCriteria(am);
		RoomConfig roomConfig = roomConfigBuilder.build();

		// create room:
		getGamesClient().createRoom(roomConfig);
	}

	// Create an invitation playing room with the specified number of opponents.
	public void InvitePlayersGame(int minPlayers, int maxPlayers) {
		mNumPlayers = maxPlayers;
		Intent intent = getGamesClient().getSelectPlayersIntent(minPlayers, maxPlayers);		
		startActivityForResult(intent, RC_SELECT_PLAYERS);	
	}

	// Returns a builder for a room config, with room status and message listeners attached
	private RoomConfig.Builder makeBasicRoomConfigBuilder() {
		// Every room this class creates or joins reports messages and status changes to this
		// activity.
		return RoomConfig.builder(this)
				.setMessageReceivedListener(this)
				.setRoomStatusUpdateListener(this);
	}

	public void SendUnreliableRealTimeMessageToAll(String message) {
		// With no room the message is dropped without notice. The same holds for the other send
		// methods.
		if (mRoomId != null)
		{			
			getGamesClient().sendUnreliableRealTimeMessageToAll(message.getBytes(), mRoomId);
		}
	}
	
	public void SendUnreliableRealTimeMessage(String message, String recipient) {
		if (mRoomId != null)
		{
			getGamesClient().sendUnreliableRealTimeMessage(message.getBytes(), mRoomId, recipient);		
		}		
	}
	
	public void SendReliableRealtimeMessage(String message, String recipient) {
		if (mRoomId != null)
		{
			// A null listener means no callback reports whether the reliable message was
			// delivered.
			getGamesClient().sendReliableRealTimeMessage(null, message.getBytes(), mRoomId, recipient);		
		}
	}
	
	public void DismissWaitingRoom() {
		if (mRoomId != null)
		{
			mWaitRoomDismissedFromCode = true;
			// This closes the activity started with RC_WAITING_ROOM. The flag set above makes
			// onWaitingRoomResponse ignore the result that comes back, so neither
			// startMultiplayerGame nor leaveRoom runs from it.
			finishActivity(RC_WAITING_ROOM);		
		}		
	}

	public void LeaveRoom() {
		leaveRoom();
	}

	private void leaveRoom() {
		if (mRoomId != null) {			
			getGamesClient().leaveRoom(this, mRoomId);
			// The id is cleared as soon as the leave is requested. Sends are then skipped, and a
			// second call does nothing.
			mRoomId = null;
		} 
	}

	// IntentCalls
	private void showWaitingRoom(Room room) {
		// a waiting room result after this point is handled normally again
		mWaitRoomDismissedFromCode = false;
		// show waiting room UI
		Intent i = getGamesClient().getRealTimeWaitingRoomIntent(room, Integer.MAX_VALUE);			
		startActivityForResult(i, RC_WAITING_ROOM);
		// send to unity
		UnityPlayer.UnitySendMessage("GPGManager", "onRoomJoinedOrCreated","");			
	}

	// Store the room ID, its participants and our own participant ID
	private void updateRoom(Room room) {
		
		// Every room callback routes here, so the id, participant list and own id always reflect
		// the last Room seen.
		mRoomId = room.getRoomId();		
		
		mParticipants.clear();
		// The list is replaced by the room's own list, so the clear above only empties the
		// previous list object.
		mParticipants = room.getParticipants();
		// This maps the signed-in player to this room's participant id, which differs from the
		// player id.
		mMyId = room.getParticipantId(getGamesClient().getCurrentPlayerId());
	}

	@Override
	public void onInvitationFromInboxAccepted(int response, Intent data) {
		// if user made a choice...
		if (response == Activity.RESULT_OK) {
			Bundle extra = data.getExtras();
			Invitation invitation = extra.getParcelable("invitation");
			// This assumes the inbox returned an "invitation" extra whenever the result is OK.
			acceptInviteToRoom(invitation.getInvitationId());
		}
	}

	@Override
	public void onMultiPlayersSelectedSuccessful(int response, Intent data) {
		// Get the invitee list.
		// cool, we got some players to play with!
		if (response == Activity.RESULT_OK) {
			ArrayList<String> invitees = data.getStringArrayListExtra("players");
			// get the automatch criteria
			Bundle autoMatchCriteria;
			// A missing extra defaults to 0, which means no auto-match slots.
			int minAutoMatchPlayers = data.getIntExtra("min_automatch_players", 0);
			int maxAutoMatchPlayers = data.getIntExtra("max_automatch_players", 0);
			// Auto-match criteria are added only when the picker asked for at least one
			// auto-matched player.
			if (minAutoMatchPlayers > 0) {
				autoMatchCriteria = RoomConfig.createAutoMatchCriteria(minAutoMatchPlayers, maxAutoMatchPlayers, 0);
			} else {
				autoMatchCriteria = null;
			}

			// create the room
			RoomConfig.Builder roomConfigBuilder = makeBasicRoomConfigBuilder();
			roomConfigBuilder.addPlayersToInvite(invitees);
			if (autoMatchCriteria != null) {
				roomConfigBuilder.setAutoMatchCriteria(autoMatchCriteria);
			}

			RoomConfig roomConfig = roomConfigBuilder.build();
			getGamesClient().createRoom(roomConfig);			
		}
	}

	@Override
	public void onWaitingRoomResponse(int response, Intent data) {
		// ignore result if we've dismissed the waiting room from code
		if (mWaitRoomDismissedFromCode) {
			// Returning here means a dismissal from code leaves the room joined and sends nothing
			// to Unity.
			return;
		}
		// Any other response code falls through with no action.
		if (response == Activity.RESULT_OK) 
		{
			// (start game)
			startMultiplayerGame();
		} 
		else if (response == Activity.RESULT_CANCELED) 
		{					
			// canceled
			leaveRoom();
		} 
		else if (response == 10005) 
		{
			// player chose to leave the room
			leaveRoom();
		}		
	}

	// Returns the IDs of all participants that have joined the room, or null if there are none
	public String[] GetParticipants() {
		// This returns null, not an empty array, when no participants are stored. It can also
		// return an empty array when participants exist but none has joined.
		if (mParticipants != null && mParticipants.size() != 0) {
			List<String> list = new ArrayList<String>();
			for (int i = 0; i < mParticipants.size(); i++) {
				if (Participant.STATUS_JOINED == mParticipants.get(i).getStatus()) {
					list.add(mParticipants.get(i).getParticipantId());
				}
			}
			return list.toArray(new String[0]);
		}
		return null;
	}

	public String GetOwnParticipantID() {
		return mMyId;
	}
}

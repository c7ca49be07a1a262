// Stand-in for Google Play games services: the account is the player; rooms are made at once, with no peers
// behind them; calls to the service are logged under tag "GamesClient"; a screen is an Intent that names it.
package com.google.android.gms.games;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.games.multiplayer.OnInvitationReceivedListener;
import com.google.android.gms.games.multiplayer.Participant;
import com.google.android.gms.games.multiplayer.realtime.RealTimeReliableMessageSentListener;
import com.google.android.gms.games.multiplayer.realtime.Room;
import com.google.android.gms.games.multiplayer.realtime.RoomConfig;
import com.google.android.gms.games.multiplayer.realtime.RoomUpdateListener;

import java.util.ArrayList;
import java.util.Arrays;

public final class GamesClient extends GooglePlayServicesClient {
	public static final int STATUS_OK = 0;
	public static final String EXTRA_INVITATION = "invitation";
	private static final String TAG = "GamesClient";

	public static final class Builder {
		private final GamesClient mClient;

		public Builder(Context context, ConnectionCallbacks callbacks, OnConnectionFailedListener failedListener) {
			mClient = new GamesClient(context, callbacks, failedListener);
		}

		public GamesClient create() {
			return mClient;
		}
	}

	private OnInvitationReceivedListener mInvitationListener;
	private int mRooms, mTokens;

	private GamesClient(Context context, ConnectionCallbacks callbacks, OnConnectionFailedListener failedListener) {
		super(context, callbacks, failedListener);
	}

	public Player getCurrentPlayer() {
		// The account name serves as both player id and display name, whereas the real service
		// issues its own player ids.
		return mAccount == null ? null : new Player(mAccount.name, mAccount.name);
	}

	public String getCurrentPlayerId() {
		return mAccount == null ? null : mAccount.name;
	}

	public void signOut() {
		disconnect();
	}

	/**
	 * Only stores the listener, which this stub never calls; the real service notifies it when an
	 * invitation arrives.
	 */
	public void registerInvitationListener(OnInvitationReceivedListener listener) {
		mInvitationListener = listener;
	}

	public void unlockAchievement(String id) {
		Log.i(TAG, "unlockAchievement " + id);
	}

	public void incrementAchievement(String id, int numSteps) {
		Log.i(TAG, "incrementAchievement " + id + " " + numSteps);
	}

	public void revealAchievement(String id) {
		Log.i(TAG, "revealAchievement " + id);
	}

	public void submitScore(String leaderboardId, long score) {
		Log.i(TAG, "submitScore " + leaderboardId + " " + score);
	}

	public Intent getAchievementsIntent() {
		return screen("ACHIEVEMENTS");
	}

	public Intent getAllLeaderboardsIntent() {
		return screen("LEADERBOARDS");
	}

	public Intent getLeaderboardIntent(String leaderboardId) {
		return screen("LEADERBOARD").putExtra("leaderboard", leaderboardId);
	}

	public Intent getInvitationInboxIntent() {
		return screen("INVITATIONS");
	}

	public Intent getSelectPlayersIntent(int minPlayers, int maxPlayers) {
		return screen("SELECT_PLAYERS").putExtra("min_players", minPlayers).putExtra("max_players", maxPlayers);
	}

	public Intent getRealTimeWaitingRoomIntent(Room room, int minParticipantsToStart) {
		return screen("WAITING_ROOM").putExtra("room", room.getRoomId()).putExtra("min_participants", minParticipantsToStart);
	}

	private static Intent screen(String name) {
		return new Intent("com.google.android.gms.games." + name);
	}

	// The signed-in player joins at once; each invited player is listed as invited.
	public void createRoom(RoomConfig config) {
		String[] invited = config.getInvitedPlayerIds();
		Log.i(TAG, "createRoom " + Arrays.toString(invited) + " " + config.getAutoMatchCriteria());
		// Creation and connection are reported before createRoom returns, and no invited player
		// ever joins, whereas the real service answers later through these listeners.
		Room room = newRoom("room" + (++mRooms), invited);
		config.getRoomUpdateListener().onRoomCreated(STATUS_OK, room);
		config.getRoomStatusUpdateListener().onConnectedToRoom(room);
	}

	public void joinRoom(RoomConfig config) {
		Room room = newRoom(config.getInvitationId(), new String[0]);
		config.getRoomUpdateListener().onJoinedRoom(STATUS_OK, room);
		config.getRoomStatusUpdateListener().onConnectedToRoom(room);
	}

	private Room newRoom(String roomId, String[] invitedPlayerIds) {
		ArrayList<Participant> participants = new ArrayList<Participant>();
		participants.add(new Participant("p0", getCurrentPlayer(), Participant.STATUS_JOINED));
		for (String id : invitedPlayerIds) {
			participants.add(new Participant("p" + participants.size(), new Player(id, id), Participant.STATUS_INVITED));
		}
		return new Room(roomId, participants);
	}

	public void leaveRoom(RoomUpdateListener listener, String roomId) {
		// Answers at once, without checking that the room exists.
		listener.onLeftRoom(STATUS_OK, roomId);
	}

	public int sendUnreliableRealTimeMessageToAll(byte[] messageData, String roomId) {
		return send("sendUnreliableRealTimeMessageToAll", messageData, roomId, "");
	}

	public int sendUnreliableRealTimeMessage(byte[] messageData, String roomId, String recipientParticipantId) {
		return send("sendUnreliableRealTimeMessage", messageData, roomId, recipientParticipantId);
	}

	public int sendReliableRealTimeMessage(RealTimeReliableMessageSentListener listener, byte[] messageData, String roomId, String recipientParticipantId) {
		return send("sendReliableRealTimeMessage", messageData, roomId, recipientParticipantId);
	}

	private int send(String method, byte[] messageData, String roomId, String recipient) {
		Log.i(TAG, method + " " + roomId + " " + recipient + " " + new String(messageData));
		return ++mTokens;
	}
}

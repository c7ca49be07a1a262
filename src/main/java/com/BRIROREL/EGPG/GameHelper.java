/*
 * Manages sign-in to Google Play services for one activity. setup builds a games client, a
 * cloud-save client or both from the bits in clientsToUse, and registers this helper as their
 * connection and failure callbacks; onStart and onStop then connect and disconnect them. An
 * attempt is pending while mConnecting is true: it succeeds once every client in mClients reports
 * connected, and the first failure ends it and is kept in mConnectionResult. A failure's
 * resolution screen opens under RC_RESOLVE only when the user started sign-in, and
 * onActivityResult reconnects on RESULT_OK. Cloud-save callbacks and the player-selection, inbox
 * and waiting-room results go straight to the GameHelperListener.
 */
package com.BRIROREL.EGPG;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.appstate.AppStateClient;
import com.google.android.gms.appstate.OnStateLoadedListener;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.games.GamesClient;
import com.google.android.gms.games.multiplayer.Invitation;

import java.util.ArrayList;
import java.util.List;

// Connects the clients that the activity asks for, signs in, and hands results on to its GameHelperListener.
public class GameHelper implements GooglePlayServicesClient.ConnectionCallbacks,
GooglePlayServicesClient.OnConnectionFailedListener, OnStateLoadedListener {

	/**
	 * Extends OnStateLoadedListener so that the same listener also receives the cloud-save loads
	 * and conflicts that this helper forwards.
	 */
	public interface GameHelperListener extends OnStateLoadedListener {
		void onSignInFailed();
		void onSignInSucceeded();
		void onSignOutComplete();
		/**
		 * These three receive the raw resultCode and Intent from onActivityResult, unchecked, so
		 * RESULT_CANCELED and a null Intent can arrive.
		 */
		void onInvitationFromInboxAccepted(int response, Intent data);
		void onMultiPlayersSelectedSuccessful(int response, Intent data);
		void onWaitingRoomResponse(int response, Intent data);
	}

	// The request codes that GPGSActivity starts Google's screens with.
	static final int RC_RESOLVE = 5000, RC_SELECT_PLAYERS = 10000, RC_INVITATION_INBOX = 10001, RC_WAITING_ROOM = 10002;

	/**
	 * Replaced on each onStart, so resolution screens start from the latest activity, while the
	 * clients keep the activity that was current when setup built them.
	 */
	private Activity mActivity;
	private GameHelperListener mListener;
	private GamesClient mGamesClient;
	private AppStateClient mAppStateClient;
	/**
	 * Holds only the clients setup created, games first. Until setup runs it is empty, so connect
	 * only sets mConnecting and no callback ever arrives.
	 */
	private final List<GooglePlayServicesClient> mClients = new ArrayList<GooglePlayServicesClient>();

	// mConnecting: a sign-in attempt has not yet been answered.
	private boolean mConnecting, mSignedIn, mUserInitiatedSignIn, mDebugLog;
	private String mDebugTag;
	// The failure of the last attempt, kept so that a user's sign-in can resolve it.
	private ConnectionResult mConnectionResult;
	/**
	 * Cleared by every connect, so it holds only an invitation that came in a hint of the latest
	 * attempt.
	 */
	private String mInvitationId;

	public GameHelper(Activity activity) {
		mActivity = activity;
	}

	/**
	 * Must run before onStart. With both bits set, both clients are built and each reports to this
	 * helper.
	 */
	public void setup(GameHelperListener listener, int clientsToUse) {
		mListener = listener;
		if ((clientsToUse & GPGSActivity.CLIENT_GAMES) != 0) {
			mGamesClient = new GamesClient.Builder(mActivity, this, this).create();
			mClients.add(mGamesClient);
		}
		if ((clientsToUse & GPGSActivity.CLIENT_APPSTATE) != 0) {
			mAppStateClient = new AppStateClient.Builder(mActivity, this, this).create();
			mClients.add(mAppStateClient);
		}
	}

	public void onStart(Activity activity) {
		mActivity = activity;
		connect();
	}

	public void onStop() {
		disconnect();
	}

	private void connect() {
		mConnecting = true;
		mInvitationId = null;
		// mConnecting is checked on every pass because client.connect() may call
		// onConnectionFailed before it returns, which clears the flag. After a failure, the later
		// clients are then left unconnected. Clients already connected are skipped.
		for (GooglePlayServicesClient client : mClients) {
			if (mConnecting && !client.isConnected()) {
				client.connect();
			}
		}
	}

	private void disconnect() {
		for (GooglePlayServicesClient client : mClients) {
			client.disconnect();
		}
		// Clearing both flags makes a late onConnected or onConnectionFailed from the abandoned
		// attempt a no-op.
		mConnecting = false;
		mSignedIn = false;
	}

	public void beginUserInitiatedSignIn() {
		if (mSignedIn) {
			return;
		}
		// The flag lets a failure in this attempt open its resolution screen instead of only
		// reporting failure.
		mUserInitiatedSignIn = true;
		// A stored failure that can be resolved opens its screen at once, without another
		// connection attempt.
		if (mConnectionResult != null && mConnectionResult.hasResolution()) {
			resolveConnectionResult();
		} else {
			connect();
		}
	}

	private void resolveConnectionResult() {
		try {
			mConnectionResult.startResolutionForResult(mActivity, RC_RESOLVE);
		} catch (IntentSender.SendIntentException e) {
			signInFailed();
		}
	}

	/**
	 * Clearing the flag keeps the next automatic attempt from launching a resolution screen.
	 */
	private void signInFailed() {
		mUserInitiatedSignIn = false;
		mListener.onSignInFailed();
	}

	@Override
	public void onConnected(Bundle connectionHint) {
		// The hint can come from any client, so an invitation is kept even if a later client gives
		// no hint.
		if (connectionHint != null) {
			Invitation invitation = connectionHint.getParcelable(GamesClient.EXTRA_INVITATION);
			if (invitation != null) {
				mInvitationId = invitation.getInvitationId();
			}
		}
		// Runs once per client. With two clients, the first call returns here and the second,
		// seeing both connected, reports success.
		for (GooglePlayServicesClient client : mClients) {
			if (!client.isConnected()) {
				return;
			}
		}
		// mConnecting ensures success is reported once per attempt and not after disconnect.
		if (mConnecting) {
			mConnecting = false;
			mSignedIn = true;
			mUserInitiatedSignIn = false;
			mConnectionResult = null;
			mListener.onSignInSucceeded();
		}
	}

	@Override
	public void onDisconnected() {
		mSignedIn = false;
	}

	@Override
	public void onConnectionFailed(ConnectionResult result) {
		// Ignored when no attempt is pending, such as a second client's failure after the first
		// already ended the attempt.
		if (!mConnecting) {
			return;
		}
		mConnecting = false;
		// Kept so that a later beginUserInitiatedSignIn can resolve it even if this attempt was
		// not user-started.
		mConnectionResult = result;
		if (mUserInitiatedSignIn && result.hasResolution()) {
			resolveConnectionResult();
		} else {
			signInFailed();
		}
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case RC_RESOLVE:
			// Only RC_RESOLVE is handled here; any other result reconnects nothing, and unknown
			// codes are dropped.
			if (resultCode == Activity.RESULT_OK) {
				connect();
			} else {
				signInFailed();
			}
			break;
		case RC_SELECT_PLAYERS:
			mListener.onMultiPlayersSelectedSuccessful(resultCode, data);
			break;
		case RC_INVITATION_INBOX:
			mListener.onInvitationFromInboxAccepted(resultCode, data);
			break;
		case RC_WAITING_ROOM:
			mListener.onWaitingRoomResponse(resultCode, data);
			break;
		}
	}

	public void signOut() {
		// Only the games client is signed out; every client is then disconnected, and the listener
		// is told even if nothing was connected.
		if (mGamesClient != null && mGamesClient.isConnected()) {
			mGamesClient.signOut();
		}
		disconnect();
		mListener.onSignOutComplete();
	}

	@Override
	public void onStateLoaded(int statusCode, int stateKey, byte[] localData) {
		mListener.onStateLoaded(statusCode, stateKey, localData);
	}

	@Override
	public void onStateConflict(int stateKey, String resolvedVersion, byte[] localData, byte[] serverData) {
		mListener.onStateConflict(stateKey, resolvedVersion, localData, serverData);
	}

	public GamesClient getGamesClient() {
		return mGamesClient;
	}

	public AppStateClient getAppStateClient() {
		return mAppStateClient;
	}

	public String getInvitationId() {
		return mInvitationId;
	}

	public boolean isSignedIn() {
		return mSignedIn;
	}

	public void enableDebugLog(boolean enabled, String tag) {
		mDebugLog = enabled;
		mDebugTag = tag;
	}

	public void debugLog(String message) {
		if (mDebugLog) {
			Log.d(mDebugTag, message);
		}
	}
}

// Stand-in for Google Play games services: told of an invitation that arrives while the game runs.
package com.google.android.gms.games.multiplayer;

public interface OnInvitationReceivedListener {
	void onInvitationReceived(Invitation invitation);
}

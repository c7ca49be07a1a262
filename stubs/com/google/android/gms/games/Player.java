// Stand-in for Google Play games services: a player, known by id and display name.
package com.google.android.gms.games;

public class Player {
	private final String mPlayerId, mDisplayName;

	public Player(String playerId, String displayName) {
		mPlayerId = playerId;
		mDisplayName = displayName;
	}

	public String getPlayerId() {
		return mPlayerId;
	}

	public String getDisplayName() {
		return mDisplayName;
	}

	@Override
	public String toString() {
		return mDisplayName;
	}
}

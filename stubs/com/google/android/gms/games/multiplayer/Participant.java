// Stand-in for Google Play games services: a player's place in a room, with its status there.
package com.google.android.gms.games.multiplayer;

import com.google.android.gms.games.Player;

public class Participant {
	public static final int STATUS_INVITED = 1, STATUS_JOINED = 2, STATUS_DECLINED = 3, STATUS_LEFT = 4;

	private final String mParticipantId;
	private final Player mPlayer;
	private final int mStatus;

	public Participant(String participantId, Player player, int status) {
		mParticipantId = participantId;
		mPlayer = player;
		mStatus = status;
	}

	public String getParticipantId() {
		return mParticipantId;
	}

	public Player getPlayer() {
		return mPlayer;
	}

	public int getStatus() {
		return mStatus;
	}

	public String getDisplayName() {
		return mPlayer.getDisplayName();
	}
}

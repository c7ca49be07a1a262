// Stand-in for Google Play games services: a real-time room and its participants.
package com.google.android.gms.games.multiplayer.realtime;

import com.google.android.gms.games.multiplayer.Participant;

import java.util.ArrayList;
import java.util.List;

/**
 * A concrete class with a public constructor here, whereas in Play games services Room is an
 * interface.
 */
public class Room {
	private final String mRoomId;
	private final List<Participant> mParticipants;

	public Room(String roomId, List<Participant> participants) {
		mRoomId = roomId;
		mParticipants = participants;
	}

	public String getRoomId() {
		return mRoomId;
	}

	public ArrayList<Participant> getParticipants() {
		return new ArrayList<Participant>(mParticipants);
	}

	public String getParticipantId(String playerId) {
		for (Participant p : mParticipants) {
			if (p.getPlayer().getPlayerId().equals(playerId)) {
				return p.getParticipantId();
			}
		}
		return null;
	}
}

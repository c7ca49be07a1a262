// Stand-in for Google Play games services: what a room is created or joined with, and who hears of it.
package com.google.android.gms.games.multiplayer.realtime;

import android.os.Bundle;

import java.util.ArrayList;

public final class RoomConfig {
	private RoomUpdateListener mRoomUpdateListener;
	private RoomStatusUpdateListener mRoomStatusUpdateListener;
	private String mInvitationId;
	private final ArrayList<String> mInvitedPlayerIds = new ArrayList<String>();
	private Bundle mAutoMatchCriteria;

	public static Builder builder(RoomUpdateListener listener) {
		Builder builder = new Builder();
		builder.mConfig.mRoomUpdateListener = listener;
		return builder;
	}

	public static Bundle createAutoMatchCriteria(int minAutoMatchPlayers, int maxAutoMatchPlayers, long exclusiveBitMask) {
		Bundle criteria = new Bundle();
		criteria.putInt("min_automatch_players", minAutoMatchPlayers);
		criteria.putInt("max_automatch_players", maxAutoMatchPlayers);
		criteria.putLong("exclusive_bit_mask", exclusiveBitMask);
		return criteria;
	}

	public RoomUpdateListener getRoomUpdateListener() {
		return mRoomUpdateListener;
	}

	public RoomStatusUpdateListener getRoomStatusUpdateListener() {
		return mRoomStatusUpdateListener;
	}

	public String getInvitationId() {
		return mInvitationId;
	}

	public String[] getInvitedPlayerIds() {
		return mInvitedPlayerIds.toArray(new String[0]);
	}

	public Bundle getAutoMatchCriteria() {
		return mAutoMatchCriteria;
	}

	public static final class Builder {
		private final RoomConfig mConfig = new RoomConfig();

		public Builder setRoomStatusUpdateListener(RoomStatusUpdateListener listener) {
			mConfig.mRoomStatusUpdateListener = listener;
			return this;
		}

		/**
		 * The listener is dropped and no getter returns it, whereas the library's config keeps it
		 * for incoming messages.
		 */
		public Builder setMessageReceivedListener(RealTimeMessageReceivedListener listener) {
			// The stand-in's rooms have no peers to send messages.
			return this;
		}

		public Builder setInvitationIdToAccept(String invitationId) {
			mConfig.mInvitationId = invitationId;
			return this;
		}

		public Builder addPlayersToInvite(ArrayList<String> playerIds) {
			mConfig.mInvitedPlayerIds.addAll(playerIds);
			return this;
		}

		public Builder setAutoMatchCriteria(Bundle autoMatchCriteria) {
			mConfig.mAutoMatchCriteria = autoMatchCriteria;
			return this;
		}

		/**
		 * Hands back the builder's single config, so setter calls made after build still change
		 * it; the library builds a new object.
		 */
		public RoomConfig build() {
			return mConfig;
		}
	}
}

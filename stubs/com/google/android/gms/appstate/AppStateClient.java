// Stand-in for Google Play services' cloud save: the saved data stays in memory, one entry a key.
package com.google.android.gms.appstate;

import android.content.Context;
import android.util.SparseArray;

import com.google.android.gms.common.GooglePlayServicesClient;

public final class AppStateClient extends GooglePlayServicesClient {
	public static final int STATUS_OK = 0, STATUS_NETWORK_ERROR_STALE_DATA = 3, STATUS_STATE_KEY_NOT_FOUND = 2002;

	public static final class Builder {
		private final AppStateClient mClient;

		public Builder(Context context, ConnectionCallbacks callbacks, OnConnectionFailedListener failedListener) {
			mClient = new AppStateClient(context, callbacks, failedListener);
		}

		public AppStateClient create() {
			return mClient;
		}
	}

	private final SparseArray<byte[]> mStates = new SparseArray<byte[]>();

	private AppStateClient(Context context, ConnectionCallbacks callbacks, OnConnectionFailedListener failedListener) {
		super(context, callbacks, failedListener);
	}

	public void updateState(int stateKey, byte[] data) {
		mStates.put(stateKey, data);
	}

	public void updateStateImmediate(OnStateLoadedListener listener, int stateKey, byte[] data) {
		updateState(stateKey, data);
		listener.onStateLoaded(STATUS_OK, stateKey, data);
	}

	public void loadState(OnStateLoadedListener listener, int stateKey) {
		byte[] data = mStates.get(stateKey);
		// Answers inside the call and never reports a conflict, unlike the real client, which
		// calls back later and may call onStateConflict.
		listener.onStateLoaded(data == null ? STATUS_STATE_KEY_NOT_FOUND : STATUS_OK, stateKey, data);
	}

	public void resolveState(OnStateLoadedListener listener, int stateKey, String resolvedVersion, byte[] resolvedData) {
		updateStateImmediate(listener, stateKey, resolvedData);
	}
}

/*
 * Tracks whether the device has a connected active network and tells registered listeners only
 * when that state flips. Each broadcast re-reads the state from ConnectivityManager and compares
 * it with the stored flag. The flag starts false, so the first broadcast that finds a connection
 * counts as a restore.
 */
package com.gartatia.android.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.ArrayList;

public class NetworkChangeReceiver extends BroadcastReceiver {

	public static interface OnNetworkChangeListener {

		public void onConnectivityRestored();

		public void onConnectivityLost();
	}

	// DATA
	public boolean mHasConnectivity = false;
	private final ArrayList<OnNetworkChangeListener> mListeners = new ArrayList<OnNetworkChangeListener>();

	// PUBLIC API
	public void registerOnNetworkChangeListener(OnNetworkChangeListener listener) {
		mListeners.add(listener);
	}

	public void unregisterOnNetworkChangeListener(OnNetworkChangeListener listener) {
		mListeners.remove(listener);
	}

	public boolean getConnectivityState() {
		return mHasConnectivity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Kept before the flag is overwritten so a change can be seen. For example, false then
		// connected means each listener gets onConnectivityRestored once, while repeated
		// broadcasts with the same state notify nobody.
		boolean lastState = mHasConnectivity;
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		// A null active network counts as no connectivity.
		mHasConnectivity = netInfo != null && netInfo.isConnected();
		if (lastState != mHasConnectivity) {
			for (OnNetworkChangeListener listener : mListeners) {
				if (mHasConnectivity) {
					listener.onConnectivityRestored();
				}else{
					listener.onConnectivityLost();					
				}
			}
		}

	}

}

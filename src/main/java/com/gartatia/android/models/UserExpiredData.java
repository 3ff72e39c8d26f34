/*
 * Carries a single expired flag that is fixed when the object is built.
 */
package com.gartatia.android.models;

public class UserExpiredData extends BusinessData {
	private final boolean mExpired;

	public UserExpiredData(boolean expired) {
		mExpired = expired;
	}

	public boolean isExpired() {
		return mExpired;
	}
}

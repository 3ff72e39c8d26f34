/*
 * Copies a string extra from each received intent into the application-wide DEVICE_ID field.
 */
package com.gartatia.android.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.gartatia.android.GartaTiaJournalApplication;

public class UDIDCreateReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {

		// Store the UDID
		if (intent != null) {
			// A missing extra sets the field to null, while a null intent leaves it unchanged.
			GartaTiaJournalApplication.DEVICE_ID = intent.getStringExtra("com.cyvivik.feedget.udid.EXTRA_UDID");
		}
	}

}

package com.gartatia.android.receivers;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.gartatia.android.utils.DownloadPrefUtils;

import java.util.Map;

/**
 * Marks an issue download as finished (DownloadPrefUtils.COMPLETE) when DownloadManager reports
 * the enqueue id stored for it. HomeActivity then unpacks it (prefs listener, or
 * UnzipCompletedDownloadTask on resume); a failed download ends there too, as a failed unpack.
 */
public class DownloadCompleteReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		final long enqueue = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, DownloadPrefUtils.NOT_FOUND);
		final DownloadPrefUtils dpu = new DownloadPrefUtils(context);
		for (Map.Entry<String, ?> entry : dpu.getAllIssuesToUnzip().entrySet()) {
			if (entry.getValue() instanceof Long && (Long) entry.getValue() == enqueue) {
				dpu.setDownloadingIssue(entry.getKey(), DownloadPrefUtils.COMPLETE);
			}
		}
	}
}

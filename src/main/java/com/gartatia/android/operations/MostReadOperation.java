/*
 * Configures the shared simple-news fetch for the most-read list. It supplies the API id, builds
 * the request URL from two string resources and adds two query parameters. It also picks the
 * most-read JSON handler and names the feeds table as the target. cleanTable removes only feed
 * rows whose read_index is above -1.
 */
package com.gartatia.android.operations;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;

import com.cyvivik.feedget.networkclient.ParameterMap;
import com.gartatia.android.R;
import com.gartatia.android.io.JsonHandlerApplyMostRead;
import com.gartatia.android.providers.GartaTiaJournalContract;

import java.net.MalformedURLException;
import java.net.URL;

public class MostReadOperation extends SimpleNewsOperation {
	protected static final String TAG = MostReadOperation.class
			.getSimpleName();

	public static final int API_GET_MOST_READ_LIST = 1398244344;

	public MostReadOperation(int startId, ServiceAPIListener listener,
			int idAPI, Context context) {
		super(startId, listener, idAPI, context);
	}

	@Override
	protected int getIdAPIForGetNews() {
		return API_GET_MOST_READ_LIST;
	}

	@Override
	protected String getWebServiceUrl() {
		return mResources.getString(R.string.les_echos_webservice_most_read);
	}

	/**
	 * Concatenates the base webservice URL resource with the path from getWebServiceUrl. If the
	 * result is malformed, the exception is only printed and null is returned, so callers get a
	 * null URL rather than an exception.
	 */
	@Override
	protected URL getWebServiceURL() {
		URL webServiceURL = null;
		try {
			webServiceURL = new URL(
					mResources.getString(R.string.les_echos_webservice_url)
							+ getWebServiceUrl());
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		return webServiceURL;
	}

	@Override
	protected JsonHandlerApplyMostRead getJsonHandlerSimpleNews() {
		return new JsonHandlerApplyMostRead();
	}

	/**
	 * Both parameter keys and the type value come from string resources. The full flag is always
	 * sent as "1".
	 */
	@Override
	protected ParameterMap getParametersUrl() {
		ParameterMap pm = new ParameterMap();

		pm.add(mResources.getString(R.string.les_echos_webservice_type),
				mResources
						.getString(R.string.les_echos_webservice_most_read_type_value));
		pm.add(mResources.getString(R.string.les_echos_webservice_full), "1");
		return pm;
	}

	@Override
	protected void cleanTable() {
		// Without a context nothing is deleted.
		if (mContext != null) {
			ContentResolver contentResolver = mContext.getContentResolver();
			contentResolver.delete(GartaTiaJournalContract.FeedsTable.CONTENT_URI,
					"read_index>-1", null);
		}
	}

	@Override
	protected Uri getTable() {
		return GartaTiaJournalContract.FeedsTable.CONTENT_URI;
	}

}

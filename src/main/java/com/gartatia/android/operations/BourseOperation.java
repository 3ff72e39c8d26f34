/*
 * Runs one background request that fetches stock market data and stores it for the app.
 * doInBackground sends the call only when the operation id is API_BOURSE. getBourseInformation
 * builds an XML body from the context, POSTs it to a URL read from a string resource and parses
 * the reply with XmlHandlersApplyBourse. The parsed rows are inserted through the content
 * resolver, and observers of BourseTable are then notified. Every failure returns the ERROR
 * response that the method starts with.
 */
package com.gartatia.android.operations;

import android.content.Context;

import com.cyvivik.feedget.networkclient.GenericHttpClient;
import com.cyvivik.feedget.networkclient.Response;
import com.cyvivik.feedget.parsing.XmlExecutor;
import com.cyvivik.feedget.parsing.io.XmlHandlerException;
import com.gartatia.android.R;
import com.gartatia.android.io.XmlHandlersApplyBourse;
import com.gartatia.android.models.BusinessResponse;
import com.gartatia.android.providers.GartaTiaJournalContract;
import com.gartatia.android.utils.XMLBourseBuilderUtils;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.Charset;

/**
 * BourseOperation, Information de bourse
 * 
 * 
 */
public class BourseOperation extends BusinessOperation {

	public static final String TAG = BourseOperation.class.getSimpleName();

	/**
	 * Operation id that doInBackground matches; an operation built with any other id returns ERROR
	 * without any network call.
	 */
	public final static int API_BOURSE = 606141143;

	public BourseOperation(int startForegroundId, ServiceAPIListener listener,
			int idAPI, Context context) {
		super(startForegroundId, listener, idAPI, context);
	}

	@Override
	protected Object doInBackground() {
		// Defaults to ERROR, so the default branch of the switch needs no code of its own.
		BusinessResponse result = new BusinessResponse(
				BusinessResponse.Status.ERROR);
		switch (mIdAPI) {
		case API_BOURSE:
			result = getBourseInformation();
			break;

		default:
			break;
		}
		return result;
	}

	private BusinessResponse getBourseInformation() {
		BusinessResponse businessResponse = new BusinessResponse(
				BusinessResponse.Status.ERROR);

		String xmlSoapData = XMLBourseBuilderUtils.writeXMLForBourseUpdate(mContext);
		// Encoded once here so that the Content-Length header below and the POST body both use the
		// same UTF-8 bytes.
		byte[] data = xmlSoapData.getBytes(Charset.forName("UTF-8"));

		Response response = null;
		try {
			// Replaces the client the base constructor built from the configured base URL, because
			// the full endpoint URL comes from a resource string.
			mHttpClient = new GenericHttpClient("");
			URL bourseWSUrl = new URL(mContext.getString(R.string.les_echos_webservice_bourse));
			// The length is the byte count, not the character count: a body of 10 characters with
			// one accented letter is 11 bytes in UTF-8.
			mHttpClient.addHeader("Content-Length",
					String.valueOf(data.length));
			response = mHttpClient.post(bourseWSUrl, CONTENT_TYPE_POST, data,
					mContext);
		} catch (MalformedURLException e1) {
			// A malformed resource URL ends the operation before any request is sent.
			return businessResponse;
		}

		if (response == null || response.isError()
				|| response.getBody() == null)
			return businessResponse;

		String responseString = response.getBodyAsString();

		XmlHandlersApplyBourse bourseHandlers = new XmlHandlersApplyBourse();
		InputStream inputStream = new BufferedInputStream(
				new ByteArrayInputStream(responseString.getBytes()));
		try {
			XmlExecutor xmlExecutor = new XmlExecutor(
					mContext.getContentResolver());
			// Parses the reply and inserts the rows through the content resolver; on
			// XmlHandlerException the method returns ERROR and skips the change notification.
			xmlExecutor.executeAndInsert(inputStream, bourseHandlers);
		} catch (XmlHandlerException e) {
			return businessResponse;
		}
		// Sent only after a successful insert, so observers of BourseTable reload only when data
		// was written.
		mContext.getContentResolver().notifyChange(
				GartaTiaJournalContract.BourseTable.CONTENT_URI, null);
		businessResponse.setStatus(BusinessResponse.Status.OK);

		return businessResponse;
	}
}

/*
 * Runs a paged full-text news search and stores the results in the search table. The constructor
 * requires a non-empty query and an explicit page. getSearchFeedsResultList posts an XML request
 * built from both, then unescapes angle brackets in the reply. It cuts out the Archives element
 * and hands it to an XML handler that inserts rows and reports a result count. Observers of the
 * search table are notified after a successful parse, and the count, when present, comes back
 * inside a BusinessResponseWithData.
 */
package com.gartatia.android.operations;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.cyvivik.feedget.networkclient.Response;
import com.cyvivik.feedget.parsing.XmlExecutor;
import com.cyvivik.feedget.parsing.io.XmlHandlerException;
import com.gartatia.android.R;
import com.gartatia.android.io.XmlHandlersApplySearchNews;
import com.gartatia.android.models.BusinessResponse;
import com.gartatia.android.models.BusinessResponseWithData;
import com.gartatia.android.models.SearchCountResult;
import com.gartatia.android.providers.GartaTiaJournalContract;
import com.gartatia.android.utils.XMLSearchBuilderUtils;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

public class SearchNewsOperation extends BusinessOperation {
	protected static final String TAG = TopVideoOperation.class
			.getSimpleName();
	
	public static String EXTRA_SEARCH_QUERY = "fr.gartatia.live.operations.SearchNewsOperation.EXTRA_SEARCH_QUERY";
	public static String EXTRA_SEARCH_PAGE = "fr.gartatia.live.operations.SearchNewsOperation.EXTRA_SEARCH_PAGE";

	public static final int API_GET_SEARCH_FEEDS_RESULTS = 107141140;

	protected String mQuery;
	protected int mPage;
	
	public SearchNewsOperation(int startId, ServiceAPIListener listener,
			int idAPI, Context context, Bundle params) {
		super(startId, listener, idAPI, context, params);

		if (params == null) {
			throw new IllegalArgumentException(
					"Params is null! Need to have at least the MID of the Issue");
		}

		
		mQuery = params.getString(EXTRA_SEARCH_QUERY);

		if (TextUtils.isEmpty(mQuery)) {
			throw new IllegalArgumentException(
					"The query of the research cannot be null");
		}
		
		// -1 is the default used to detect an absent page extra, so -1 itself can never be
		// requested.
		mPage = params.getInt(EXTRA_SEARCH_PAGE, -1);
		if (mPage == -1) {
			throw new IllegalArgumentException(
					"The page requested must be specified");
		}
		
	}

	/**
	 * Returns the first open...close span with both delimiters kept. For example,
	 * "x<Archives>a</Archives>y" gives "<Archives>a</Archives>". Any null argument, or a missing
	 * open or close, gives null.
	 */
	public static String substringBetween(String str, String open, String close) {
        if (str == null || open == null || close == null) {
            return null;
        }
        final int start = str.indexOf(open);
        if (start != -1) {
            // The search for close starts after the open delimiter, so a close appearing earlier
            // in the string is ignored.
            final int end = str.indexOf(close, start + open.length());
            if (end != -1) {
                return open + str.substring(start + open.length(), end) + close;
            }
        }
        return null;
    }
	
	@Override
	protected Object doInBackground() {
		
		BusinessResponse businessResponse = new BusinessResponse(
				BusinessResponse.Status.ERROR);
		
		switch (mIdAPI) {
		case API_GET_SEARCH_FEEDS_RESULTS:
			businessResponse = getSearchFeedsResultList(mQuery, mPage);
			break;

		default:
			break;
		}

		return businessResponse;
	}
	
	public BusinessResponse getSearchFeedsResultList(String query, int pageNumber) {
		
		BusinessResponse businessResponse = new BusinessResponse(
				BusinessResponse.Status.ERROR);
		
		//get size of file and set header content-length
		String xmlSoapData = XMLSearchBuilderUtils.writeXMLForSearchFeed(query, pageNumber, mContext);
		// getBytes uses the platform default charset. The length of this same array is sent as the
		// Content-Length header, so the header matches the posted body.
		byte[] postBytes = xmlSoapData.getBytes();
		//Connect and Post Request 
		URL resultSearchURL;
		// Stays null if the URL resource is malformed, in which case the method returns ERROR
		// before posting.
		Response mResponse = null;
		
		try {
			resultSearchURL = new URL(mContext.getString(R.string.les_echos_webservice_search));
			//set the content-length of the body before posting
			mHttpClient.addHeader("Content-Length", String.valueOf(postBytes.length));
			mResponse = mHttpClient.post(resultSearchURL, "application/json-rpc; charset=utf8", postBytes, mContext);
			
		} catch (MalformedURLException e) {
			return businessResponse;
		}
		
		if (mResponse != null && !mResponse.isError()
				&& mResponse.getBody() != null) {
			XmlHandlersApplySearchNews xmlParser = new XmlHandlersApplySearchNews(query, pageNumber);
			InputStream inputStream;
			String inputData = mResponse.getBodyAsString();
			// The results arrive escaped inside the response, so &lt; and &gt; are unescaped to
			// make them parseable elements. No other entities are converted.
			inputData = inputData.replace("&lt;", "<");
			// Only &lt; and &gt; are unescaped.
			inputData = inputData.replace("&gt;", ">");
			//cut only beetween xml tags <Archives></Archives>
			String trimedData = substringBetween(inputData, "<Archives>", "</Archives>");
			// An empty or null slice means no Archives element was found, so the response stays
			// ERROR without parsing or notifying.
			if(!TextUtils.isEmpty(trimedData)){
				
				inputStream = new BufferedInputStream(new ByteArrayInputStream(trimedData.getBytes()));
				try {
					XmlExecutor xmlExecutor = new XmlExecutor(mContext.getContentResolver());
					xmlExecutor.executeAndInsert(inputStream, xmlParser);
					String resultCount = xmlParser.getResultsCount();
					// Notifies only after executeAndInsert returns, so observers reload once the
					// new rows exist.
					mContext.getContentResolver()
							.notifyChange(GartaTiaJournalContract.SearchNewsTable.CONTENT_URI, null); 
					// A non-empty count is returned with the query as SearchCountResult; otherwise
					// the search still counts as OK, but without data.
					if(!TextUtils.isEmpty(resultCount)){
						businessResponse = new BusinessResponseWithData(BusinessResponse.Status.OK, new SearchCountResult(query, resultCount));
					}else{
						businessResponse = new BusinessResponse(BusinessResponse.Status.OK);
					}
					
				} catch (XmlHandlerException e) {
					// A parse failure returns ERROR and skips notifyChange.
					return businessResponse;
				}
			}
		}
		
		return businessResponse;
	}
}

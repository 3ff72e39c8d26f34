/*
 * Downloads the top-video JSON feed, stores it through the content resolver, and notifies
 * observers of the top-video table. doInBackground dispatches on mIdAPI, and only
 * API_GET_TOP_VIDEOS_LIST leads to getFeedsList. getFeedsList fetches the feed, parses and inserts
 * the body, and reports OK only if the body exists and parsing succeeds.
 */
package com.gartatia.android.operations;

import android.content.Context;
import android.content.res.Resources;

import com.cyvivik.feedget.networkclient.GenericHttpClient;
import com.cyvivik.feedget.networkclient.Response;
import com.cyvivik.feedget.parsing.JsonExecutor;
import com.cyvivik.feedget.parsing.io.JsonHandlerException;
import com.gartatia.android.R;
import com.gartatia.android.io.JsonHandlerApplyTopVideos;
import com.gartatia.android.models.BusinessResponse;
import com.gartatia.android.models.BusinessResponse.Status;
import com.gartatia.android.providers.GartaTiaJournalContract.TopVideoTable;

/**
 * <b>Description :</b> will download the video's list from top video
 * 
 */
public class TopVideoOperation extends BusinessOperation {

    protected static final String TAG = TopVideoOperation.class.getSimpleName();

    /**
     * Matched against mIdAPI in doInBackground, so callers pass this value as idAPI to request the
     * video list.
     */
    public static final int         API_GET_TOP_VIDEOS_LIST = 1404091905;

    protected Resources             mResources;

    /**
     * Constructor.
     */
    public TopVideoOperation(int idOperation, ServiceAPIListener observer, int idAPI, Context context) {
        super(idOperation, observer, idAPI, context);
        mContext = context;
        // Must follow the mContext assignment, since the resources are read from that context.
        mResources = mContext.getResources();
    }

    @Override
    protected Object doInBackground() {
        // Starts as ERROR, so any idAPI other than the video-list id returns an ERROR response.
        BusinessResponse response = new BusinessResponse(Status.ERROR);
        switch (mIdAPI) {
            case API_GET_TOP_VIDEOS_LIST:
                response = getFeedsList();
                break;
            default:
                break;
        }
        return response;
    }

    /**
     * Function to get the list of top videos
     */
    public BusinessResponse getFeedsList() {
        BusinessResponse response = new BusinessResponse(Status.ERROR);
        // Each call builds a new client from the resource URL, replacing whatever client
        // mHttpClient held before.
        mHttpClient = new GenericHttpClient(mResources.getString(R.string.les_echos_webservice_top_video));
        Response rawResponse = mHttpClient.get("", null, mContext);
        // check if the videos are present and return the good respond
        if (rawResponse != null && !rawResponse.isError() && rawResponse.getBody() != null) {
            String jsonResultString = rawResponse.getBodyAsString();
            JsonExecutor exe = new JsonExecutor(mContext.getContentResolver());
            // call JsonHandler to execute the feedJSON
            JsonHandlerApplyTopVideos h = new JsonHandlerApplyTopVideos();
            try {
                exe.executeAndInsert(jsonResultString, h);
            } catch (JsonHandlerException e) {
                // Returning here skips notifyChange, so observers are not notified when parsing
                // fails.
                return response;
            }
            // notify the video's list
            mContext.getContentResolver().notifyChange(TopVideoTable.CONTENT_URI, null);
            // Reached only after the insert and the change notification have both run.
            response.setStatus(Status.OK);
        }
        return response;
    }
}

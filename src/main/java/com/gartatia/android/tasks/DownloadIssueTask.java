package com.gartatia.android.tasks;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import com.cyvivik.feedget.networkclient.GenericHttpClient;
import com.cyvivik.feedget.networkclient.Response;
import com.cyvivik.feedget.parsing.JsonExecutor;
import com.cyvivik.feedget.parsing.io.JsonHandlerException;
import com.cyvivik.feedget.parsing.io.JsonHandlerGet;
import com.gartatia.android.GartaTiaJournalApplication;
import com.gartatia.android.EvdaRixAccessConfig;
import com.gartatia.android.io.JsonHandlersGetTicket;
import com.gartatia.android.models.BusinessData;
import com.gartatia.android.models.BusinessResponse;
import com.gartatia.android.models.Ticket;
import com.gartatia.android.services.BusinessBus;
import com.gartatia.android.ui.views.events.DownloadStatusEvent;
import com.gartatia.android.utils.DownloadPrefUtils;
import com.gartatia.android.utils.JSONBuilderUtils;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.util.List;

import org.json.JSONObject;

/**
 * Asks the ticket web service for a download ticket, then enqueues the issue file with
 * DownloadManager. The task's result tells whether the file was enqueued; progress is followed
 * through DownloadPrefUtils.
 */
public class DownloadIssueTask extends AsyncTask<Void, Void, Boolean> {


    public static final String COMPLETE_EXTENSION = ".complete";
    private static final String TAG = DownloadIssueTask.class.getSimpleName();
    protected static final boolean DEBUG_MODE = false;
    /**
     * Read once when the class loads, so the application instance must already exist when this
     * class is first used.
     */
    protected static final EvdaRixAccessConfig appConfig = GartaTiaJournalApplication.getInstance().getAppConfig();
    protected static final String CONTENT_TYPE_POST = "application/json-rpc; charset=utf8";
    /**
     * This static client is replaced in every constructor, so all instances use the one created
     * last.
     */
    protected static GenericHttpClient mHttpClient;


    private final String mIdUser;
    private final String mDeviceId;
    private final String mIdIssue;
    private final String mTitle;

    private final WeakReference<Context> mContext;


    public DownloadIssueTask(final Context c, final String idUser, final String deviceId, final String idIssue, final String title) {
        mIdUser = idUser;
        mDeviceId = deviceId;
        mIdIssue = idIssue;
        mTitle = title;
        mHttpClient = new GenericHttpClient(appConfig.getBaseURL());

        mContext = new WeakReference<>(c);
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        BusinessResponse resource = getTicketAndDownloadIssue(mIdIssue);
        return resource.getStatus() == BusinessResponse.Status.OK;
    }

    /**
     * A download that could not be enqueued (no ticket) ends at once, so the card shows its button again.
     */
    @Override
    protected void onPostExecute(Boolean enqueued) {
        if (!enqueued) {
            BusinessBus.getInstance().post(new DownloadStatusEvent(mIdIssue, DownloadStatusEvent.DownloadStatus.COMPLETED, false));
        }
    }

    /**
     * Returns ERROR on any failure: encoding, an HTTP error, an empty body, a parse error or a
     * null list. OK means only that the download was enqueued, not that the file has arrived.
     */
    protected BusinessResponse getTicketAndDownloadIssue(String idIssue) {
        // Response initialization.
        BusinessResponse businessResponse = new BusinessResponse(BusinessResponse.Status.ERROR);

        // Fills your parameters here
        JSONObject dataJSON = JSONBuilderUtils.writeJSONForTicket(idIssue, mIdUser, mDeviceId);

        // Serialize the parameters
        String dataString = dataJSON.toString();

        byte[] data = null;
        try {
            // UTF-8 matches the charset declared in CONTENT_TYPE_POST.
            data = dataString.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return businessResponse;
        }

        // "POST" Web Service call.
        //
        // - appConfig.getWSTicket() parameter represents the Web Service URL
        // - CONTENT_TYPE_POST parameter represents the request content type
        // - data parameter is the JSON with all post parameters
        Response response = mHttpClient.post(appConfig.getWSTicket(), CONTENT_TYPE_POST, data, mContext.get());

        if (response != null &&
                !response.isError() &&
                response.getBody() != null) {
            final JsonHandlersGetTicket parser = new JsonHandlersGetTicket();
            List<BusinessData> businessDataList;
            final String jsonResultString = response.getBodyAsString();

            try {
                businessDataList = parseJsonAndGetResponseWithParser(jsonResultString, parser);

                if (businessDataList == null || businessDataList.isEmpty()) {
                    return businessResponse;
                }
            } catch (JsonHandlerException e) {
                Log.e(TAG, "An error occurred while processing JSON Ticket from download", e);
                return businessResponse;
            }


            // Only the first parsed element is used, and it is cast to Ticket, so the list must
            // hold at least one element of that type.
            Ticket ticket = (Ticket) businessDataList.get(0);

            if (ticket != null) {
                String contentUrl = GartaTiaJournalApplication.getInstance().getAppConfig().getUrlContent(ticket.getMId(), "");
                if (downloadFile(contentUrl)) {
                    businessResponse.setStatus(BusinessResponse.Status.OK);
                }

            }
        }
        return businessResponse;
    }

    public boolean downloadFile(String fileUrl) {
        // Before the download we verify if the .complete is already present
        final Context context = mContext.get();
        if (context == null) {
            return false;
        }
        File filecheckCompleteDownload = new File(context.getExternalFilesDir(null), mIdIssue + COMPLETE_EXTENSION);
        if (filecheckCompleteDownload.exists()) {
            // and delete if exists
            filecheckCompleteDownload.delete();
        }

        DownloadManager dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(fileUrl));
        request.setDestinationInExternalFilesDir(context, null, mIdIssue+COMPLETE_EXTENSION);
        request.setTitle(mTitle);
        request.setVisibleInDownloadsUi(false);
        // The enqueue id is stored under "<idIssue>.complete". CheckFileAsyncTask later removes
        // that same key, and UnzipCompletedDownloadTask reads it. True is returned once the
        // download is queued, and later download failures are not seen here.
        long enqueue = dm.enqueue(request);
        DownloadPrefUtils dpu = new DownloadPrefUtils(context);
        dpu.setDownloadingIssue(mIdIssue+COMPLETE_EXTENSION, enqueue);
        return true;
    }

    /**
     * Set the given JSON result with your given parser and get the results.
     *
     * @param jsonText The JSON string to parse.
     * @param jsonHandler A custom JsonHandler for parsing JSON string.
     * @return The JSON results.
     * @throws JsonHandlerException If json string is not correct.
     */
    protected List<BusinessData> parseJsonAndGetResponseWithParser(final String jsonText,
                                                                   final JsonHandlerGet<BusinessData> jsonHandler) throws JsonHandlerException {
        final JsonExecutor jsonExecutor = new JsonExecutor();
        return jsonExecutor.executeAndGet(jsonText, jsonHandler);
    }

}

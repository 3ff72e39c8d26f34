/*
 * Loads the publication catalog and then the issues of each of its versions into the content
 * provider. doInBackground reads the mid extra and calls getPublicationList, which posts a catalog
 * JSON and parses the reply. For each version of the first parsed publication, it posts an issue
 * request through getIssue. Once all issues are stored, updateAddinsType flags add-ins whose
 * matching issue has no name, and observers of the issues table are notified. mHttpClient is
 * created in getPublicationList and reused by getIssue, so getIssue depends on that call having
 * run first.
 */
package com.gartatia.android.operations;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.cyvivik.feedget.networkclient.GenericHttpClient;
import com.cyvivik.feedget.networkclient.Response;
import com.cyvivik.feedget.parsing.JsonExecutor;
import com.cyvivik.feedget.parsing.io.JsonHandlerException;
import com.gartatia.android.GartaTiaJournalApplication;
import com.gartatia.android.io.JsonHandlerApplyIssues;
import com.gartatia.android.io.JsonHandlersGetPublication;
import com.gartatia.android.models.BusinessData;
import com.gartatia.android.models.BusinessResponse;
import com.gartatia.android.models.Publication;
import com.gartatia.android.models.Version;
import com.gartatia.android.providers.GartaTiaJournalContract;
import com.gartatia.android.utils.JSONBuilderUtils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class PublicationOperation extends BusinessOperation {
	protected static final String TAG = PublicationOperation.class
			.getSimpleName();

	/**
	 * API keys
	 */
	public static final int API_GET_PUBLICATION = 1303121055;
	public static final String MID_TAG = "mid";
	/**
	 * Parameters needed to perform operation
	 */
	public String mID;

	public PublicationOperation(final int startId,
			ServiceAPIListener listener, final int idAPI,
			final Context pContext, final Bundle params) {
		super(startId, listener, idAPI, pContext, params);
	}

	@Override
	protected Object doInBackground() {

		BusinessResponse businessResponse = new BusinessResponse(
				BusinessResponse.Status.ERROR);

		switch (mIdAPI) {
		case API_GET_PUBLICATION:
			// A missing mid falls back to an empty string, which is then passed into every issue
			// request.
			mID = mParams.getString(MID_TAG, "");
			businessResponse = getPublicationList();
			break;

		default:
			break;
		}

		return businessResponse;
	}

	protected BusinessResponse getPublicationList() {
		BusinessResponse businessResponse = new BusinessResponse(
				BusinessResponse.Status.ERROR);

		byte[] bytes = null;
		JSONObject dataJSON = JSONBuilderUtils.writeJSONForCatalog();
		String xmlString = dataJSON.toString();
		try {
			bytes = xmlString.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
			return businessResponse;
		}
		// Utilisation du client HTTP générique
		mHttpClient = new GenericHttpClient(
				appConfig.getBaseURL());

		// Posts through the client just created with the configured base URL. getIssue reuses this
		// same mHttpClient for each version.
		Response response = mHttpClient.post(appConfig.getWSCatalog(),
				"application/json-rpc; charset=utf8", bytes, mContext);
		if (response != null && !response.isError()
				&& response.getBody() != null) {

			JsonHandlersGetPublication jsonParser = new JsonHandlersGetPublication();
			String jsonResultString = response.getBodyAsString();
			List<BusinessData> resultList;
			try {
				// A null result list is treated as a failure and returns ERROR without any issue
				// requests.
				resultList =parseJsonAndGetResponseWithParser(jsonResultString, jsonParser);
				if (resultList == null) {
					return businessResponse;
				}
			} catch (JsonHandlerException e) {
				Log.e(TAG,
						"An error occured while processing JSON Publications from download",
						e);
				return businessResponse;
			}

			// Only the first parsed entry is used, and it is cast to Publication.
			Publication type = (Publication) resultList.get(0);
			if (type != null) {
				ArrayList<Version> listVersion = type.getVersionsList();
				JSONObject dataJSON2 = null;
				// dataJSON2 from the previous pass is handed back to createOrUpdateJSONForIssue
				// together with the current version's MID, the mid and the device id. A null
				// result skips that version's request.
				for (int i = 0; i < listVersion.size(); i++) {
					dataJSON2 = JSONBuilderUtils.createOrUpdateJSONForIssue(
							dataJSON2, listVersion.get(i).getMID(), mID,
							GartaTiaJournalApplication.DEVICE_ID);
					if (dataJSON2 != null) {
						JsonHandlerApplyIssues jsonParser2 = new JsonHandlerApplyIssues(
								listVersion.get(i).getName());
						getIssue(dataJSON2, jsonParser2);
					}
				}
				
				// Runs after every issue request so that the issue rows it looks up by add-in id
				// are already inserted.
				updateAddinsType(mContext.getContentResolver());
				
				mContext.getContentResolver()
						.notifyChange(GartaTiaJournalContract.IssuesTable.CONTENT_URI,
								null);
				// OK is set once the catalog is parsed, whatever happened inside each getIssue
				// call, because getIssue returns no result.
				businessResponse.setStatus(BusinessResponse.Status.OK);
			}
		}

		return businessResponse;

	}

	/**
	 * Posts one issue request to the issue endpoint. A non-error response with a body is handed to
	 * JsonExecutor, which runs the handler and inserts through the content resolver. Encoding and
	 * parse failures are only printed, so the caller cannot detect them.
	 */
	private void getIssue(JSONObject dataJSON2, JsonHandlerApplyIssues jsonParser) {

		byte[] bytes = null;
		String jsonString = dataJSON2.toString();
		try {
			bytes = jsonString.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return;
		}

		Response response = mHttpClient.post(appConfig.getWSIssue(),
				"application/json-rpc; charset=utf8", bytes, mContext);

		// Si on a reçu une réponse HTTP 200
		if (response != null && !response.isError()
				&& response.getBody() != null) {

			JsonExecutor jsonExecutor = new JsonExecutor(mContext.getContentResolver());
			try {
				jsonExecutor.executeAndInsert(
						response.getBodyAsString(),
						jsonParser);
			} catch (JsonHandlerException e) {
				e.printStackTrace();
			}
		}
	}
	 
	/**
	 * Reads column 2 of each add-in row as its id and queries issues with a matching id. If the
	 * first match has an empty name, that add-in gets mPublicite set to 1. Add-ins with no
	 * matching issue, or whose issue has a name, stay unchanged.
	 */
	protected void updateAddinsType(ContentResolver contentResolver){
		//On précise à evdarix que les addins/pub qu'on a en bdd sont des pubs
		Cursor publicationList = contentResolver
				.query(GartaTiaJournalContract.AddInTable.CONTENT_URI,
						GartaTiaJournalContract.AddInTable.PROJ.PROJECTION, null, null,
						null);
		if (publicationList != null) {
			if (publicationList.moveToFirst()) {
				do {
					String mAddinId = publicationList.getString(2); //-> evdarix ID get column as String
					Cursor issuesList = contentResolver.query(
							GartaTiaJournalContract.IssuesTable.CONTENT_URI,
							new String[] { "name" },
							"evdarix_id=?", new String[] {mAddinId}, null);
					if(issuesList!= null){
						if( issuesList.moveToFirst()){
							//it's an addin so the name is empty
							String name = issuesList.getString(0);
							if(TextUtils.isEmpty(name)){
								ContentValues values = new ContentValues();
								values.put(
										"mPublicite",
										1); //to true
								contentResolver
										.update(GartaTiaJournalContract.AddInTable.CONTENT_URI,
												values, "mIdAddin=?", new String[] {mAddinId});
							}
						}
					}
					// Closed on every iteration, including when no issue matched, so one cursor
					// per add-in is not left open.
					if( issuesList!= null){
						issuesList.close();
					}
					
				} while (publicationList.moveToNext());
			}
		}
		// The outer cursor is closed after the loop; a null cursor from the query skips both the
		// loop and the close.
		if( publicationList!= null){
			publicationList.close();
		}
	}
}

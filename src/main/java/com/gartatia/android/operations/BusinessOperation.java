/*
 * Base class for the app's data operations, each run as a KTOperation with an API id, a start id,
 * an optional parameter Bundle and a Context. A subclass does its work in doInBackground and
 * returns a BusinessResponse. The overridden onPostExecute forwards that response to the
 * listener's onResult. Any BusinessData published as progress goes to onDataReady. Each callback
 * also receives mStartId, mIdAPI and mParams, which lets the caller match it to its request. The
 * listener is held weakly, so callbacks are dropped once it has been collected. A shared helper
 * turns JSON into BusinessData with a given handler.
 */
package com.gartatia.android.operations;

import android.content.Context;
import android.os.Bundle;

import com.cyvivik.feedget.networkclient.GenericHttpClient;
import com.cyvivik.feedget.operationqueue.KTOperation;
import com.cyvivik.feedget.parsing.JsonExecutor;
import com.cyvivik.feedget.parsing.io.JsonHandlerException;
import com.cyvivik.feedget.parsing.io.JsonHandlerGet;
import com.gartatia.android.GartaTiaJournalApplication;
import com.gartatia.android.EvdaRixAccessConfig;
import com.gartatia.android.models.BusinessData;
import com.gartatia.android.models.BusinessResponse;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * BusinessOperation
 * 
 * Classe de base pour les operations de donnees
 * 
 */
public abstract class BusinessOperation extends KTOperation {

	private final static String TAG = BusinessOperation.class.getSimpleName();
	protected static final boolean DEBUG_MODE = false;
    /**
     * Content type sent by the subclasses that POST request bodies; BourseOperation sends its XML
     * body with it as well.
     */
    protected static final String CONTENT_TYPE_POST = "application/json-rpc; charset=utf8";

    // Initalisation de la configuration de l'application
    protected static final EvdaRixAccessConfig appConfig = GartaTiaJournalApplication
			.getInstance().getAppConfig();

	/**
	 * Built in the constructor from the configured base URL; subclasses may replace it before
	 * making a request.
	 */
	protected GenericHttpClient mHttpClient;
	protected final int mStartId;
	/**
	 * Null when the four-argument constructor is used, and passed unchanged to both listener
	 * callbacks.
	 */
	protected Bundle mParams;
	protected int mIdAPI;
	protected WeakReference<ServiceAPIListener> mRefListener;
	protected Context mContext;

	/**
	 * Callbacks through which results reach the caller; both echo the start id, the API id and the
	 * params of the request.
	 */
	public interface ServiceAPIListener {
		public void onResult(int startId, int mIdAPI, Bundle mParams,
				BusinessResponse result);

		public void onDataReady(int startId, int mIdAPI, Bundle mParams,
				BusinessData data);
	}

	/**
     * Construction de la mOperation
     * 
     * @param startForegroundId
     * @param listener
     * @param idAPI
     * @param context
     * @param params
     */
    public BusinessOperation(int startForegroundId,
			ServiceAPIListener listener, int idAPI, Context context,
			Bundle params) {
        super();
		mStartId = startForegroundId;
		mIdAPI = idAPI;
		// The API id is also stored in the inherited type field.
		mType = idAPI;
		// A weak reference does not keep the listener alive, so an operation that outlives its
		// caller does not hold on to it.
		mRefListener = new WeakReference<ServiceAPIListener>(listener);
		mContext = context;
		mParams = params;
		mHttpClient = new GenericHttpClient(appConfig.getBaseURL());
	}

	/**
     * Construction de la mOperation
     * 
     * @param startForegroundId
     * @param listener
     * @param idAPI
     * @param context
     */
    public BusinessOperation(int startForegroundId,
			ServiceAPIListener listener, int idAPI, Context context) {
		this(startForegroundId, listener, idAPI, context, null);
	}

	@Override
	protected void onProgressUpdate(Object progress) {
		super.onProgressUpdate(progress);
		// Only BusinessData progress values reach the listener; values of any other type go only
		// to the superclass.
		if (progress != null && progress instanceof BusinessData) {
			BusinessData br = (BusinessData) progress;
			if (mRefListener != null && mRefListener.get() != null) {
				mRefListener.get().onDataReady(mStartId, mIdAPI, mParams, br);
			}
		}
	}

	@Override
	protected void onPostExecute(Object result) {
		super.onPostExecute(result);
		// Only BusinessResponse results are forwarded; nothing is delivered if the listener has
		// been collected.
		if (result != null && result instanceof BusinessResponse) {
			BusinessResponse br = (BusinessResponse) result;
			if (mRefListener != null && mRefListener.get() != null) {
				mRefListener.get().onResult(mStartId, mIdAPI, mParams, br);
			}
		}
	}

	protected List<BusinessData> parseJsonAndGetResponseWithParser(
			String json, JsonHandlerGet<BusinessData> aHandleGet)
			throws JsonHandlerException {
		// Built without a ContentResolver, so this path returns parsed objects instead of
		// inserting them.
		JsonExecutor jsonExecutor = new JsonExecutor();
		List<BusinessData> result = jsonExecutor
				.executeAndGet(json, aHandleGet);
		return result;
	}

}

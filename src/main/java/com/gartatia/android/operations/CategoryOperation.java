/*
 * Downloads the category list and stores it in the category table. doInBackground runs
 * getCategoryList only when the operation id matches getIdAPIForGetCategory. That method adds
 * credentials from resources to the base client and sends a GET to the category endpoint with one
 * query parameter. The JSON reply is inserted through JsonHandlerApplyCategory, and observers of
 * CategoryTable are then notified. The id, URL, handler and parameters come from protected methods
 * that a subclass can override.
 */
package com.gartatia.android.operations;

import android.content.Context;
import android.content.res.Resources;

import com.cyvivik.feedget.networkclient.ParameterMap;
import com.cyvivik.feedget.networkclient.Response;
import com.cyvivik.feedget.parsing.JsonExecutor;
import com.cyvivik.feedget.parsing.io.JsonHandlerException;
import com.gartatia.android.R;
import com.gartatia.android.io.JsonHandlerApplyCategory;
import com.gartatia.android.models.BusinessResponse;
import com.gartatia.android.providers.GartaTiaJournalContract;

import java.net.MalformedURLException;
import java.net.URL;

public class CategoryOperation extends BusinessOperation {

    protected final static String TAG = CategoryOperation.class
            .getSimpleName();

    public final static int API_GET_CATEGORY_LIST = 1398694634;

    protected Resources mResources;

    public CategoryOperation(int startForegroundId,
            ServiceAPIListener listener, int idAPI, Context context) {
        super(startForegroundId, listener, idAPI, context);

        mContext = context;
        mResources = mContext.getResources();
    }

    @Override
    protected Object doInBackground() {

        BusinessResponse result = new BusinessResponse(
                BusinessResponse.Status.ERROR);
    	// Compared with an overridable getter, so a subclass can reuse this flow under another id.
    	if (mIdAPI == getIdAPIForGetCategory()) {
            result = getCategoryList();
        }
        return result;
    }

    protected BusinessResponse getCategoryList() {
        BusinessResponse businessResponse = new BusinessResponse(
                BusinessResponse.Status.ERROR);

        // Unlike CategoryContentOperation, this keeps the client that the base constructor built
        // from the configured base URL and only adds credentials to it.
        mHttpClient.addAuthenticator(
                mResources.getString(R.string.les_echos_webservice_login),
                mResources.getString(R.string.les_echos_webservice_mdp));
        Response response = mHttpClient.get(getWebServiceURL(),
                getParametersUrl(), mContext);

        // A missing response, an HTTP error or an empty body returns ERROR without touching the
        // database.
        if (response == null || response.isError()
                || response.getBody() == null)
            return businessResponse;

        String jsonResultString = response.getBodyAsString();
        JsonExecutor jsonExecutor = new JsonExecutor(
                mContext.getContentResolver());

        JsonHandlerApplyCategory categoryJsonHandler = getJsonHandlerCategory();
        try {
            // Inserts through the content resolver; a JsonHandlerException skips the notification
            // and returns ERROR.
            jsonExecutor.executeAndInsert(jsonResultString, categoryJsonHandler);

            // Notify our views that CategoryTable has been modified
            mContext.getContentResolver().notifyChange(
            		GartaTiaJournalContract.CategoryTable.CONTENT_URI, null);
        } catch (JsonHandlerException e) {
            return businessResponse;
        }
        businessResponse.setStatus(BusinessResponse.Status.OK);

        return businessResponse;
    }

    protected int getIdAPIForGetCategory() {
        return API_GET_CATEGORY_LIST;
    }

    /**
     * Endpoint path only; getWebServiceURL prefixes it with the base URL resource.
     */
    protected String getWebServiceUrl() {
        return mResources.getString(R.string.les_echos_webservice_category_endpoint);
    }

    protected URL getWebServiceURL() {
        URL feedWSURL = null;
        try {
            feedWSURL = new URL(mResources.getString(R.string.les_echos_webservice_url) + getWebServiceUrl());
        } catch (MalformedURLException e) {
            // The exception is only printed and the method returns null.
            e.printStackTrace();
        }
        return feedWSURL;
    }

    protected JsonHandlerApplyCategory getJsonHandlerCategory() {
        return new JsonHandlerApplyCategory();
    }

    protected ParameterMap getParametersUrl() {
        ParameterMap pm = new ParameterMap();
        // The parameter name comes from a resource and is sent with a null value.
        pm.add(mResources.getString(R.string.les_echos_webservice_category_list), null);
        return pm;
    }
}

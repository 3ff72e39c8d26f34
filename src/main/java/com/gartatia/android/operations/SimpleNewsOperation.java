package com.gartatia.android.operations;

import android.content.Context;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;

import com.cyvivik.feedget.networkclient.ParameterMap;
import com.cyvivik.feedget.networkclient.Response;
import com.cyvivik.feedget.parsing.JsonExecutor;
import com.cyvivik.feedget.parsing.io.JsonHandlerException;
import com.gartatia.android.R;
import com.gartatia.android.io.JsonHandlerApplySimpleNews;
import com.gartatia.android.models.BusinessResponse;
import com.gartatia.android.models.BusinessResponse.Status;

import java.net.URL;

/**
 * Subclasses supply the endpoint, parameters, JSON handler, API id and table; this class runs
 * fetch, clear, insert and notify in that order.
 */
public abstract class SimpleNewsOperation extends BusinessOperation {
    protected static final String TAG = SimpleNewsOperation.class.getSimpleName();

    protected Resources                       mResources;

    /**
     * Constructor.
     */
    public SimpleNewsOperation(int idRequest, final BusinessOperation.ServiceAPIListener observer, int idAPI, Context context) {
        this(idRequest, observer, idAPI, context, null);
    }

    /**
     * Constructor.
     */
    public SimpleNewsOperation(int idRequest, final BusinessOperation.ServiceAPIListener observer, int idAPI, Context context, Bundle data) {
        super(idRequest, observer, idAPI, context, data);
        mContext = context;
        mResources = mContext.getResources();
    }

    @Override
    protected Object doInBackground() {
        // Any id other than getIdAPIForGetNews() returns ERROR without touching the network.
        BusinessResponse response = new BusinessResponse(Status.ERROR);
        //Check the operation id to know the operation needed
        if (mIdAPI == getIdAPIForGetNews()) {
            response = getNewsList();
        }
        return response;
    }

    /**
     * Function to get the simple newslist
     */
    protected BusinessResponse getNewsList() {
        BusinessResponse response = new BusinessResponse(Status.ERROR);
        // Credentials come from string resources and are added to the inherited client before each
        // request.
        mHttpClient.addAuthenticator(mResources.getString(R.string.les_echos_webservice_login), mResources
                .getString(R.string.les_echos_webservice_mdp));
        Response rawResponse = mHttpClient.get(getWebServiceURL(), getParametersUrl(), mContext);
        //Check the data received
        if (rawResponse != null && !rawResponse.isError() && rawResponse.getBody() != null) {
            String jsonResultString = rawResponse.getBodyAsString();
            JsonExecutor exe = new JsonExecutor(mContext.getContentResolver());
            // call JsonHandler to execute the feedJSON
            JsonHandlerApplySimpleNews h = getJsonHandlerSimpleNews();
            try {
                // clean the table before inserting the new items
                cleanTable();
                exe.executeAndInsert(jsonResultString, h);
            } catch (JsonHandlerException e) {
                return response;
            }
            // Observers of getTable() are notified only after the insert finished without an
            // exception.
            mContext.getContentResolver().notifyChange(getTable(), null);
            response.setStatus(Status.OK);
        }
        return response;
    }
    
    /**
     * Function to clean a table in the database
     */
    protected abstract void cleanTable();
    /**
     * Function to get the webservice URL
     */
    protected abstract URL getWebServiceURL();
    
    protected abstract String getWebServiceUrl();
    /**
     * Function to get the JsonHandler for this newslist
     */
    protected abstract JsonHandlerApplySimpleNews getJsonHandlerSimpleNews();
    /**
     * Function to get the URL parameters
     */
    protected abstract ParameterMap getParametersUrl();
    /**
     * Function to get the id of the operation
     */
    protected abstract int getIdAPIForGetNews();
    /**
     * Function to get the database table related to the news list
     */
    protected abstract Uri getTable();

}

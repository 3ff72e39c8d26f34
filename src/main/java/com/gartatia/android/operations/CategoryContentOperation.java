/*
 * Downloads the article feed of one category, named by the title passed in the params Bundle, and
 * syncs it into the feeds table. getCategoryList sends an authenticated GET with the title as a
 * query parameter. For the "une" feed it first resets the une_index of every stored article. It
 * then inserts the parsed JSON through JsonHandlerApplyFeeds and deletes stored articles of that
 * feed whose ids were not in the reply. Observers of FeedsTable are notified last. The id, URL,
 * handler and query parameters come from protected methods that a subclass can override.
 */
package com.gartatia.android.operations;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;

import com.cyvivik.feedget.networkclient.GenericHttpClient;
import com.cyvivik.feedget.networkclient.ParameterMap;
import com.cyvivik.feedget.networkclient.Response;
import com.cyvivik.feedget.parsing.JsonExecutor;
import com.cyvivik.feedget.parsing.io.JsonHandlerException;
import com.gartatia.android.R;
import com.gartatia.android.io.JsonHandlerApplyFeeds;
import com.gartatia.android.models.BusinessResponse;
import com.gartatia.android.providers.GartaTiaJournalContract;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

public class CategoryContentOperation extends BusinessOperation {

    protected final static String TAG = CategoryContentOperation.class
            .getSimpleName();

    public final static int API_GET_CATEGORY_CONTENT = 1399380156;
    
    /**
     * Bundle key for the category title; the params Bundle must be non-null because the
     * constructor reads this key from it.
     */
    public final static String EXTRA_TITRE_PARAM = "com.gartatia.android.operations.CategoryContentOperation.EXTRA_TITRE_PARAM";

    protected String mTitreParam;

    protected Resources mResources;

    public CategoryContentOperation(int startForegroundId,
            ServiceAPIListener listener, int idAPI, Context context,
            Bundle params) {
        super(startForegroundId, listener, idAPI, context, params);

        mContext = context;
        mResources = mContext.getResources();

        mTitreParam = params.getString(EXTRA_TITRE_PARAM);
    }

    @Override
    protected Object doInBackground() {

        BusinessResponse result = new BusinessResponse(
                BusinessResponse.Status.ERROR);
    	// Compared with an overridable getter instead of the constant, so a subclass can run the
    	// same flow under its own API id.
    	if (mIdAPI == getIdAPIForGetCategoryContent()) {
            result = getCategoryList();
        }
        return result;
    }

    protected BusinessResponse getCategoryList() {
        BusinessResponse businessResponse = new BusinessResponse(
                BusinessResponse.Status.ERROR);

        // Replaces the base client with one that has an empty base URL, because getWebServiceURL
        // returns a complete URL.
        mHttpClient = new GenericHttpClient("");
        mHttpClient.addAuthenticator(
                mResources.getString(R.string.les_echos_webservice_login),
                mResources.getString(R.string.les_echos_webservice_mdp));
        // getWebServiceURL returns null when the resource strings do not form a valid URL.
        Response response = mHttpClient.get(getWebServiceURL(),
                getParametersUrl(), mContext);

        if (response == null || response.isError()
                || response.getBody() == null)
            return businessResponse;

        String jsonResultString = response.getBodyAsString();
        JsonExecutor jsonExecutor = new JsonExecutor(
                mContext.getContentResolver());

        JsonHandlerApplyFeeds feedsJsonHandler = getJsonHandlerFeeds();
        try {

            // Reinitialise l'index des articles a la une
            resetALaUneArticles();

            jsonExecutor.executeAndInsert(jsonResultString, feedsJsonHandler);

            // Supprime les articles qui ne sont plus en feed
            deleteArticlesNotInFeed(feedsJsonHandler.getNewArticlesIds(),
                    feedsJsonHandler.getCategoryId());

            // Notify our views that FeedTable has been modified
            mContext.getContentResolver().notifyChange(
                    GartaTiaJournalContract.FeedsTable.CONTENT_URI, null);
        } catch (JsonHandlerException e) {
            // A parse or insert failure returns ERROR after the une reset may already have been
            // applied.
            return businessResponse;
        }
        businessResponse.setStatus(BusinessResponse.Status.OK);

        return businessResponse;
    }

    private void resetALaUneArticles() {
        // Only the "une" feed is reset; for any other title nothing changes.
        if (!TextUtils.isEmpty(mTitreParam) && mTitreParam.equals("une") && mContext != null) {
            // Clear le une index pour tous les elements existant du feed une
            ContentValues cv = new ContentValues();
            // -1 is the value that the delete filter for "une" (une_index > -1) excludes.
            cv.put("une_index", -1);

            ContentResolver contentResolver = mContext.getContentResolver();
            contentResolver.update(
                    GartaTiaJournalContract.FeedsTable.CONTENT_URI,
                    cv,
                    null,
                    null
            );
        }
    }

    /**
     * Supprimer les articles qui ne sont plus reçus par l'api
     * @param mIds ids des articles recus dans la derniere synchro
     * @param mCategoryId id de la category pour le feed
     */
    private void deleteArticlesNotInFeed(ArrayList<String> mIds, String mCategoryId) {
        // A null id list deletes nothing, while an empty list deletes every matching row.
        if (mIds != null) {
            StringBuilder where = new StringBuilder();
            ArrayList<String> whereArgs = new ArrayList<String>();

            where.append("id");
            where.append(" NOT IN (");

            // Adds one placeholder per id so the ids are passed as bound arguments: ids [a, b]
            // give "id NOT IN (?,?)" with args [a, b].
            for(int i = 0; i < mIds.size(); i++) {
                where.append("?");
                whereArgs.add(mIds.get(i));
                if (i == mIds.size() -1) {
                    where.append(")");
                } else {
                    where.append(",");
                }
            }
            // With no ids the loop adds nothing, so the clause is closed here as "id NOT IN ()",
            // which matches every row.
            if (mIds.isEmpty()) {
                where.append(")");
            }

            // For "une" the scope is every article with an une index. Otherwise it is the
            // category: ids [a, b] with category 7 give "id NOT IN (?,?) AND category_fk_id = ?"
            // with args [a, b, 7].
            if (mTitreParam.equals("une")) {

                where.append(" AND ");
                where.append("une_index");
                where.append(" > -1");

            } else {
                where.append(" AND ");
                where.append("category_fk_id");
                where.append(" = ");
                if (mCategoryId == null) {
                    where.append("null");
                } else {
                    where.append("?");
                    whereArgs.add(mCategoryId);
                }
            }

            ContentResolver contentResolver = mContext.getContentResolver();

            contentResolver.delete(
                    GartaTiaJournalContract.FeedsTable.CONTENT_URI,
                    where.toString(),
                    whereArgs.toArray(new String[whereArgs.size()])
            );
        }
    }

    protected int getIdAPIForGetCategoryContent() {
        return API_GET_CATEGORY_CONTENT;
    }

    /**
     * Returns only the endpoint path; getWebServiceURL adds it to the base URL resource.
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

    protected JsonHandlerApplyFeeds getJsonHandlerFeeds() {
        // The handler is given the title so it knows which feed it parses; it also collects the
        // ids and category used by the delete step.
        return new JsonHandlerApplyFeeds(mTitreParam);
    }

    protected ParameterMap getParametersUrl() {
        ParameterMap pm = new ParameterMap();
        // The title is the value of the single query parameter, whose name comes from a resource.
        pm.add(mResources.getString(R.string.les_echos_webservice_category_content), mTitreParam);
        return pm;
    }
}

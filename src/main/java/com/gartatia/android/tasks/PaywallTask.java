/*
 * Sends last name, first name, email and the origin "android" as parameters of a GET request to
 * the sign-in URL taken from resources, on a background thread. Success is decided by the response
 * body alone. On success, the UI thread stores 8 under ARTICLE_MAX_READ in ARTICLE_PREFS and then
 * calls the listener's showArticle. On failure or an exception, nothing is stored and the listener
 * is not called.
 */
package com.gartatia.android.tasks;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.cyvivik.feedget.networkclient.GenericHttpClient;
import com.cyvivik.feedget.networkclient.ParameterMap;
import com.cyvivik.feedget.networkclient.Response;
import com.gartatia.android.R;

public class PaywallTask extends AsyncTask<Void, Void, Boolean> {

    private final String mName;
    private final String mLastName;
    private final String mMail;
    private final Context mContext;
    private final PaywallTaskListener mPaywallTaskListener;


    public PaywallTask(Context c, String name, String lastName, String mail, PaywallTaskListener listener) {
        mContext = c;
        mName = name;
        mLastName = lastName;
        mMail = mail;
        mPaywallTaskListener = listener;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        Boolean result = false;
        Response resp;

        try {
            // Request parameters
            final ParameterMap pm = new ParameterMap();
            pm.add("nom", mLastName);
            pm.add("prenom", mName);
            pm.add("email", mMail);
            pm.add("origine", "android");

            // The resource string is the base URL and the request path is empty, so the call goes
            // to that URL with the parameter map.
            GenericHttpClient mGartaTiaHttpClient = new GenericHttpClient(mContext.getString(R.string.signin_url));
            resp = mGartaTiaHttpClient.get("", pm , mContext);

            if (resp != null && resp.getBody() != null) {
                //if the body is set to 0 it's not ok
                if(!resp.getBodyAsString().equals("0")) {
                    result = true;
                }
            }
        } catch (Exception e) {
            // Any exception, such as a network error, ends in false instead of reaching the
            // caller.
            return false;
        }
        return result;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        if (result != null && result) {
            SharedPreferences prefs = mContext.getSharedPreferences("ARTICLE_PREFS", 0);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt("ARTICLE_MAX_READ", 8);
            // commit writes synchronously, so the new value is stored before showArticle runs.
            editor.commit();

            mPaywallTaskListener.showArticle();
        }
    }

    public interface PaywallTaskListener {
        void showArticle();

    }
}

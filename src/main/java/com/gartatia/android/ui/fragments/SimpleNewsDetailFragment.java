/*
 * Shows one news article in a WebView, loading a URL made by formatting a string resource with the
 * news id. newInstance packs the id, title and type into arguments; onCreate reads them and
 * rejects an empty id. onStart sends XitiConfig a page path chosen by the type, and links clicked
 * in the page load in the same WebView.
 */
package com.gartatia.android.ui.fragments;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.gartatia.android.R;
import com.gartatia.android.XitiConfig;

public class SimpleNewsDetailFragment extends GenericFragment
{
    public static final String TAG = SimpleNewsDetailFragment.class
            .getSimpleName();

    /**
     * A key used as a parameter to set the Id news of the construction of the
     * fragment
     */
    public static final String EXTRA_NEWS_ID = "com.gartatia.android.EXTRA_NEWS_ID";
    public static final String EXTRA_NEWS_TITLE = "com.gartatia.android.EXTRA_NEWS_TITLE";
    public static final String EXTRA_NEWS_TYPE = "com.gartatia.android.EXTRA_NEWS_TYPE";

    /**
     * News Id
     */
    private String mId = null;
    private String mTitle;
    /**
     * Compared with SimpleNewsFragment.MOST_READ and MOST_SHARE; the default 0 equals
     * SimpleNewsFragment.SEARCH, for which onStart reports nothing.
     */
    private int mType = 0;

    /**
     * Builds a new instance of this fragment
     */
    public static SimpleNewsDetailFragment newInstance(String id, String title, int type)
    {
        SimpleNewsDetailFragment fragment = new SimpleNewsDetailFragment();
        Bundle args = new Bundle();
        args.putString(EXTRA_NEWS_ID, id);
        args.putString(EXTRA_NEWS_TITLE, title);
        args.putInt(EXTRA_NEWS_TYPE, type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Arguments must be set, as newInstance does; without them getArguments returns null and
        // this line throws NullPointerException.
        mId = args.getString(EXTRA_NEWS_ID);
        mTitle = args.getString(EXTRA_NEWS_TITLE);
        mType = args.getInt(EXTRA_NEWS_TYPE);
        // Both a null id and an empty id are rejected here.
        if(TextUtils.isEmpty(mId))
        {
            throw new IllegalArgumentException(
                    "The Params id is mandatory to display the detail of a news");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState)
    {
        View v = inflater.inflate(R.layout.fragment_simple_news_detail,
                container,
                false);
        bindView(v);
        return v;
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void bindView(View v)
    {
        WebView browser = (WebView)v.findViewById(R.id.webview);
        browser.getSettings().setJavaScriptEnabled(true);
        browser.loadUrl(getResources().getString(
                R.string.les_echos_webservice_simple_news,
                mId));
        browser.setWebViewClient(new GartaTiaClient());
    }

    @Override
    public void onStart()
    {
        super.onStart();
        if(mType == SimpleNewsFragment.MOST_READ){
            String titre = XitiConfig.buildPagePath("articles_les_plus_lus", mTitle, null);
            XitiConfig.xitiNavigation(titre, "18");
        } else if(mType == SimpleNewsFragment.MOST_SHARE){
            String titre = XitiConfig.buildPagePath("articles_les_plus_partages", mTitle, null);
            XitiConfig.xitiNavigation(titre, "17");
        }
    }

    /**
     * Both connectivity callbacks do nothing, so the page is not reloaded when the connection
     * comes back.
     */
    @Override
    public void onConnectivityLost() {
    }

    @Override
    public void onConnectivityRestored() {
    }

    private class GartaTiaClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Loading the URL here and returning true keeps each followed link in this WebView
            // instead of handing it to another app.
            view.loadUrl(url);
            return true;
        }
    }
}

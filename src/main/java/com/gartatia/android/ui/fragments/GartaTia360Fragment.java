/*
 * Hosts a single WebView that loads a page URL taken from string resources, with pull-to-refresh
 * and connectivity-aware caching. onCreateView configures the web view and starts the load, then
 * bindView wires the swipe layout and the error and overlay views. The inner client drives the
 * shared state: a page start raises the spinner, clears the error flag and sets loading; an error
 * sets the flag; and the finish hides the spinner and shows the empty image in place of the web
 * view when an error occurred. Connectivity callbacks toggle swipe-to-refresh, and when the
 * network returns they reload with the default cache mode.
 */
package com.gartatia.android.ui.fragments;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.gartatia.android.R;
import com.gartatia.android.ui.activities.HomeActivity;

/**
 * Webview
 */
public class GartaTia360Fragment extends GartaTiaGenericFragment{

    private static final boolean DEBUG_MODE = false;

    public static final String TAG = GartaTia360Fragment.class.getSimpleName();

    private WebView mWebView;

    private SwipeRefreshLayout mSwipeRefreshLayout;

    /**
     * True between onPageStarted and onPageFinished; while it is set, the back and forward menu
     * items are ignored.
     */
    private boolean loading = false;

    private View mViewDisable;

    private ImageView mEmptyImage;
    /**
     * Set by onReceivedError during the current load and reset at each page start; onPageFinished
     * reads it to choose between the web view and the empty image.
     */
    private boolean mError;


    public static GartaTia360Fragment newInstance() {
        return new GartaTia360Fragment();
    }

    // Lifecycle

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

        // Change le titre
        ((HomeActivity) getActivity()).changeTitle(null, 0);

        ((HomeActivity) getActivity()).setDrawerItemSelected(R.id.id_drawer_360);

        // Inflate
        View fragmentView = inflater.inflate(R.layout.fragment_les_echos_360, container, false);

        // Webview

        mWebView = (WebView) fragmentView.findViewById(R.id.webview);
        // JavaScript is turned on for the loaded page, hence the lint suppression on this method.
        mWebView.getSettings().setJavaScriptEnabled(true);
        // Offline, a cached copy is used whenever one exists, even if it has expired.
        mWebView.getSettings().setCacheMode(getConnectivityState() ? WebSettings.LOAD_DEFAULT : WebSettings.LOAD_CACHE_ELSE_NETWORK);
        // Loading begins before bindView runs; the client callbacks that touch the views bound
        // there arrive later on the main thread, once this method has returned.
        mWebView.loadUrl(getResources().getString(R.string.les_echos_360_url));
        mWebView.setWebViewClient(new GartaTiaClient());

        bindView(fragmentView);
        setHasOptionsMenu(true);

        return fragmentView;
    }


    @Override
    protected void bindView(final View v) {
        super.bindView(v);
        // Swipe to refresh

        mSwipeRefreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.swipe_refresh_layout);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.lesechosjournal_color);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh les données
                mWebView.reload();
                // The overlay is shown at once; onPageStarted then raises the spinner through
                // setActivityRefreshingState, and onPageFinished hides both.
                mViewDisable.setVisibility(View.VISIBLE);
            }
        });

        // Pull-to-refresh starts enabled only when connected; the connectivity callbacks below
        // keep it in step afterwards.
        mSwipeRefreshLayout.setEnabled(getConnectivityState());

        mEmptyImage = (ImageView) v.findViewById(R.id.empty_image);
        mViewDisable = v.findViewById(R.id.view_disable);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The account item must already be in the menu passed in, since it is looked up before
        // this fragment's back and forward items are added.
        menu.findItem(R.id.account).setVisible(false);
        inflater.inflate(R.menu.menu_les_echos_360, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int menuItemId = item.getItemId();
        // Si on n'est pas entrain de charger une page
        if (!loading) {
            // Back Button
            if (menuItemId == R.id.back) {
                mWebView.goBack();
            }

            if (menuItemId == R.id.forward) {
                mWebView.goForward();
            }
        }

        // Every item, including back and forward, is still passed on to the superclass.
        return super.onOptionsItemSelected(item);
    }

    // Listener

    @Override
    public void onConnectivityRestored() {
        super.onConnectivityRestored();
        // Recharge les données

        if(mWebView != null){
            // Switches from the offline cache-first mode chosen in onCreateView back to normal
            // caching, so the reload fetches fresh content.
            mWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
            mWebView.reload();
        }
        mSwipeRefreshLayout.setEnabled(true);
    }

    @Override
    public void onConnectivityLost() {
        super.onConnectivityLost();

        mSwipeRefreshLayout.setEnabled(false);
    }


    /**
     * Gére le PTR
     *
     * @param state Etât du refresh
     */
    protected void setActivityRefreshingState(boolean state) {
        // Called with true at each page start and false at each page finish, keeping the spinner
        // and the overlay in step.
        mSwipeRefreshLayout.setRefreshing(state);
        mViewDisable.setVisibility(state ? View.VISIBLE : View.GONE);
    }


    private class GartaTiaClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
           // Offline, returning true stops the WebView from following the link, so tapped links do
           // nothing; online, returning false lets the WebView load the link itself.
           return !getConnectivityState();
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            setActivityRefreshingState(true);
            mError = false;
            loading = true;
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            mError = true;

        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            loading = false;
            setActivityRefreshingState(false);
            // After each load, exactly one of the empty image and the web view is visible, chosen
            // by whether any error was reported since the page started.
            mEmptyImage.setVisibility(mError ? View.VISIBLE : View.GONE);
            mWebView.setVisibility(mError ? View.GONE : View.VISIBLE);
        }
    }
}

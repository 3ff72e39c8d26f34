/*
 * Loads the URL given in the "webview-url" extra into a JavaScript-enabled WebView, with
 * pull-to-refresh, a no-connection banner and back/forward menu items. bindView wires the views
 * and a WebViewClient whose callbacks share mError: a page start clears it and shows the spinner
 * and the blocking overlay, an error sets it, and the page finish hides both and shows either the
 * empty image or the web view. The banner follows getConnectivityState on each resume and then the
 * connectivity callbacks, which may arrive before the views are bound.
 */
package com.gartatia.android.ui.activities;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.gartatia.android.R;

public class WebViewActivity extends GenericActivity {

    /** Tag for opening the current Activity with specified URL */
    public static final String URL_TAG = "webview-url";

    /** The TAG for this class */
    public static final String TAG = WebViewActivity.class.getSimpleName();

    /** Error boolean. */
    private boolean mError;

    /** TextView shown when there is no connection. */
    protected TextView mNoConnection;

    /** Webview element for display internet page. */
    private WebView mWebView;

    /** Empty image if we can't access to the webpage. */
    private ImageView mEmptyImage;

    /** The URL to display. */
    private String mUrl;

    /** SwipeRefreshLayout for disable SwipeRefreshLayout listener. */
    private SwipeRefreshLayout mSwipeRefreshLayout;

    /** View for disable Activity. */
    private View mViewDisable;

    public static WebViewActivity newInstance(){

        return new WebViewActivity();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        if(getIntent() != null) {
            // mUrl stays null when there is no intent.
            mUrl = getIntent().getStringExtra(URL_TAG);
        }
        // The action bar title shows the back string, paired with the up arrow enabled next, whose
        // press finishes the activity.
        setTitle(R.string.back);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Must follow setContentView, because bindView looks every view up in the inflated layout.
        bindView();
    }

    @Override
    protected void onResume() {

        super.onResume();

        // Connectivity may change while the activity is paused, so the banner is synced again on
        // every resume.
        mNoConnection.setVisibility(getConnectivityState() ? View.GONE : View.VISIBLE);
    }

    /**
     * Binds UI elements to member fields.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void bindView() {

        mEmptyImage = (ImageView) findViewById(R.id.empty_image);
        mViewDisable = findViewById(R.id.view_disable);
        mNoConnection = (TextView) findViewById(R.id.no_internet);
        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.lesechosjournal_color);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // mWebView is assigned further down in bindView, but this listener only runs on a
                // user swipe, after the assignment.
                mWebView.reload();
                // The overlay blocks touches during the reload; onPageFinished hides it again.
                mViewDisable.setVisibility(View.VISIBLE);
            }
        });
        mWebView =  (WebView) findViewById(R.id.forgot_password_webview);
        mWebView.getSettings().setJavaScriptEnabled(true);
        // Pull-to-refresh is enabled only if a connection exists when the views are bound; it is
        // not re-enabled later here.
        mSwipeRefreshLayout.setEnabled(getConnectivityState());
        mWebView.loadUrl(mUrl);
        mWebView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {

                super.onPageStarted(view, url, favicon);
                setActivityRefreshingState(true);
                // Clearing the flag on each start keeps an error from an earlier load from hiding
                // a page that now succeeds.
                mError = false;
            }

            @Override
            public void onReceivedError(
                    WebView view, int errorCode, String description, String failingUrl) {

                super.onReceivedError(view, errorCode, description, failingUrl);
                // Only sets the flag; which view is visible is decided once the page finishes.
                mError = true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {

                super.onPageFinished(view, url);
                setActivityRefreshingState(false);
                // For example, a load that fails sets mError to true, so the empty image becomes
                // VISIBLE and the web view GONE; the next successful reload reverses both.
                mEmptyImage.setVisibility(mError ? View.VISIBLE : View.GONE);
                mWebView.setVisibility(mError ? View.GONE : View.VISIBLE);
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.menu_webview, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean res = true;
        // Home finishes the activity, back and forward move through the WebView history, and any
        // other item goes to the superclass, whose return value becomes the result.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.back:
                mWebView.goBack();
                break;
            case R.id.forward:
                mWebView.goForward();
                break;
            default:
                res = super.onOptionsItemSelected(item);
                break;
        }
        return res;
    }

    @Override
    public void onConnectivityRestored() {

        // The null check covers callbacks that arrive before bindView has looked the banner up.
        if (mNoConnection != null) {
            mNoConnection.setVisibility(View.GONE);
        }
    }

    @Override
    public void onConnectivityLost() {

        if (mNoConnection != null) {
            mNoConnection.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Show or hide refreshing wheel on header and disable/enable the activity.
     *
     * @param refreshing true to refresh any view else otherwise
     */
    protected void setActivityRefreshingState(boolean refreshing) {

        // One flag drives both the spinner and the overlay view, so touches stay blocked exactly
        // while a page is loading.
        mSwipeRefreshLayout.setRefreshing(refreshing);
        mViewDisable.setVisibility(refreshing ? View.VISIBLE : View.GONE);
    }
}

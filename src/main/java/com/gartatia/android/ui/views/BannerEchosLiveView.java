/*
 * Shows a banner with a two-part styled title and either an open or a download button, depending
 * on whether the package named by a string resource has a launch intent. The install check runs
 * once in init to pick the button, and again on every tap. A tap anywhere on the banner either
 * launches that package or opens a store page whose URL is built from a format resource.
 * mResources and mPackageName are set in init and read later by onClick, so init must run before
 * any click.
 */
package com.gartatia.android.ui.views;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.atinternet.tag.ATParams;
import com.gartatia.android.R;
import com.gartatia.android.XitiConfig;

public class BannerEchosLiveView extends LinearLayout implements View.OnClickListener {

    protected Context mContext;
    protected Resources mResources;
    protected String mPackageName;

    protected TextView mButtonOpen;
    protected TextView mButtonDownload;
    protected TextView mTitle;

    public BannerEchosLiveView(Context context) {
        this(context, null);
    }

    public BannerEchosLiveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
    }

    protected void init() {
        // Views must be inflated before the findViewById calls below, or they return null.
        inflate(mContext, R.layout.view_banner_echo_live, this);

        mResources = mContext.getResources();
        mPackageName = mResources.getString(R.string.live_package);

        mButtonOpen = (TextView) findViewById(R.id.banner_button_open);
        mButtonDownload = (TextView) findViewById(R.id.banner_button_download);
        mTitle = (TextView) findViewById(R.id.banner_title);

        initTitle();

        setOnClickListener(this);

        // Only one button is made visible here, and neither is hidden, so the other button keeps
        // whatever visibility the layout gives it; the choice is not refreshed if the package is
        // installed or removed later.
        Intent launchIntent = mContext.getPackageManager().getLaunchIntentForPackage(mPackageName);
        if (launchIntent != null) {
            mButtonOpen.setVisibility(View.VISIBLE);
        } else {
            mButtonDownload.setVisibility(View.VISIBLE);
        }

    }

    /**
     * The span offsets below assume the text from Html.fromHtml keeps each part's length once the
     * bold tags are stripped. For example, with parts "Garta" (5 chars) and "Live" (4), the first
     * part is white over 0–5 and the second is red and smaller over 5–9.
     */
    private void initTitle() {

        String gartaTiaText = mResources.getString(R.string.banner_main_name);
        String liveText = mResources.getString(R.string.banner_second_name);
        String title = "<b>" + gartaTiaText + "</b>" + liveText;

        Spannable sb = new SpannableString(Html.fromHtml(title));

        int gartaTiaColor = mResources.getColor(R.color.white);
        int gartaTiaLength = gartaTiaText.length();
        sb.setSpan(new ForegroundColorSpan(gartaTiaColor), 0, gartaTiaLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        int liveColor = mResources.getColor(R.color.red_main);
        int liveLength = liveText.length();
        sb.setSpan(new ForegroundColorSpan(liveColor), gartaTiaLength, gartaTiaLength + liveLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Only the second part is shrunk, to 80% of the view's text size.
        sb.setSpan(new RelativeSizeSpan(0.8f), gartaTiaLength, gartaTiaLength + liveLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        mTitle.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        mTitle.setText(sb);
    }

    @Override
    public void onClick(View view) {
        startApp(mPackageName);
    }

    /**
     * Launch an application with its package name or download it
     *
     * @param iName package name of the application
     */
    private void startApp(String iName) {
        // Is the application installed?
        Intent launchIntent = mContext.getPackageManager().getLaunchIntentForPackage(iName);
        // The check runs again at click time, so the action matches the current install state even
        // if the visible button is out of date.
        if (launchIntent != null) {
            // Application is installed, go to it
            XitiConfig.xitiClick("1", "les_echos_live_ouvrir", ATParams.clicType.action);
            // The context may not be an Activity, and starting an activity from a non-Activity
            // context requires FLAG_ACTIVITY_NEW_TASK.
            launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(launchIntent);
        } else {
            // The tracking click is sent before the store intent is started, so it is recorded
            // even if no app can handle the URL.
            XitiConfig.xitiClick("1", "les_echos_live_telecharger", ATParams.clicType.action);
            // Application is not installed, open its download URL
            Intent storeIntent = new Intent(Intent.ACTION_VIEW);
            storeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // url_package is a format string whose placeholder is filled with the package name to
            // build the store URL.
            storeIntent.setData(Uri.parse(String.format(mResources.getString(R.string.url_package), iName)));
            mContext.startActivity(storeIntent);
        }
    }
}

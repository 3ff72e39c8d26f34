// Stand-in for the Smart AdServer SDK's SASAdView (ad view base): no network, never shows an ad.
package com.smartadserver.android.library.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.smartadserver.android.library.model.SASAdElement;

/**
 * executeOnUIThread runs the task at once on the main thread, otherwise posts it there.
 */
public class SASAdView extends FrameLayout {

    public interface AdResponseHandler {
        void adLoadingCompleted(SASAdElement adElement);

        void adLoadingFailed(Exception e);
    }

    public SASAdView(Context context) {
        super(context);
    }

    public SASAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void executeOnUIThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }

    public void onDestroy() {
    }
}

/*
 * Receives results through the ResultReceiver mechanism. For result code EXTRA_SHARE_ID, it
 * unpacks the serialized Article stored under EXTRA_SHARE_TAG and forwards it to the listener;
 * other codes are ignored.
 */
package com.evdarix.lib.pdf.library.ui.navigation.content;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

import com.evdarix.lib.pdf.library.core.data.model.summary.Article;

public final class PdfShareResult extends ResultReceiver {

    public static int EXTRA_SHARE_ID = 100;
    public static String EXTRA_SHARE_TAG = "EXTRA_SHARE";

    private final PdfShareResultListener mListener;

    public PdfShareResult(Handler handler, PdfShareResultListener listener) {
        super(handler);
        this.mListener = listener;
    }

    @Override
    protected final void onReceiveResult(int resultCode, Bundle resultData) {
        super.onReceiveResult(resultCode, resultData);
        if (resultCode == EXTRA_SHARE_ID) {
            onShareArticle((Article) resultData.getSerializable(EXTRA_SHARE_TAG));
        }
    }

    private final void onShareArticle(Article article) {
        // With a null listener, share results are dropped.
        if (mListener != null) {
            mListener.onShareArticle(article);
        }
    }
}

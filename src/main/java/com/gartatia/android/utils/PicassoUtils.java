/*
 * Loads an image into an ImageView and drives a progress bar around the request. Three setImage
 * overloads feed one private load method. load shows the bar, asks Picasso for the image resized
 * to the target width, and hides the bar again on success or error before forwarding to an
 * optional caller Callback. The first two overloads take the width from the ImageView itself,
 * while the third takes it from the caller.
 */
package com.gartatia.android.utils;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

/**
 * Loads an image at the width of its view. A false return means no load started: the URL is
 * empty, or the view has no width yet and the caller retries from onLayout.
 */
public class PicassoUtils {

    public static boolean setImage(Context context, String url, ImageView imageView, ProgressBar progressBar) {
        return setImage(context, url, imageView, progressBar, null);
    }

    /**
     * The bar is hidden only for an empty URL; when the view width is still 0 it is left as it
     * was, so the later retry can show it.
     */
    public static boolean setImage(Context context, String url, ImageView imageView, ProgressBar progressBar, Callback callback) {
        if (TextUtils.isEmpty(url)) {
            progressBar.setVisibility(View.GONE);
            return false;
        }
        if (imageView.getWidth() <= 0) {
            return false;
        }
        load(context, url, imageView, imageView.getWidth(), progressBar, callback);
        return true;
    }

    /**
     * Here a non-positive targetWidth is treated like an empty URL and also hides the bar.
     */
    public static boolean setImage(Context context, String url, ImageView imageView, int targetWidth, ProgressBar progressBar) {
        if (TextUtils.isEmpty(url) || targetWidth <= 0) {
            progressBar.setVisibility(View.GONE);
            return false;
        }
        load(context, url, imageView, targetWidth, progressBar, null);
        return true;
    }

    private static void load(Context context, String url, ImageView imageView, int targetWidth,
                             final ProgressBar progressBar, final Callback callback) {
        // Made visible before the request starts; both callbacks below hide it again, so it does
        // not stay shown once Picasso reports back.
        progressBar.setVisibility(View.VISIBLE);
        // A height of 0 keeps the image's aspect ratio.
        Picasso.with(context).load(url).resize(targetWidth, 0).into(imageView, new Callback() {
            @Override
            public void onSuccess() {
                progressBar.setVisibility(View.GONE);
                // The caller's callback is optional, and the shorter overloads pass null, which is
                // skipped.
                if (callback != null) {
                    callback.onSuccess();
                }
            }

            @Override
            public void onError() {
                progressBar.setVisibility(View.GONE);
                if (callback != null) {
                    callback.onError();
                }
            }
        });
    }
}

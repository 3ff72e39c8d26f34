/*
 * Lets HTML text in a TextView show remote images. getDrawable returns an empty UrlDrawable
 * placeholder at once and starts a Picasso load into a Target held in mTargets. When the bitmap
 * arrives, the placeholder gets its bounds and inner drawable, and the TextView's text is set
 * again so the new size is laid out and drawn. On failure the target is simply dropped.
 */
package com.gartatia.android.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.TextUtils;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.ArrayList;
import java.util.List;

/**
 * Image getter for Html.fromHtml: each img source is loaded in the background into the drawable
 * returned at once, and the text of the target view is set again when it arrives.
 */
public class UrlImageParser implements Html.ImageGetter {

    private final TextView mContainer;
    private final Context mContext;

    /**
     * Picasso keeps only weak references to its targets.
     */
    private final List<Target> mTargets = new ArrayList<Target>();

    public UrlImageParser(TextView container, Context context) {
        mContainer = container;
        mContext = context;
    }

    @Override
    public Drawable getDrawable(String source) {
        final UrlDrawable urlDrawable = new UrlDrawable();
        // An empty source gets a placeholder with no bounds and no inner drawable, so it takes no
        // space and draws nothing.
        if (TextUtils.isEmpty(source)) {
            return urlDrawable;
        }
        Target target = new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                BitmapDrawable drawable = new BitmapDrawable(mContext.getResources(), bitmap);
                // Both drawables get the bitmap's pixel size; the outer placeholder's bounds are
                // the space the text layout reserves.
                drawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
                urlDrawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
                urlDrawable.mDrawable = drawable;
                // The finished target no longer needs holding, so it leaves the list.
                mTargets.remove(this);
                // Setting the same text again makes the TextView lay out anew and pick up the
                // placeholder's new bounds.
                mContainer.setText(mContainer.getText());
            }

            @Override
            public void onBitmapFailed(Drawable errorDrawable) {
                mTargets.remove(this);
            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {
            }
        };
        // Added before the load starts, so the target stays held for the whole request.
        mTargets.add(target);
        Picasso.with(mContext).load(source).into(target);
        return urlDrawable;
    }

    private static class UrlDrawable extends BitmapDrawable {

        private Drawable mDrawable;

        @Override
        public void draw(Canvas canvas) {
            // Until the bitmap arrives, draw paints nothing.
            if (mDrawable != null) {
                mDrawable.draw(canvas);
            }
        }
    }
}

/*
 * Animates a view's left margin from the value it had at construction to a target, requesting a
 * layout on each frame. The view's layout params must be MarginLayoutParams.
 */
package com.evdarix.lib.pdf.library.ui.articles;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class MarginAnimation extends Animation {
    final int targetMargin;
    View view;
    final int startMargin;

    public MarginAnimation(View view, int margin) {
        super();
        this.view = view;
        this.targetMargin = margin;
        ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        // The start is captured here, so build the animation just before starting it.
        startMargin = marginParams.leftMargin;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        int distance = targetMargin - startMargin;
        // Example: start 0, target 200 and interpolated time 0.5 give a margin of 100.
        int margin = (int) (startMargin + (distance * interpolatedTime));
        ((ViewGroup.MarginLayoutParams) view.getLayoutParams()).leftMargin = margin;
        view.requestLayout();
    }

    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
    }

    @Override
    public boolean willChangeBounds() {
        return true;
    }
}

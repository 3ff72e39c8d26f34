/*
 * Animation listener that, when an animation ends, looks up the articles fragment by its tag and
 * updates its expand icon, passing true only while the activity's article content left margin is
 * above zero.
 */
package com.evdarix.lib.pdf.library.ui.navigation.host;

import android.view.animation.Animation;

import com.evdarix.lib.pdf.library.ui.articles.ArticlesFragment;

class ArticleAnimationListener implements Animation.AnimationListener {

    /* package */ final PdfReaderActivity activity;

    ArticleAnimationListener(PdfReaderActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        ArticlesFragment an = (ArticlesFragment) activity.getSupportFragmentManager().findFragmentByTag("ARTICLES_CONTENT_TAG");
        // When no fragment carries that tag, nothing is updated.
        if (an != null) {
            an.updateExpandIcon(activity.getArticleContentMarginLeft() > 0);
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}

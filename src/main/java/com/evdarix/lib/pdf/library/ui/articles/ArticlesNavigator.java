/*
 * Static helpers that add or remove the article content and article list fragments in the
 * activity's containers, with optional slide animations. Added fragments are tagged
 * "ARTICLES_CONTENT_TAG" and "ARTICLES_MENU_TAG" so they can be found again. Each transaction is
 * committed, which takes effect asynchronously.
 */
package com.evdarix.lib.pdf.library.ui.articles;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;

import com.evdarix.lib.pdf.library.R;
import com.evdarix.lib.pdf.library.ui.articles.list.ArticleListFragment;
import com.evdarix.lib.pdf.library.ui.navigation.host.PdfReaderActivity;

public class ArticlesNavigator {

    // public methods

    public static void showArticlesContent(PdfReaderActivity activity, int position, boolean showAnimation) {
        FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
        if (showAnimation) transaction.setCustomAnimations(R.anim.pdf_translate_left_in, R.anim.pdf_translate_right_out);
        // The expand menu is shown only when the activity has a separate list container.
        transaction.add(R.id.pdf_articles_container_main, ArticlesFragment.newInstance(position, activity.hasArticleListContainer()), "ARTICLES_CONTENT_TAG").commit();
    }

    public static void removeFragment(FragmentActivity activity, Fragment fragment) {
        // Both the enter and exit animations are slide-right-out; only the exit applies to a
        // removal.
        activity.getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.pdf_translate_right_out, R.anim.pdf_translate_right_out).remove(fragment).commit();
    }

    public static void showArticlesMenu(PdfReaderActivity activity, boolean tablet, int position, boolean withAnimation) {
        FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
        if(withAnimation) transaction.setCustomAnimations(R.anim.pdf_translate_right_in, R.anim.pdf_translate_left_out);
        // On tablets the list goes into its own container; otherwise it covers the main one.
        transaction.add(tablet ? R.id.pdf_articles_container_list : R.id.pdf_articles_container_main, ArticleListFragment.newInstance(position), "ARTICLES_MENU_TAG").commit();
    }

    public static void removeFragmentWithAnimation(FragmentActivity activity, Fragment fragment, boolean withAnimation) {
        FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
        if (withAnimation)
            transaction.setCustomAnimations(R.anim.pdf_translate_left_out, R.anim.pdf_translate_left_out);
        transaction.remove(fragment).commit();
    }

}

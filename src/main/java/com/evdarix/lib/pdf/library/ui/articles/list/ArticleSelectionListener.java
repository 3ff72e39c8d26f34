/*
 * Callback through which a tapped article row reports its list position; ArticleListFragment
 * implements it.
 */
package com.evdarix.lib.pdf.library.ui.articles.list;

public interface ArticleSelectionListener {
    void onArticleSelected(int position);
}

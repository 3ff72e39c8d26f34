/*
 * Supplies the sticky page headers for the article list. Each article's header id is its first
 * page, so articles that start on the same page share one header. Each header row is inflated once
 * and then bound with a localized page label on a white background.
 */
package com.evdarix.lib.pdf.library.ui.articles.list;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.eowise.recyclerview.stickyheaders.StickyHeadersAdapter;
import com.evdarix.lib.pdf.library.R;
import com.evdarix.lib.pdf.library.core.data.model.summary.Article;

public class ArticleHeaderAdapter implements StickyHeadersAdapter {
    private Article[] articles;

    public ArticleHeaderAdapter(Article[] articles) {
        this.articles = articles;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
        return createHeaderViewHolder(parent);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder headerViewHolder, int position) {
        // The cast holds because onCreateViewHolder only ever returns an ArticleHeaderViewHolder.
        bindHeaderViewHolder((ArticleHeaderViewHolder) headerViewHolder, position);
    }

    public ArticleHeaderViewHolder createHeaderViewHolder(ViewGroup parent) {
        final View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.pdf_articles_list_item_header_layout, parent, false);
        return new ArticleHeaderViewHolder(view);
    }

    public void bindHeaderViewHolder(ArticleHeaderViewHolder view, int position) {
        // The first page number is passed into the pdf_articles_page format string to build the
        // label.
        view.titleView.setText(view.itemView.getContext()
                .getString(R.string.pdf_articles_page, articles[position].getFirstPage()));

        final int itemBackgroundColor;
        itemBackgroundColor = Color.WHITE;
        view.titleView.setBackgroundColor(itemBackgroundColor);
    }

    @Override
    public long getHeaderId(int position) {
        // Equal ids share a header, so articles starting on pages 3, 3 and 5 give ids 3, 3 and 5,
        // and the first two appear under one header.
        return articles[position].getFirstPage();
    }
}

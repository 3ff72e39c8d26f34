/*
 * Binds article titles into list rows and highlights the row at selectedPosition with the divider
 * colour, while the other rows get the default background drawable. The selection listener is
 * stored weakly and handed to each view holder when it is created, so setListener must run before
 * rows are created for their taps to be reported. setSelectedPosition does not refresh the rows,
 * so callers must notify the adapter themselves.
 */
package com.evdarix.lib.pdf.library.ui.articles.list;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evdarix.lib.pdf.library.R;
import com.evdarix.lib.pdf.library.core.cache.ResourceCache;
import com.evdarix.lib.pdf.library.core.data.model.summary.Article;

import java.lang.ref.WeakReference;

public class ArticleListAdapter extends RecyclerView.Adapter {
    private final Article[] articles;
    private final int selectedColor;

    /**
     * The constructor overwrites this with 0, so the first row starts highlighted.
     */
    private int selectedPosition = -1;

    public WeakReference<ArticleSelectionListener> listener;

    public ArticleListAdapter(Context ctx, Article[] articles) {
        this.selectedPosition = 0;
        this.articles = articles;
        this.selectedColor = ResourceCache.getInstance().getColor(R.color.pdf_toolbar_divider_color);
        setHasStableIds(true);
    }

    public void setListener(ArticleSelectionListener listener) {
        this.listener = new WeakReference<>(listener);
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    @Override
    public long getItemId(int position) {
        // The article array never changes, so the position is a unique, stable id.
        return position;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createArticleViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindArticle((ArticleListViewHolder) holder, position);
    }

    public ArticleListViewHolder createArticleViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.pdf_articles_list_item_layout, parent, false);
        // The listener is resolved once per holder, so a holder created before setListener, or
        // after the listener was collected, never reports taps.
        ArticleSelectionListener selectionListener = listener != null ? listener.get() : null;
        return new ArticleListViewHolder(view, selectionListener);
    }

    public void bindArticle(ArticleListViewHolder holder, int position) {
        holder.titleView.setText(articles[position].getTitle());

        // Rows are recycled, so both branches are needed to clear a highlight left from a previous
        // binding.
        if (position == selectedPosition) {
            holder.titleView.setBackgroundColor(selectedColor);
        } else {
            holder.titleView.setBackgroundResource(R.drawable.pdf_articles_list_background_item);
        }
    }

    @Override
    public int getItemCount() {
        return articles.length;
    }
}

/*
 * Holds a header row's title TextView, looked up once here so binding can set its text and
 * background without searching the layout again.
 */
package com.evdarix.lib.pdf.library.ui.articles.list;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.evdarix.lib.pdf.library.R;

public class ArticleHeaderViewHolder extends RecyclerView.ViewHolder {
    TextView titleView;

    public ArticleHeaderViewHolder(View itemView) {
        super(itemView);
        this.titleView = (TextView) itemView.findViewById(R.id.pdf_articles_list_item_header);
    }
}

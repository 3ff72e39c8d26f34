/*
 * RecyclerView adapter for the railway, a strip of page thumbnails. Item count and view types come
 * from the PageSpreadLayout. Each item's width ratio is based on the first page's width and
 * height. Binding loads thumbnails through RailwayImages and highlights the item whose page number
 * matches the selected position. The click listener is held weakly and handed to each new holder.
 */
package com.evdarix.lib.pdf.library.ui.navigation.railway;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evdarix.lib.pdf.library.R;
import com.evdarix.lib.pdf.library.core.cache.CacheEntry;
import com.evdarix.lib.pdf.library.core.data.model.material.Page;
import com.evdarix.lib.pdf.library.ui.navigation.utils.PageSpreadLayout;

import java.lang.ref.WeakReference;

public class PdfRailwayAdapter extends RecyclerView.Adapter {

    private final CacheEntry cache;
    private final float pageWidth;
    private final float pageHeight;

    private int selectedPosition = 0;

    public WeakReference<RailwayItemClickListener> listener;

    private final PageSpreadLayout utils;

    public void setListener(RailwayItemClickListener listener) {
        this.listener = new WeakReference<>(listener);
    }


    public void setSelectedPosition(int position) {
        selectedPosition = position;
    }

    public PdfRailwayAdapter(CacheEntry cache, Page firstPage,  PageSpreadLayout utils) {
        pageWidth = firstPage.getWidth();
        pageHeight = firstPage.getHeight();
        this.cache = cache;
        this.utils = utils;
    }

    @Override
    public int getItemViewType(int position) {
        // The item at page count minus 2 is type 0, and it is the last item because the count is
        // page count minus 1; every other item is type 1.
        return (position == (utils.getPageCount()- 2)) ? 0 : 1;
    }

    public PdfRailwayViewHolder createRailwayViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).
                inflate(R.layout.pdf_railway_item_layout, parent, false);

        // Type 0 uses the single-page ratio and type 1 doubles it, so a 600x800 page gives 0.75 or
        // 1.5.
        double ratio = (viewType == 0 ? 1 : 2) * this.pageWidth / this.pageHeight ;
        RailwayItemClickListener listener = null;
        if (this.listener != null)
            listener = this.listener.get();
        return new PdfRailwayViewHolder(v, ratio, listener);

    }

    public void bindItem(PdfRailwayViewHolder holder, int position) {
        // Positions are 0-based, but getPageIndices takes position + 1, and selectedPosition is
        // compared with that same number.
        int pageNum = position + 1;
        int[] positions = utils.getPageIndices(pageNum);
        RailwayImages.load(holder.railwayView.getContext().getApplicationContext(), holder.railwayView, cache , positions);

        holder.railwayView.setHighlighted(selectedPosition == pageNum, false);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((PdfRailwayViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createRailwayViewHolder(parent, viewType);
    }

    @Override
    public int getItemCount() {
        return (utils.getPageCount()- 1);
    }

}

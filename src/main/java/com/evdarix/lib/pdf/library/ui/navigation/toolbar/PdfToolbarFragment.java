/*
 * Shows a reader toolbar with a back arrow, a title and a subtitle from a cache entry's material,
 * plus an articles menu when the entry's summary has articles. The entry can arrive before or
 * after the views exist. setPageData stores it and applies it at once only if the views are built;
 * otherwise onCreateView applies the stored entry after finding its views. The back arrow finishes
 * the host activity. The articles item asks the host, which must be a PdfReaderActivity, to show
 * its articles.
 */
package com.evdarix.lib.pdf.library.ui.navigation.toolbar;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evdarix.lib.pdf.library.R;
import com.evdarix.lib.pdf.library.core.cache.CacheEntry;
import com.evdarix.lib.pdf.library.core.cache.ResourceCache;
import com.evdarix.lib.pdf.library.core.data.model.material.Material;
import com.evdarix.lib.pdf.library.core.data.model.summary.Summary;
import com.evdarix.lib.pdf.library.ui.navigation.host.PdfReaderActivity;

public class PdfToolbarFragment extends Fragment implements Toolbar.OnMenuItemClickListener, View.OnClickListener
{
    private Toolbar toolbar;
    private TextView titleView;
    private TextView subtitleView;
    private ViewGroup marginView;
    /**
     * Kept so that data set before onCreateView can be applied once the views exist.
     */
    private CacheEntry pageData;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.pdf_reader_toolbar, container, false);
        toolbar = (Toolbar) view.findViewById(R.id.pdf_tiled_toolbar);
        
        toolbar.setNavigationOnClickListener(this);
        toolbar.setNavigationIcon(R.drawable.pdf_toolbar_back);
        
        titleView = (TextView) view.findViewById(R.id.pdf_tiled_toolbar_title);
        subtitleView = (TextView) view.findViewById(R.id.pdf_tiled_toolbar_subtitle);
        marginView = (ViewGroup) view.findViewById(R.id.pdf_tiled_toolbar_margin);

        if (pageData != null)
        {
            applyMaterial(pageData.material);
            applySummary(pageData.summary);
        }

        return view;
    }

    /**
     * Get the toolbar view
     */
    public Toolbar getToolbar()
    {
        return toolbar;
    }

    /**
     * Click on the toolbar navigation icon
     */
    @Override
    public void onClick(View v)
    {
        // The check keeps a second tap from calling finish again while the activity is already
        // finishing.
        if (!getActivity().isFinishing())
            getActivity().finish();
    }

    /**
     * Menu item click listener
     */
    @Override
    public boolean onMenuItemClick(MenuItem item)
    {
        if (item.getItemId() == R.id.pdf_tiled_toolbar_articles)
        {
            openArticles();
            return true;
        }
        // False leaves every other item id unhandled.
        return false;
    }

    /**
     * Show the articles
     */
    private void openArticles()
    {
        ((PdfReaderActivity) getActivity()).showArticles();
    }

    /**
     * Apply a material to the toolbar views
     */
    private void applyMaterial(Material material)
    {
        titleView.setText(material.getTitle());
        subtitleView.setText(material.getSubtitle());
    }

    /**
     * Set the page data
     */
    public void setPageData(CacheEntry pageData)
    {
        this.pageData = pageData;
        // titleView is null until onCreateView has run, and in that case the stored entry is
        // applied there instead.
        if (titleView != null)
        {
            applyMaterial(this.pageData.material);
            applySummary(this.pageData.summary);
        }
    }

    /**
     * Apply the summary to the toolbar views
     */
    private void applySummary(Summary summary)
    {
        if (summary.hasArticles())
        {
            // The menu and its click listener are set only when articles exist, so the articles
            // item never appears otherwise.
            toolbar.inflateMenu(R.menu.pdf_toolbar);
            toolbar.setOnMenuItemClickListener(this);
        }
        else
        {
            // Without a menu, the margin view gets right padding equal to one action button's
            // minimum width.
            marginView.setPadding(0,0, ResourceCache.getInstance().getDimensionPixelSize(R.dimen.abc_action_button_min_width_material), 0);
        }
    }
}

/*
 * Shows the article list with sticky page headers inside PdfReaderActivity, highlights the current
 * article and scrolls it into view. onCreateView reads the toolbar height, takes the articles from
 * the activity's data cache, and wires up the adapter and the header decoration, with this
 * fragment as the tap listener. It then selects the position from the arguments. A tap is
 * forwarded to the activity, and when the activity has no article list container, the fragment
 * closes itself with a back press. selectPosition uses the adapter and layoutManager, so it works
 * only after onCreateView.
 */
package com.evdarix.lib.pdf.library.ui.articles.list;

import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.eowise.recyclerview.stickyheaders.StickyHeadersBuilder;
import com.eowise.recyclerview.stickyheaders.StickyHeadersItemDecoration;
import com.evdarix.lib.pdf.library.R;
import com.evdarix.lib.pdf.library.core.data.model.summary.Article;
import com.evdarix.lib.pdf.library.ui.navigation.host.PdfReaderActivity;

public class ArticleListFragment extends Fragment implements ArticleSelectionListener {
    private static final String EXTRA_POSITION = "EXTRA_POSITION";

    private ArticleListAdapter adapter;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    /**
     * The theme's actionBarSize in pixels, or -1 when the theme does not define it; scrollOneItem
     * uses it as a fallback row height.
     */
    private int toolbarHeight;

    public ArticleListFragment() {
    }

    public static ArticleListFragment newInstance(int position) {
        ArticleListFragment fragment = new ArticleListFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(EXTRA_POSITION, position);
        fragment.setArguments(bundle);
        return fragment;
    }

    // Returns true when the child could not be measured and the toolbar height was used instead
    private boolean scrollOneItem(int position, int rows) {
        int delta;
        boolean failed = false;
        // Scrolls by rows row heights, -3 up and 3 down; e.g. a 120px row and -3 give
        // scrollBy(0, -360). The fallback uses the actionBarSize height instead.
        try {
            // findViewByPosition returns null for a row that is not laid out, or for position -1
            // when no row is completely visible, and the resulting NullPointerException is caught
            // below.
            int h = layoutManager.findViewByPosition(position).getHeight();
            delta = h * rows;
        } catch (Throwable e) {
            // Reporting the failure makes ensureVisible stop its loop after this one estimated
            // scroll.
            failed = true;
            delta = toolbarHeight * rows;
        }
        recyclerView.scrollBy(0, delta);
        return failed;
    }

    /**
     * Does nothing when the position lies within the completely visible range. Otherwise it
     * scrolls in steps of three rows toward it; with rows 5 to 12 fully visible and position 2, it
     * scrolls up three heights of row 5, then re-checks.
     */
    private void ensureVisible(int position) {
        if (position < layoutManager.findFirstCompletelyVisibleItemPosition() &&
                position < layoutManager.findLastCompletelyVisibleItemPosition()) {
            // Loops until the first fully visible row is at or above the position, or until a step
            // has to fall back to the toolbar height.
            while (layoutManager.findFirstCompletelyVisibleItemPosition() > position) {
                if (scrollOneItem(layoutManager.findFirstCompletelyVisibleItemPosition(), -3)) {
                    break;
                }
            }
        } else if (position > layoutManager.findFirstCompletelyVisibleItemPosition() &&
                position > layoutManager.findLastCompletelyVisibleItemPosition()) {
            while (layoutManager.findLastCompletelyVisibleItemPosition() < position) {
                if (scrollOneItem(layoutManager.findLastCompletelyVisibleItemPosition(), 3)) {
                    break;
                }
            }
        }
    }

    public void selectPosition(int position) {
        // Skipping an unchanged position avoids a full rebind and a scroll, and an initial
        // position of 0 also lands here because the adapter starts at 0.
        if (adapter.getSelectedPosition() == position) {
            return;
        }
        adapter.setSelectedPosition(position);
        // A full rebind is used because both the old and the new selected rows need a new
        // background.
        adapter.notifyDataSetChanged();

        ensureVisible(position);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.pdf_articles_list_layout, container, false);

        final TypedValue tv = new TypedValue();
        int[] textSizeAttr = new int[]{R.attr.actionBarSize};
        TypedArray typedArray = getActivity().obtainStyledAttributes(tv.data, textSizeAttr);
        toolbarHeight = typedArray.getDimensionPixelSize(0, -1);
        // The TypedArray must be recycled once the dimension has been read.
        typedArray.recycle();

        // The cast requires the host to be PdfReaderActivity, and any other activity throws
        // ClassCastException.
        Article[] articles = ((PdfReaderActivity) getActivity()).dataCache.summary.getArticles();

        recyclerView = (RecyclerView) view.findViewById(R.id.pdf_articles_list_view);
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);

        adapter = new ArticleListAdapter(getActivity(), articles);
        // The listener is set before setAdapter so that every holder the list creates receives
        // this fragment.
        adapter.setListener(this);
        recyclerView.setAdapter(adapter);

        // The items come from adapter and the headers from ArticleHeaderAdapter, both built on the
        // same articles array, so their indexes line up.
        StickyHeadersItemDecoration headers = new StickyHeadersBuilder()
                .setAdapter(adapter)
                .setRecyclerView(recyclerView)
                .setStickyHeadersAdapter(new ArticleHeaderAdapter(articles), false)
                .build();

        recyclerView.addItemDecoration(headers);

        final int position = getArguments().getInt(EXTRA_POSITION, 0);
        selectPosition(position);
        // Puts the selected row third from the top where possible; position 7 puts row 5 at the
        // top, and position 1 puts row 0 there.
        layoutManager.scrollToPositionWithOffset(Math.max(0, position - 2), 0);
        return view;
    }

    @Override
    public void onArticleSelected(int position) {
        ((PdfReaderActivity) getActivity()).onArticleListItemSelected(position);

        // When the activity has no list container, a back press closes this list after the
        // selection has been passed on.
        if (!((PdfReaderActivity) getActivity()).hasArticleListContainer())
            getActivity().onBackPressed();
    }
}

// Stand-in for the DobList library (load more at the end of a ListView; not served): a small working
// replacement. When the list is scrolled to its end it shows the loading footer and calls the
// OnLoadMoreListener, once per item count: when a load brings no new item, no more is asked for until
// resetLastItemCount.
package com.dobmob.doblist;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.dobmob.doblist.events.OnLoadMoreListener;
import com.dobmob.doblist.exceptions.NoListViewException;

public class DobList implements AbsListView.OnScrollListener {

    private ListView mListView;
    private View mLoadingView;
    private OnLoadMoreListener mOnLoadMoreListener;
    private boolean mIsLoading;
    private int mLastItemCount;

    public void register(ListView listView) throws NoListViewException {
        if (listView == null) {
            throw new NoListViewException();
        }
        mListView = listView;
        mListView.setOnScrollListener(this);
    }

    public void addDefaultLoadingFooterView() throws NoListViewException {
        if (mListView == null) {
            throw new NoListViewException();
        }
        FrameLayout footer = new FrameLayout(mListView.getContext());
        mLoadingView = new ProgressBar(mListView.getContext());
        mLoadingView.setVisibility(View.GONE);
        footer.addView(mLoadingView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        mListView.addFooterView(footer, null, false);
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        mOnLoadMoreListener = listener;
    }

    public void finishLoading() {
        mIsLoading = false;
        if (mLoadingView != null) {
            mLoadingView.setVisibility(View.GONE);
        }
    }

    public void resetLastItemCount() {
        mLastItemCount = 0;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (mOnLoadMoreListener == null || mIsLoading) {
            return;
        }
        int itemCount = totalItemCount - mListView.getHeaderViewsCount() - mListView.getFooterViewsCount();
        if (itemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount
                && totalItemCount > mLastItemCount) {
            mIsLoading = true;
            mLastItemCount = totalItemCount;
            if (mLoadingView != null) {
                mLoadingView.setVisibility(View.VISIBLE);
            }
            mOnLoadMoreListener.onLoadMore(totalItemCount);
        }
    }
}

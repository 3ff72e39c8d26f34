/*
 * Base fragment that adds pull-to-refresh to a fragment's layout. bindView wires the swipe gesture
 * to refreshData(true) and enables it only while connectivity is available; the connectivity
 * callbacks keep it in step afterwards. The refreshing spinner and a blocking overlay view are
 * always switched together. The fragment also reads the application use count from preferences
 * when it is created and exposes it to subclasses.
 */
package com.gartatia.android.ui.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;

import com.gartatia.android.GartaTiaJournalApplication;
import com.gartatia.android.R;
import com.gartatia.android.models.User;

public class GartaTiaPtrJournalFragment extends GartaTiaGenericFragment {

    protected SwipeRefreshLayout mSwipeRefreshLayout;
    private View mViewDisable;
    private int mApplicationUseCount;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getActivity() != null) {
            // Read once at creation from the private "application-use-count" preferences; 0 when
            // the key is absent, and left at 0 if no activity is attached yet.
            mApplicationUseCount = getActivity().getSharedPreferences("application-use-count", Context.MODE_PRIVATE).getInt("application-use-count", 0);
        }
    }

    @Override
    protected void bindView(View view) {
        super.bindView(view);
        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.ptr_layout_journal);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.lesechosjournal_color);
        // A pull gesture calls refreshData(true) from the parent class; subclasses end the spinner
        // with stopRefreshing.
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshData(true);
            }
        });
        // The initial state follows current connectivity, so a swipe while offline does nothing
        // until onConnectivityRestored enables it.
        mSwipeRefreshLayout.setEnabled(getConnectivityState());
        mViewDisable = view.findViewById(R.id.view_disable);
    }

    protected void stopRefreshing() {
        setActivityRefreshingState(false);
    }

    protected void setActivityRefreshingState(boolean state) {
        // bindView must have run first, since both views used here are looked up there; the
        // overlay is VISIBLE while refreshing and GONE otherwise.
        mSwipeRefreshLayout.setRefreshing(state);
        mViewDisable.setVisibility(state ? View.VISIBLE : View.GONE);
    }

    public User getUser() {
        GartaTiaJournalApplication application = (GartaTiaJournalApplication) getActivity().getApplication();
        return GartaTiaJournalApplication.getUser_2();
    }

    public int getApplicationUseCount() {
        return mApplicationUseCount;
    }

    @Override
    public void onConnectivityRestored() {
        super.onConnectivityRestored();
        mSwipeRefreshLayout.setEnabled(true);
    }

    @Override
    public void onConnectivityLost() {
        super.onConnectivityLost();
        mSwipeRefreshLayout.setEnabled(false);
    }

}

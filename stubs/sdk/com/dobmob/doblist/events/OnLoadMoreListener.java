// Stand-in for the DobList library's OnLoadMoreListener (not served; small working replacement).
package com.dobmob.doblist.events;

public interface OnLoadMoreListener {
    void onLoadMore(int totalItemCount);
}

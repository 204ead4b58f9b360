// Stand-in for the recyclerloadandrefresh library's RefreshViewCreator: makes and updates the
// header a RefreshRecyclerView shows while it is pulled down.
package com.recyclerloadandrefresh.library;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public interface RefreshViewCreator {

    View getRefreshView(Context context, ViewGroup parent);

    /**
     * state: 2 while pulling short of the header's height, 3 past it (release to refresh).
     */
    void onPull(int currentDragHeight, int refreshViewHeight, int state);

    void onRefreshing();

    /**
     * result is what the owner passed to RefreshRecyclerView.onStopRefresh.
     */
    void onStopRefresh(Object result);
}

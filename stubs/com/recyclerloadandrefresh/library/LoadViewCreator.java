// Stand-in for the recyclerloadandrefresh library's LoadViewCreator: makes and updates the footer
// a LoadRecyclerView shows while it is pulled up at its end.
package com.recyclerloadandrefresh.library;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public interface LoadViewCreator {

    View getLoadView(Context context, ViewGroup parent);

    /**
     * state: 258 while pulling short of the footer's height, 259 past it (release to load).
     */
    void onPull(int currentDragHeight, int loadViewHeight, int state);

    void onLoading();

    /**
     * result is what the owner passed to LoadRecyclerView.onStopLoad.
     */
    void onStopLoad(Object result);
}

package com.landalia.pluginmain.commonui.view;

import androidx.recyclerview.widget.StaggeredGridLayoutManager;

/**
 * The staggered grid of the image feeds.
 */
public class CustomStaggeredGridLayoutManager extends StaggeredGridLayoutManager {

    public CustomStaggeredGridLayoutManager(int spanCount, int orientation) {
        super(spanCount, orientation);
    }
}

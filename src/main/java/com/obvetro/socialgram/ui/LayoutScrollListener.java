/*
 * After a layout pass, scrolls the edit-info scroll view down by the Q&A list's height.
 */
package com.obvetro.socialgram.ui;

import android.view.ViewTreeObserver;

import com.obvetro.socialgram.utils.VersionCompat;

class LayoutScrollListener implements ViewTreeObserver.OnGlobalLayoutListener {
    
    final EditInfoActivity.MenuAdapter parent;
    
    LayoutScrollListener(final EditInfoActivity.MenuAdapter parent) {
        this.parent = parent;
    }

    @Override
    public void onGlobalLayout() {
        // Unregistering first makes this run once per registration; otherwise every later layout
        // pass would scroll again.
        VersionCompat.removeGlobalLayoutListener(parent.qaAdapter.getRecyclerView(), this);
        
        int height = parent.qaAdapter.getRecyclerView().getBottom();
        
        int[] location = new int[2];
        parent.qaAdapter.getRecyclerView().getLocationInWindow(location);
        int rHeight = parent.qaAdapter.getRecyclerView().getHeight();
        parent.activity.scrollView.scrollBy(0, rHeight);
        
    }
}

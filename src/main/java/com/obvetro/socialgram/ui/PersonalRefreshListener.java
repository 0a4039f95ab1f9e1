/*
 * Pull-to-refresh callbacks for the personal list, each choosing a loader by the pager adapter's
 * currentTab. A top refresh first starts an account load, then for tabs 0 to 3 resets that tab's
 * count, clears its list and starts the tab's loader. A bottom refresh keeps counts and lists and
 * starts the loaders with false. Tabs 0 and 1 share the public list and loader. The tab branches
 * show the loading bar with 0 (View.VISIBLE), and onRefreshEnd hides it.
 */
package com.obvetro.socialgram.ui;

import com.obvetro.socialgram.model.DatTimeLine;
import com.obvetro.socialgram.widget.zoomrecycler.ZoomHeaderAdapter;

import java.util.ArrayList;

class PersonalRefreshListener implements ZoomHeaderAdapter.RefreshCallback {
    final PersonalFragment owner;

    PersonalRefreshListener(PersonalFragment personalFragment) {
        owner = personalFragment;
    }

    @Override
    public void onTopRefresh() {
        owner.executor.execute(owner.new AccountLoadThread());
        ArrayList<DatTimeLine> publicList;
        // Tab 4 starts no extra task on a top refresh; the account load above is its only work.
        switch (owner.pagerAdapter.currentTab) {
            case 0:
            case 1:
                // The tab's count returns to 0 in the same step that clears its list, so the two
                // stay in step.
                owner.publicCount = 0;
                owner.pbLoading.setVisibility(0);
                publicList = owner.pagerAdapter.getPublicList();
                // The adapter's list may be null, and then there is nothing to clear.
                if (publicList != null) {
                    publicList.clear();
                }
                // true marks a top refresh; onBottomRefresh starts the same loader with false.
                owner.executor.execute(owner.new PublicLoadThread(true));
                return;
            case 2:
                owner.privateCount = 0;
                owner.pbLoading.setVisibility(0);
                publicList = owner.pagerAdapter.getPrivateList();
                if (publicList != null) {
                    publicList.clear();
                }
                owner.executor.execute(owner.new PrivateLoadThread(true));
                return;
            // CollectLoadThread has no direction flag, so top and bottom refresh start the same task.
            case 3:
                owner.collectCount = 0;
                publicList = owner.pagerAdapter.getLikeList();
                if (publicList != null) {
                    publicList.clear();
                }
                owner.pbLoading.setVisibility(0);
                owner.executor.execute(owner.new CollectLoadThread());
                return;
            case 4:
                owner.pbLoading.setVisibility(0);
                return;
            default:
                return;
        }
    }

    @Override
    public void onBottomRefresh() {
        switch (owner.pagerAdapter.currentTab) {
            case 0:
            case 1:
                owner.pbLoading.setVisibility(0);
                owner.executor.execute(owner.new PublicLoadThread(false));
                return;
            case 2:
                owner.pbLoading.setVisibility(0);
                owner.executor.execute(owner.new PrivateLoadThread(false));
                return;
            case 3:
                owner.pbLoading.setVisibility(0);
                owner.executor.execute(owner.new CollectLoadThread());
                return;
            case 4:
                owner.pbLoading.setVisibility(0);
                // At the bottom, tab 4 runs the account load again, just as the start of every top
                // refresh does.
                owner.executor.execute(owner.new AccountLoadThread());
                return;
            default:
                return;
        }
    }

    @Override
    public void onRefreshEnd() {
        // 8 is View.GONE, hiding the bar that the tab branches made visible.
        owner.pbLoading.setVisibility(8);
    }
}

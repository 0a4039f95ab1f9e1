/*
 * Keeps the banner's dot indicators in step with the pager. When a page is selected, the dot at
 * the same index is marked selected and every other dot is cleared. The adapter gives each dot a
 * background that looks different when selected, so the marked dot shows which banner is visible.
 */
package com.obvetro.socialgram.widget.recycler;

import android.support.v4.view.ViewPager;

class IndicatorPageListener implements ViewPager.OnPageChangeListener {
    final RecommendAdapter adapter;
    private final RecommendAdapter.BannerViewHolder bannerHolder;

    IndicatorPageListener(RecommendAdapter adapter, RecommendAdapter.BannerViewHolder bannerHolder) {
        this.adapter = adapter;
        this.bannerHolder = bannerHolder;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        int itemCount = bannerHolder.indicatorLayout.getChildCount();
        if (itemCount > 0) {
            for (int i = 0; i < itemCount; i++) {
                // This assumes one dot per page, in page order; a position past the last dot
                // leaves every dot cleared.
                if (i == position) {
                    bannerHolder.indicatorLayout.getChildAt(i).setSelected(true);
                } else {
                    bannerHolder.indicatorLayout.getChildAt(i).setSelected(false);
                }
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}

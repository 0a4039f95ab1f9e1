/*
 * Keeps the gift dialog's page dots in step with the ViewPager: on each page change it clears the
 * selected state of every child of remindLayout and then selects the child at the new page index.
 */
package com.obvetro.socialgram.widget;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * 监听礼物列表页面改变, 修改分页提示小点
 */
class PageSelectionListener implements ViewPager.OnPageChangeListener {

    GiftDialog giftDialog;

    PageSelectionListener(GiftDialog giftDialog) {
        this.giftDialog = giftDialog;
    }

    @Override
    public void onPageScrolled(int i, float v, int i2) {

    }

    @Override
    public void onPageSelected(int position) {
        for (int i = 0; i < giftDialog.remindLayout.getChildCount(); i++) {
            giftDialog.remindLayout.getChildAt(i).setSelected(false);
        }

        // getChildAt returns null when there are fewer dots than pages, and then no dot is
        // selected.
        View view = giftDialog.remindLayout.getChildAt(position);
        if (view != null) {
            view.setSelected(true);
        }
    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }
}

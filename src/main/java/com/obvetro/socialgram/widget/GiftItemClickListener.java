/*
 * Toggles which gift in a GiftDialog grid is selected when a cell is tapped. The dialog's
 * selectedIndex counts across the whole gift list, so the listener compares it with startIndex
 * plus its own page-local position. Selecting highlights the tapped view, clears the background of
 * the previously stored contentView and labels the pay button by comparing the gift cost with
 * goldBean; tapping the selected cell again clears the selection.
 */
package com.obvetro.socialgram.widget;

import android.view.View;

import com.obvetro.socialgram.R;
import com.obvetro.socialgram.utils.VersionCompat;

/**
 * 监听点击一个礼物
 */
class GiftItemClickListener implements View.OnClickListener {
    GiftDialog.GiftGridAdapter giftGridAdapter;
    private final int position;

    GiftItemClickListener(GiftDialog.GiftGridAdapter giftGridAdapter, int position) {
        this.giftGridAdapter = giftGridAdapter;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        // Example: with startIndex 8 and position 2, a selectedIndex of 10 means this cell is
        // already selected, so the tap takes the else branch and deselects it.
        if (giftGridAdapter.giftDialog.selectedIndex - giftGridAdapter.startIndex != position) {
            giftGridAdapter.giftDialog.selectedIndex = giftGridAdapter.startIndex + position;
            if (giftGridAdapter.giftDialog.contentView != null) {
                VersionCompat.setViewBackground(giftGridAdapter.giftDialog.contentView, null);
            }
            VersionCompat.setViewBackground(v, giftGridAdapter.selectedBg);
            // _gifts is indexed by the page-local position, unlike selectedIndex.
            int giftCost = giftGridAdapter._gifts.get(position).getGiftCost();
            // 设置礼物按钮
            giftGridAdapter.giftDialog.payButton.setText(giftCost > giftGridAdapter.giftDialog.goldBean ? giftGridAdapter.giftDialog.context.getString(R.string.chatdetail_charge) : giftGridAdapter.giftDialog.context.getString(R.string.chatdetail_send));
            // Stored so the next selection can clear this view's highlight.
            giftGridAdapter.giftDialog.contentView = v;
        } else {//取消礼物选择
            // -1 marks no selection; GiftSendClickListener treats it as an unaffordable cost and
            // opens recharge.
            giftGridAdapter.giftDialog.selectedIndex = -1;
            VersionCompat.setViewBackground(v, null);
            giftGridAdapter.giftDialog.payButton.setText(giftGridAdapter.giftDialog.context.getString(R.string.chatdetail_charge));
        }
    }
}

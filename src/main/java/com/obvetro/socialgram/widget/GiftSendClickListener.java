/*
 * Handles the gift dialog's pay button: it resolves the cost of the selected gift, then opens
 * AccountActivity when that cost exceeds goldBean, or otherwise queues a GiftSender on the
 * dialog's executor.
 */
package com.obvetro.socialgram.widget;

import android.content.Intent;
import android.view.View;

import com.obvetro.socialgram.ui.AccountActivity;

/**
 * 点击发送礼物, 检查余额
 */
class GiftSendClickListener implements View.OnClickListener {

    GiftDialog giftDialog;

    GiftSendClickListener(GiftDialog giftDialog) {
        this.giftDialog = giftDialog;
    }

    @Override
    public void onClick(View v) {
        int giftCost;
        if (giftDialog.selectedIndex == -1) {
            // With no selection, MAX_VALUE sends any balance below Integer.MAX_VALUE to the
            // recharge branch.
            giftCost = Integer.MAX_VALUE;
        } else {
            giftCost = giftDialog.gifts.get(giftDialog.selectedIndex).getGiftCost();
        }

        if (giftCost > giftDialog.goldBean) {//余额不足，去充值
            Intent intent = new Intent(giftDialog.context, AccountActivity.class);
            giftDialog.context.startActivity(intent);
        } else {
            //去发送礼物
            giftDialog.executor.execute(giftDialog.new GiftSender());
        }
    }
}

package com.obvetro.socialgram.ui;

import com.obvetro.socialgram.R;
import com.obvetro.socialgram.model.DatGift;
import com.obvetro.socialgram.model.DatTimeLine;
import com.obvetro.socialgram.widget.GiftDialog;
import com.obvetro.socialgram.widget.ToastUtils;

class PostGiftSentListener implements GiftDialog.OnGiftSentListener {
    final GiftClickListener parent;
    private final DatTimeLine timeLine;
    private final int position;

    PostGiftSentListener(GiftClickListener listener, DatTimeLine timeLine, int position) {
        this.parent = listener;
        this.timeLine = timeLine;
        this.position = position;
    }

    /**
     * Increments the item's gift count in local data only and shows it in the row at the captured
     * position when that row is currently bound, then shows a success toast.
     */
    @Override
    public void onGiftSent(DatGift gift) {
        timeLine.setGiftsCount(timeLine.getGiftsCount() + 1);
        PostDetailActivity.TimelineAdapter.ItemHolder itemHolder = (PostDetailActivity.TimelineAdapter.ItemHolder) parent.holder.activity.recyclerView
                .findViewHolderForAdapterPosition(position);
        if (itemHolder != null) {
            itemHolder.giftText.setText(String.valueOf(timeLine.getGiftsCount()));
        }
        ToastUtils.showWarning(parent.holder.activity.getString(R.string.postdetail_gift_send_suc));
    }
}

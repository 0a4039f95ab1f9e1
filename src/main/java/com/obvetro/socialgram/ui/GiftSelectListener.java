/*
 * Toggles the selected gift in a paged gift grid and updates the pay button label. The activity
 * stores the selection as an absolute index, while each listener knows only its index within its
 * adapter's page, offset by startIndex.
 */
package com.obvetro.socialgram.ui;

import android.view.View;

import com.obvetro.socialgram.R;
import com.obvetro.socialgram.model.DatGift;
import com.obvetro.socialgram.utils.VersionCompat;

class GiftSelectListener implements View.OnClickListener {
  final ChatDetailActivity.GiftAdapter owner;

  private final int giftIndex;

  GiftSelectListener(ChatDetailActivity.GiftAdapter owner, int giftIndex) {
    this.owner = owner;
    this.giftIndex = giftIndex;
  }

  @Override
  public void onClick(View v) {
    // With startIndex 8 and giftIndex 2, a stored selection of 10 means this gift is already
    // selected, so the click deselects it.
    if (owner.activity.selectedGiftIndex - owner.startIndex == giftIndex) {
      owner.activity.selectedGiftIndex = -1;
      VersionCompat.setViewBackground(v, null);
      owner.activity.payText.setText(owner.activity.getString(R.string.chatdetail_charge));
    } else {
      owner.activity.selectedGiftIndex = owner.startIndex + giftIndex;
      if (owner.activity.emptyView != null) {
        // emptyView holds the previously highlighted cell, possibly on another page. Its
        // background is cleared before this cell is highlighted.
        VersionCompat.setViewBackground(owner.activity.emptyView, null);
      }
      VersionCompat.setViewBackground(v, owner.selectedBg);

      DatGift datItem = owner.giftList.get(giftIndex);
      int giftCost = datItem.getGiftCost();
      // The label shows the charge text when the gift costs more than the goldBean balance and the
      // send text otherwise.
      if (giftCost > owner.activity.goldBean) {
        owner.activity.payText.setText(owner.activity.getString(R.string.chatdetail_charge));
      } else {
        owner.activity.payText.setText(owner.activity.getString(R.string.chatdetail_send));
      }

      owner.activity.emptyView = v;
    }
  }

}

/*
 * Reacts to swipes and data events from the card fragment's slide panel. A swipe reports the
 * card's user through SwipeSender and may then open one of two one-time hint dialogs. Their
 * shown-flags and thresholds live in PrefManager and are compared with the fragment's
 * pendingCount. When the panel needs more cards it queues NearbyLoader, and on the last card it
 * replaces the panel with the empty-state layout.
 */
package com.obvetro.socialgram.ui;

import android.view.View;

import com.obvetro.socialgram.R;
import com.obvetro.socialgram.model.RTNearBy;
import com.obvetro.socialgram.utils.PrefManager;
import com.obvetro.socialgram.widget.CardSlidePanel;
import com.obvetro.socialgram.widget.DetailDialog;

import java.util.List;

class CardSwitchHandler implements CardSlidePanel.CardSwitchListener {

	final CardFragment fragment;

	CardSwitchHandler(CardFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onCardChanged(View view, int index) {
	}

	@Override
	public void onCardSwiped(View view, int index, int type, boolean autoClick) {
		List<RTNearBy> list = fragment.cardPanel.getDataList();
		// A swipe for an index beyond the data list is ignored entirely, and pendingCount is not
		// incremented.
		if (index < list.size()) {
			RTNearBy nearBy = list.get(index);
			long fid = nearBy.getUserId();
			int operType = 1;
			// Type 0 maps to operation 0, and every other type, not only 1, maps to operation 1.
			switch (type) {
			case 0:
				operType = 0;
				break;
			case 1:
				operType = 1;
				break;
			default:
				operType = 1;
				break;
			}
			// Auto-triggered vanishes are never passed to SwipeSender.
			if (!autoClick) {
				fragment.executor.execute(fragment.new SwipeSender(fid,
						operType));
			}

			boolean boolHint = PrefManager.getInstance().getBoolean(
					"KEY_BOL_HINT_INFO");
			float halfScreen = PrefManager.getInstance().getFloat(
					"KEY_FLO_HINT_INFO");
			if (!boolHint) {
				// While infoCompleteFlag is -1, UserInfoLoader is queued instead and the info
				// hint check waits for a later swipe.
				if (fragment.infoCompleteFlag == -1) {
					fragment.executor.execute(fragment.new UserInfoLoader());
				} else {
					int hintInfoCount = PrefManager.getInstance().getInt(
							"KEY_INT_HINT_INFO");
					// Example: with KEY_INT_HINT_INFO at 3, the hint shows on the swipe where
					// pendingCount is 4, and the flag set just after keeps it from showing again.
					if (fragment.infoCompleteFlag == 0
							&& fragment.pendingCount > hintInfoCount) {
						PrefManager.getInstance().setBoolean(
								"KEY_BOL_HINT_INFO", true);
						DetailDialog detailDialog = new DetailDialog(
								fragment.activity, 1);
						detailDialog.show();
						detailDialog
								.setListener(new CardHintDialogListener(this));
					}
				}
			}

			// boolHint was read before the info hint may have set its flag above, so the gift hint
			// cannot open on that same swipe.
			boolean boolHintInfo = boolHint || fragment.infoCompleteFlag > 1;

			if (boolHintInfo
					&& !PrefManager.getInstance().getBoolean(
							"KEY_BOL_HINT_GIFT")) {
				int hintGiftCount = PrefManager.getInstance().getInt(
						"KEY_INT_HINT_GIFT");
				// Only a type 1 swipe can trigger the gift hint.
				if (fragment.pendingCount > hintGiftCount
						&& type == 1) {
					PrefManager.getInstance().setBoolean(
							"KEY_BOL_HINT_GIFT", true);
					DetailDialog detailDialog = new DetailDialog(
							fragment.activity, 2);
					detailDialog.show();
					long userId = nearBy.getUserId();
					String nickName = nearBy.getNickName();
					String imageUrl = nearBy.getImageUrl();
					detailDialog.setListener(new GiftHintDialogListener(this,
							userId, nickName, imageUrl));
				}
			}
			// pendingCount is incremented after the hint checks, so the thresholds compare against
			// the swipes made before this one.
			fragment.pendingCount++;
		}
	}

	@Override
	public void onCardClick(View view, int index) {
	}

	@Override
	public void onCardDragging(View view, float percentX, float percentY) {
	}

	@Override
	public void onNeedMoreData() {
		// More cards are loaded only while loadMode is 0.
		if (fragment.loadMode == 0) {
			fragment.executor.execute(fragment.new NearbyLoader());
		}
	}

	@Override
	public void onLastCard() {
		fragment.cardPanel.setVisibility(View.GONE);
		fragment.emptyImage.setImageResource(R.drawable.friends_empty);
		fragment.emptyTitle.setText(R.string.include_empty_near1);
		fragment.emptySubtitle.setText(R.string.include_empty_near2);
		fragment.emptyLayout.setVisibility(View.VISIBLE);
	}

}

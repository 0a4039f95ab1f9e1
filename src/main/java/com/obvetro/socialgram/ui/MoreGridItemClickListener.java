/*
 * Handles taps on the chat screen's more grid by position. Positions 0 and 4 replace the grid with
 * the gift pager or the hints list, and they load content only while that view has no adapter.
 * Positions 1 to 3 start PhoRecActivity, AlbumActivity with a size extra of 1, and
 * PositionActivity, using request codes 1, 0 and 2.
 */
package com.obvetro.socialgram.ui;

import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;

import com.obvetro.socialgram.model.DatGift;
import com.obvetro.socialgram.service.BaseService;

import java.util.ArrayList;

class MoreGridItemClickListener implements AdapterView.OnItemClickListener {

	final ChatDetailActivity activity;

	MoreGridItemClickListener(ChatDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		switch (position) {
		case 0:
			activity.moreGrid.setVisibility(View.GONE);
			activity.giftsLayout.setVisibility(View.VISIBLE);
			ChatDetailActivity.GiftPagerAdapter adapter = (ChatDetailActivity.GiftPagerAdapter) activity.giftPager
					.getAdapter();
			// When an adapter is already set, loading is skipped, so reopening the gifts only
			// swaps visibility.
			if (adapter == null) {
				ArrayList<DatGift> gifts = BaseService.loadGifts();
				// Stored gifts go straight to the handler as what 3; otherwise GiftListThread
				// fetches them while progress shows.
				if (gifts != null && gifts.size() > 0) {
					Message message = activity.uiHandler.obtainMessage();
					message.what = 3;
					message.obj = gifts;
					activity.uiHandler.sendMessage(message);
				} else {
					activity.loadingProgress.setVisibility(View.VISIBLE);
					// The progress view is shown before the thread is queued, so it is visible
					// while the list loads.
					activity.executor.execute(activity.new GiftListThread());
				}
			}
			break;
		case 1:
			Intent intent = new Intent(activity, PhoRecActivity.class);
			activity.startActivityForResult(intent, 1);
			break;
		case 2:
			intent = new Intent(activity, AlbumActivity.class);
			intent.putExtra("size", 1);
			activity.startActivityForResult(intent, 0);
			break;
		case 3:
			intent = new Intent(activity, PositionActivity.class);
			activity.startActivityForResult(intent, 2);
			break;
		case 4:
			activity.moreGrid.setVisibility(View.GONE);
			activity.hintsList.setVisibility(View.VISIBLE);
			ChatDetailActivity.SpeakAdapter adapter2 = (ChatDetailActivity.SpeakAdapter) activity.hintsList
					.getAdapter();
			// The hints list is loaded by WordsThread only while it has no adapter.
			if (adapter2 == null) {
				activity.loadingProgress.setVisibility(View.VISIBLE);
				activity.executor.execute(activity.new WordsThread());
			}
			break;
		// Any other position does nothing.
		default:
			break;
		}
	}

}

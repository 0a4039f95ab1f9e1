/*
 * Carries out the full item menu. Delete clears the item's media, view opens a player or zoom
 * screen, and album and camera call pickImage and useCamara. Ids that match no case are ignored.
 */
package com.obvetro.socialgram.widget;

import android.content.Intent;
import android.view.View;

import com.obvetro.socialgram.R;
import com.obvetro.socialgram.ui.PlayVidActivity;
import com.obvetro.socialgram.ui.ZoomActivity;

class  ItemMenuListener implements com.obvetro.socialgram.widget.MiddleMenuDialog.MenuItemCallback
{
	final ItemMenuClickListener owner;

	ItemMenuListener(ItemMenuClickListener itemmenuclicklistener)
	{
		owner = itemmenuclicklistener;
	}

	@Override
	public void onItemSelected(int i)
	{
		switch (i)
		{
		case R.string.middlemenu_delete:
			// Paths, video flag and image are cleared, and the add views and play overlay are
			// reset, before the parent is notified, so onDedeleteImage sees an already empty item.
			owner.view.mediaPath = null;
			owner.view.thumbPath = null;
			owner.view.isVideo = false;
			owner.view.imageView.setImageBitmap(null);
			owner.view.view_add1.setVisibility(View.VISIBLE);
			owner.view.view_add2.setVisibility(View.VISIBLE);
			owner.view.rl_play.setVisibility(View.GONE);
			owner.view.parentView.onDedeleteImage(owner.view);
			break;
		case R.string.middlemenu_view:
			// A video opens PlayVidActivity with its path, thumbnail and URL as extras; anything
			// else opens ZoomActivity with only the path.
			if (owner.view.isVideo)
			{
				Intent intent1 = new Intent(owner.view.maskView.getContext(), PlayVidActivity.class);
				intent1.putExtra("vid_path", owner.view.mediaPath);
				intent1.putExtra("vid_thumb", owner.view.thumbPath);
				intent1.putExtra("vid_url", owner.view.mediaUrl);
				owner.view.maskView.getContext().startActivity(intent1);
				// This break keeps a video from also opening ZoomActivity.
				break;
			}
			Intent intent2 = new Intent(owner.view.maskView.getContext(), ZoomActivity.class);
			intent2.putExtra("path", owner.view.mediaPath);
			owner.view.maskView.getContext().startActivity(intent2);
			break;
		case R.string.middlemenu_album:
			owner.view.pickImage();
			break;
		case R.string.middlemenu_tak_rec:
			owner.view.useCamara();
			break;
		default:
			break;
		}
	}
}

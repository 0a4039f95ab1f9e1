/*
 * Handles a choice from a draft item's pop-up menu. The edit choice reopens the draft's video or
 * pictures in an editing screen for a result. The delete choice removes the draft from the
 * database and from the activity's in-memory lists. Every reach into the activity goes through
 * listener.holder.outer.
 */
package com.obvetro.socialgram.ui;

import android.content.Intent;

import com.obvetro.socialgram.R;
import com.obvetro.socialgram.db.DBAdapter;
import com.obvetro.socialgram.model.MediaInfo;
import com.obvetro.socialgram.model.PicHandle;
import com.obvetro.socialgram.model.VideoHandle;
import com.obvetro.socialgram.widget.MiddleMenuDialog;

import java.util.List;

/**
 * 草稿弹出菜单点击监听器
 */
class DraftMenuClickListener implements MiddleMenuDialog.MenuItemCallback {
	final AlbumSelectClickListener listener;
	private final MediaInfo media;

	DraftMenuClickListener(AlbumSelectClickListener listener, MediaInfo media) {
		this.listener = listener;
		this.media = media;
	}

	@Override
	public void onItemSelected(int stringId) {
		switch (stringId) {
		// Videos always go to the video editor, while pictures pick a screen by how many original
		// paths the handle has.
		case R.string.album_edit2pubdraft:
			if (media.isVideo()) {
				Intent intent = new Intent(listener.holder.outer.activity, HandleVideoActivity.class);
				VideoHandle vidHandle = media.getVidHandle();
				intent.putExtra("vid", vidHandle);
				vidHandle.getSubject_list();
				listener.holder.outer.activity.startActivityForResult(intent, 0);
			} else {
				PicHandle picHandle = media.getPicHandle();
				List<String> oriPaths = picHandle.getOriginPaths();
				// One path opens the single-image editor and two or more open the share screen,
				// both with request code 1; an empty list starts nothing.
				if (oriPaths.size() == 1) {
					Intent intent = new Intent(listener.holder.outer.activity, HandleIMGActivity.class);
					intent.putExtra("PicHandle", picHandle);
					listener.holder.outer.activity.startActivityForResult(intent, 1);
				} else if (oriPaths.size() > 1) {
					Intent intent = new Intent(listener.holder.outer.activity, ShareActivity.class);
					intent.putExtra("picHandle", picHandle);
					listener.holder.outer.activity.startActivityForResult(intent, 1);
				}
			}
			break;
		case R.string.album_delete_draft:
			// The draft's select time is used as the post id for deletion.
			long postId = media.getSelectTime();
			DBAdapter dbAdapter = new DBAdapter(listener.holder.outer.activity);
			dbAdapter.deletePost(postId, true);
			// 媒体素材列表中删除
			int index = listener.holder.outer.thumbMedias.indexOf(media);
			// The item leaves the list before notifyItemRemoved so the adapter already sees the
			// new size at that index.
			listener.holder.outer.thumbMedias.remove(index);
			// 主界面列表刷新
			listener.holder.outer.thumbAdapter.notifyItemRemoved(index);
			// 从相簿中去除
			for (int i = 0; i < listener.holder.outer.directories.size(); i++) {
				// Each album directory drops the same media object, whichever directory holds it.
				listener.holder.outer.directories.get(i).medias.remove(media);
			}
			break;
		default:
			break;
		}
	}
}

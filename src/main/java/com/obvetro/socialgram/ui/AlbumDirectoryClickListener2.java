/*
 * Handles a tap on one album directory row. It points the thumbnail grid at that directory's
 * medias, scrolls to the top and slides the directory list out. It then marks the directory as
 * selected, shows its name as the title, and previews its first media. Draft entries are skipped
 * in every directory except the draft directory itself.
 */
package com.obvetro.socialgram.ui;

import android.view.View;

import com.obvetro.socialgram.R;
import com.obvetro.socialgram.model.Directory;
import com.obvetro.socialgram.model.MediaInfo;

/**
 * Directory thumbnail click listener
 *
 */
class AlbumDirectoryClickListener2 implements View.OnClickListener {

	final AlbumFragment.DirectoryAdapter	owner;
	private final int						index;
	private final String					directoryName;

	AlbumDirectoryClickListener2(AlbumFragment.DirectoryAdapter owner, int index, String directoryName) {
		this.owner = owner;
		this.index = index;
		this.directoryName = directoryName;
	}

	@Override
	public void onClick(View v) {
		// The index was captured when the listener was made, so it must still match the position
		// in outer.directories.
		Directory dir = owner.outer.directories.get(index);
		owner.outer.thumbMedias = dir.medias;
		owner.outer.thumbAdapter.notifyDataSetChanged();
		owner.outer.recyclerView.smoothScrollToPosition(0);

		// 隐藏文件夹列表
		owner.outer.directoryList.startAnimation(owner.outer.slideOutAnimation);
		owner.outer.selectedDirName = directoryName;
		owner.outer.directoryAdapter.notifyDataSetChanged();
		owner.outer.titleView.setText(directoryName);

		// 刷新预览到第一个图片，一般草稿在第三项，跳过
		MediaInfo image = null;
		if (dir.directoryPath.equals(owner.outer.activity.getString(R.string.album_draft))) {
			// In the draft directory itself, the first item is previewed.
			image = (MediaInfo) owner.outer.thumbMedias.get(0);
		} else {
			// Drafts are counted only when at least three directories exist and the third is the
			// draft directory. For example, if that directory holds 2 medias, the preview starts
			// at index 2 of thumbMedias. If index 2 is past the end, image stays null and no
			// preview is shown.
			int draftSize = owner.outer.directories.size() >= 3
					&& owner.outer.directories.get(2).directoryPath.equals(owner.outer.activity.getString(R.string.album_draft))
							? owner.outer.directories.get(2).medias.size()
							: 0;
			image = draftSize < owner.outer.thumbMedias.size()
					? (MediaInfo) owner.outer.thumbMedias.get(draftSize)
					: null;
		}
		if (image != null) {
			owner.outer.showPreview(image, false);
		}
	}
}

/*
 * Handles taps on album grid thumbnails. Shared state is outer.selectedMedias, an ordered list
 * whose entries carry 1-based selectedId numbers shown as badges, with 0 meaning unselected. A
 * draft item only opens a draft menu. Any other item is toggled in the list, which enforces these
 * rules: one video alone, no video mixed with pictures, at most maxSelectCount items, and only
 * existing non-empty files. After a change, a selected item is previewed and the selected count is
 * refreshed.
 */
package com.obvetro.socialgram.ui;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.obvetro.socialgram.R;
import com.obvetro.socialgram.model.MediaInfo;
import com.obvetro.socialgram.widget.MiddleMenuDialog;
import com.obvetro.socialgram.widget.ToastUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Called on click a thumbnail
 *
 */
class AlbumSelectClickListener implements View.OnClickListener {

	final AlbumFragment.ThumbnailAdapter	holder;

	AlbumSelectClickListener(AlbumFragment.ThumbnailAdapter holder) {
		this.holder = holder;
	}

	@Override
	public void onClick(View v) {
		// The click comes from a child of the item view, so its parent is passed to getChildAdapterPosition. A
		// negative result is ignored.
		View view = (View)v.getParent();
		if (view != null) {
			int position = holder.recycler.getChildAdapterPosition(view);
			if (position >= 0) {
				RecyclerView.ViewHolder vh = holder.recycler.findViewHolderForAdapterPosition(position);
				if (vh != null) {
					AlbumFragment.ThumbnailAdapter.ThumbnailViewHolder hd = (AlbumFragment.ThumbnailAdapter.ThumbnailViewHolder)vh;
					// The adapter position is used directly as the index into thumbMedias, so the
					// two must stay in step.
					final MediaInfo src = (MediaInfo) holder.outer.thumbMedias.get(position);
					// A selectTime of zero or more takes the draft branch. The selection is left
					// unchanged, and src goes to the menu callback.
					if (src.getSelectTime() >= 0) {
						// 草稿选中后的菜单
						List<Integer> draftOptions = new ArrayList<Integer>();
						draftOptions.add(R.string.album_delete_draft);
						draftOptions.add(R.string.album_edit2pubdraft);
						MiddleMenuDialog draftMenuDialog = new MiddleMenuDialog(draftOptions, holder.activity, true);
						draftMenuDialog.show();
						draftMenuDialog.setCallback(new DraftMenuClickListener(this, src));
					} else {
						// On deselect, later entries are renumbered before src is removed. While
						// src is still in the list, each later entry's list index equals its new
						// 1-based id. For example, with [A,B,C] numbered 1,2,3, removing A gives B
						// id 1 and C id 2.
						if (holder.outer.selectedMedias.contains(src)) {
							src.setSelectedId(0);
							// 下面的向上循环标记
							for (int i = holder.outer.selectedMedias.indexOf(src) + 1; i < holder.outer.selectedMedias.size(); i++) {
								MediaInfo media = (MediaInfo) holder.outer.selectedMedias.get(i);
								media.setSelectedId(i);
								int index = holder.outer.thumbMedias.indexOf(media);
								RecyclerView.LayoutManager lm = holder.recycler.getLayoutManager();
								if (lm instanceof GridLayoutManager) {
									GridLayoutManager glm = (GridLayoutManager)lm;
									int first = glm.findFirstVisibleItemPosition();
									// The child index is the adapter index minus the first visible
									// position. getChildAt returns null for items off screen, and
									// their badges are not touched here.
									View v1 = holder.recycler.getChildAt(index - first);
									if (v1 != null) {
										TextView tv = (TextView)v1.findViewById(R.id.tv_select);
										holder.setBadge(tv, i, holder.highlightColor);
									}
								}
							}

							holder.outer.selectedMedias.remove(src);
							src.setSelectedId(0);
							// 改当前view显示
							hd.selectBadge.setVisibility(View.GONE);
						} else {
							boolean canSelect = false;
							// 如果src是视频，并且list只有一项且是视频
							if (src.isVideo() && holder.outer.selectedMedias.size() == 1
									&& ((MediaInfo) holder.outer.selectedMedias.get(0)).isVideo()) {
								MediaInfo m = (MediaInfo) holder.outer.selectedMedias.get(0);
								m.setSelectedId(0);
								holder.outer.selectedMedias.clear();
								src.setSelectedId(1);
								holder.outer.selectedMedias.add(src);
								canSelect = true;

								// 改当前view显示
								holder.setBadge(hd.selectBadge, 1, holder.highlightColor);

								int index = holder.outer.thumbMedias.indexOf(m);
								RecyclerView.LayoutManager lm = holder.recycler.getLayoutManager();
								if (lm instanceof GridLayoutManager) {
									GridLayoutManager glm = (GridLayoutManager)lm;
									int first = glm.findFirstVisibleItemPosition();
									View v1 = holder.recycler.getChildAt(index - first);
									if (v1 != null) {
										TextView tv = (TextView)v1.findViewById(R.id.tv_select);
										tv.setVisibility(View.GONE);
									}
								}

							}
							if (!canSelect) {
								// 如果src列表中有视频是禁止选中
								boolean containVideo = holder.outer.selectedMedias.size() > 0 ? src.isVideo() : false;
								if (!containVideo) {
									for (int i = 0; i < holder.outer.selectedMedias.size(); i++) {
										if (((MediaInfo) holder.outer.selectedMedias.get(i)).isVideo()) {
											containVideo = true;
											break;
										}
									}
								}
								if (containVideo) {
									// 加警告
									ToastUtils.showWarning(holder.outer.activity.getString(R.string.album_only_one_video));
								} else if (holder.outer.selectedMedias.size() >= holder.outer.maxSelectCount) {
									// 加警告
									ToastUtils.showWarning(
											holder.outer.activity.getString(R.string.album_max_pic_num, holder.outer.maxSelectCount));
								} else {
									String path = src.getPath();
									File file = new File(path);
									// A missing or zero-length file is refused with a warning
									// specific to video or picture.
									if (file == null || (!file.exists()) || file.length() <= 0) {
										if (src.isVideo()) {// 视频文件不存在
											ToastUtils.showWarning(holder.outer.activity.getString(R.string.warning_vid_not_found));
										} else {
											ToastUtils
													.showWarning(holder.outer.activity.getString(R.string.warning_pic_not_found));
										}
									} else {
										// The new item gets the next number. For example, with two
										// items selected it gets badge 3.
										int sid = holder.outer.selectedMedias.size() + 1;
										src.setSelectedId(sid);
										holder.outer.selectedMedias.add(src);
										// 改当前view显示
										holder.setBadge(hd.selectBadge, sid, holder.highlightColor);
									}
								}
							}
						}

						// A selectedId of 0 means src ended unselected or was refused, so no
						// preview is shown.
						if (src.getSelectedId() != 0) {
							holder.outer.showPreview(src, true);
						}

						// Update the select text
						holder.outer.selectCountView.setText(String.valueOf(holder.outer.selectedMedias.size()));
					}

				}
			}
		}
	}

}

/*
 * Handles a tap on one album grid cell by toggling that item in the activity's ordered selection
 * list, numbering selected items 1, 2, 3 in tap order and drawing that number on each cell's
 * badge. A video can only be selected alone: tapping a second video while one video is selected
 * swaps them, and mixing a video with anything else shows a warning. Deselecting renumbers the
 * items behind the removed one, and photos are capped at maxPhotoSelectCount. Selection state
 * lives on the activity (selectedMedias, mediaList, gridView, selectCountView) and is shared by
 * every cell's listener.
 */
package com.obvetro.socialgram.ui;

import android.view.View;
import android.widget.TextView;

import com.obvetro.socialgram.R;
import com.obvetro.socialgram.model.MediaInfo;
import com.obvetro.socialgram.widget.ToastUtils;

import java.io.File;

class AlbumItemClickListener implements View.OnClickListener {
    
    private final AlbumActivity.AlbumGridAdapter.GridViewHolder holder;

    final AlbumActivity.AlbumGridAdapter parent;
    
    private final MediaInfo media;
    
    AlbumItemClickListener(final AlbumActivity.AlbumGridAdapter parent, final MediaInfo media,
            final AlbumActivity.AlbumGridAdapter.GridViewHolder holder) {
        this.parent = parent;
        this.media = media;
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        String picPath;
        View convertView = null;
        TextView numberTv = null;

        // Swap case: the tapped video is not selected and exactly one item is. If that item is a
        // photo, control falls through, and the add branch below rejects the video with a warning.
        if (media.isVideo() && parent.activity.selectedMedias.size() == 1
                && !parent.activity.selectedMedias.contains(media)) {

            MediaInfo selectVideo = parent.activity.selectedMedias.get(0);
            if (selectVideo.isVideo()) {
                selectVideo.setSelectedId(0);
                parent.activity.selectedMedias.clear();

                media.setSelectedId(1);
                parent.activity.selectedMedias.add(media);
                parent.setBadgeStyle(holder.selectView, 1, 0xFFF05251);
                holder.selectView.setText(String.valueOf(1));

                // Visible children are indexed from the first visible position, so an item at
                // adapter position 12 with position 9 first on screen is child 3. getChildAt gives
                // null when the cell is scrolled off, and then only the model id is cleared.
                int prePostion = parent.activity.mediaList.indexOf(selectVideo);
                int firstVisiblePosition = parent.activity.gridView.getFirstVisiblePosition();
                convertView = parent.activity.gridView.getChildAt(prePostion - firstVisiblePosition);

                if (convertView != null) {
                    numberTv = (TextView) convertView.findViewById(R.id.tv_select);
                    parent.setCircleBadge(numberTv, 0xFFFCFCFC, 0.8f);
                    numberTv.setText("");
                }

                parent.activity.selectCountView.setText(String.valueOf(parent.activity
                        .selectedMedias.size()));
                return;
            }
        }
        if (parent.activity.selectedMedias.contains(media)) {
            int index = parent.activity.selectedMedias.indexOf(media);
            media.setSelectedId(0);

            // Items after the removed one shift down a slot, so the 0-based index i becomes the
            // new 1-based number. With [A,B,C] numbered 1,2,3, removing A renumbers B to 1 and C
            // to 2 before A leaves the list.
            for (int i = index + 1; i < parent.activity.selectedMedias.size(); i++) {
                MediaInfo info = parent.activity.selectedMedias.get(i);
                int selectedId = i;
                info.setSelectedId(selectedId);

                int prePostion = parent.activity.mediaList.indexOf(info);
                int firstVisiblePosition = parent.activity.gridView.getFirstVisiblePosition();

                convertView = parent.activity.gridView.getChildAt(prePostion - firstVisiblePosition);
                if (convertView != null) {
                    numberTv = (TextView) convertView.findViewById(R.id.tv_select);
                    parent.setBadgeStyle(numberTv, selectedId, 0xFFF05251);
                    numberTv.setText(String.valueOf(selectedId));
                }
            }
            parent.activity.selectedMedias.remove(media);

            parent.setCircleBadge(holder.selectView, 0xFFFCFCFC, 0.8f);
            holder.selectView.setText("");
        } else {
            boolean selectVideo = false;

            // selectVideo becomes true when the list is non-empty and either the tapped item or
            // any selected item is a video.
            if (parent.activity.selectedMedias.size() > 0) {
                if (media.isVideo()) {
                    selectVideo = true;
                } else {
                    for (int i = 0; i < parent.activity.selectedMedias.size(); i++) {
                        MediaInfo info = parent.activity.selectedMedias.get(i);
                        if (info.isVideo()) {
                            selectVideo = true;
                            break;
                        }
                    }
                }
            }
            if (selectVideo) {
                ToastUtils.showWarning(parent.activity.getString(R.string.album_only_one_video));
            } else if (parent.activity.selectedMedias.size() >= parent.activity.maxPhotoSelectCount) {
                String message = parent.activity.getString(R.string.album_max_pic_num,
                        parent.activity.maxPhotoSelectCount);
                ToastUtils.showWarning(message);
            } else {
                picPath = media.getPath();
                File pic = new File(picPath);
                // Only a file that exists and is non-empty can be selected, and its number is the
                // next slot, size + 1.
                if (pic != null && pic.exists() && pic.length() > 0) {
                    int id = parent.activity.selectedMedias.size() + 1;
                    media.setSelectedId(id);

                    parent.activity.selectedMedias.add(media);
                    parent.setBadgeStyle(holder.selectView, id, 0xFFF05251);
                    holder.selectView.setText(String.valueOf(id));
                } else {
                    if (media.isVideo()) {
                        ToastUtils.showWarning(parent.activity
                                .getString(R.string.warning_vid_not_found));
                    } else {
                        ToastUtils.showWarning(parent.activity
                                .getString(R.string.warning_pic_not_found));
                    }

                }
            }
        }
        // Reached after every branch except the swap, which updates the count itself before
        // returning.
        parent.activity.selectCountView.setText(String.valueOf(parent.activity.selectedMedias.size()));
    }
}

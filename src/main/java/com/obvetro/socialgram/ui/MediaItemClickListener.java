/*
 * Checks a tapped album item before adding it to the selection. A missing or zero-length file gets
 * a not-found warning. Otherwise a video's size is probed through NativeUtil and an image's
 * through ImageUtils, and a negative width or height gets a cannot-recognize warning. Each
 * rejection is also reported through AppUtil.trackError. Only an accepted item is added to
 * selectedMedias, followed by a simulated click on the send view.
 */
package com.obvetro.socialgram.ui;

import android.view.View;

import com.obvetro.socialgram.R;
import com.obvetro.socialgram.model.MediaInfo;
import com.obvetro.socialgram.utils.AppUtil;
import com.obvetro.socialgram.utils.NativeUtil;
import com.obvetro.socialgram.widget.ToastUtils;
import com.obvetro.socialgram.utils.ImageUtils;

import java.io.File;

class MediaItemClickListener implements View.OnClickListener {

    final AlbumActivity.AlbumGridAdapter adapter;
    private final MediaInfo mediaInfo;

    MediaItemClickListener(AlbumActivity.AlbumGridAdapter albumGridAdapter, MediaInfo mediaInfo) {
        this.adapter = albumGridAdapter;
        this.mediaInfo = mediaInfo;
    }

    @Override
    public void onClick(View v) {
        boolean canAdd = true;
        String path = this.mediaInfo.getPath();
        File file = new File(path);
        if (file == null || !file.exists() || file.length() <= 0) {
            AppUtil.trackError("pic or vid not exist");
            if (this.mediaInfo.isVideo()) {
                canAdd = false;
                ToastUtils.showWarning(this.adapter.activity.getString(R.string.warning_vid_not_found));
            } else {
                canAdd = false;
                ToastUtils.showWarning(this.adapter.activity.getString(R.string.warning_pic_not_found));
            }
        } else if (this.mediaInfo.isVideo()) {
            NativeUtil nativeUtil = new NativeUtil();
            long id = nativeUtil.createCover();
            nativeUtil.init(id, path);
            int width = nativeUtil.getWidth(id);
            int height = nativeUtil.getHeight(id);
            // cleanup runs right after the two reads and before the size check, so the native
            // handle is released whether the video is accepted or not.
            nativeUtil.cleanup(id);
            if (width < 0 || height < 0) {
                AppUtil.trackError("vid can not recognized");
                canAdd = false;
                ToastUtils.showWarning(this.adapter.activity.getString(R.string.customtoast_vid_cannot_reg));
            }
        } else {
            // The size string is parsed for width and height separately, and a negative value from
            // either parser rejects the image.
            String imageSize = ImageUtils.getImageSizeString(path);
            int width = ImageUtils.parseImageWidth(imageSize);
            int height = ImageUtils.parseImageHeight(imageSize);
            if (width < 0 || height < 0) {
                AppUtil.trackError("pic can not recognized");
                canAdd = false;
                ToastUtils.showWarning(this.adapter.activity.getString(R.string.customtoast_pic_cannot_reg));
            }
        }
        if (canAdd) {
            this.adapter.activity.selectedMedias.add(this.mediaInfo);
            // Adding first means selectedMedias already holds the item when the send view's click
            // handler runs, since performClick calls it at once.
            this.adapter.activity.sendView.performClick();
        }
    }
}

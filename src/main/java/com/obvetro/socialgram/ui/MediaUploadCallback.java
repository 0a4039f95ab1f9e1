/*
 * Receives the result of one media download for the edit-info photo grid, one instance per item
 * index, with results and failedIndexes shared by all instances. Each success moves the file into
 * the media cache under fileKey and records its path, and each failure records the index and shows
 * a warning. When every one of the first six media items has reported, refreshPreview fills the
 * drag square in order.
 */
package com.obvetro.socialgram.ui;

import android.text.TextUtils;

import com.obvetro.socialgram.model.IFMedia;
import com.obvetro.socialgram.utils.AppUtil;
import com.obvetro.socialgram.utils.FileUtil;
import com.obvetro.socialgram.utils.ImageDownloader;
import com.obvetro.socialgram.utils.PrefManager;
import com.obvetro.socialgram.utils.StringUtil;
import com.obvetro.socialgram.widget.DraggableItemView;
import com.obvetro.socialgram.widget.ToastUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;

class MediaUploadCallback implements ImageDownloader.DownloadCallback {
    
    private final int index;
    
    final EditInfoActivity.EditInfoHandler parent;
    
    private final String fileKey;
    
    private final Map results;
    
    private final ArrayList failedIndexes;
    
    private final ArrayList media;
    
    private final EditInfoActivity activity;

    MediaUploadCallback(final EditInfoActivity.EditInfoHandler parent,
            final String fileKey, final Map results, final int index, final ArrayList failedIndexes,
            final ArrayList media, final EditInfoActivity activity) {
        this.parent = parent;
        this.fileKey = fileKey;
        this.results = results;
        this.index = index;
        this.failedIndexes = failedIndexes;
        this.media = media;
        this.activity = activity;
    }

    @Override
    public void onProgress(final long download, final long total, final boolean completed) {
        
    }

    @Override
    public void onSuccess(final String data) {
        File from = new File(data);
        File to = FileUtil.getCacheFile("media", fileKey, String.valueOf(0) + ".tmp",
                true);
        // Renaming is skipped when the file already sits at the cache path.
        if (!from.getAbsolutePath().equals(to.getAbsolutePath())) {
            from.renameTo(to);
        }
        
        AppUtil.createDiskCache().refresh(fileKey);
        results.put(index, data);
        refreshPreview();
    }
    
    public void refreshPreview() {
        // Waits until all of the first min(size, 6) items have reported: with 8 items that is 6
        // reports, and with 3 items it is 3.
        if (results.size() + failedIndexes.size() != Math.min(media.size(), 6)) {
            return;
        }
        int itemIndex = 0;
        IFMedia mediaInfo = null;
        int mediaType = -1;
        DraggableItemView dragItemView = null;
        for (int i = 0; i < Math.min(media.size(), 6); i++) {
            mediaInfo = (IFMedia)media.get(i);
            mediaType = mediaInfo.getMediaType();
            String localPath = (String)results.get(i);
            // Failed items are skipped and itemIndex counts only successes, so the grid stays
            // packed. With 3 items where item 1 failed, item 0 fills slot 0 and item 2 fills slot
            // 1.
            if (!TextUtils.isEmpty(localPath)) {
                dragItemView = activity.dragSquare.getItemViewByStatus(itemIndex);
                // Type 1 is filled as a still image that keeps the slot's existing media URL. Any
                // other type is filled as video, with the downloaded file as its thumbnail and the
                // video URL resolved against the stored userResdomain.
                if (mediaType == 1) {
                    String dragUrl = dragItemView.getMediaUrl();
                    
                    activity.dragSquare.fillItemImage(itemIndex, localPath, dragUrl, "", "", false);
                } else {
                    String dragUrl = StringUtil.resolveUrl(mediaInfo.getVideoUrl(),
                            PrefManager.getInstance().getString("userResdomain"));
                    String dragThumbUrl = dragItemView.getThumbUrl();
                    
                    activity.dragSquare.fillItemImage(itemIndex, "", dragUrl, localPath, dragThumbUrl,
                            true);
                }
                itemIndex++;
            }
        }
    }
    
    @Override
    public void onError(String error) {
        failedIndexes.add(index);
        ToastUtils.showWarning(error);
        refreshPreview();
    }

}

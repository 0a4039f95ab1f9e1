/*
 * A download callback for one video intro cell. On success it finds that cell's intro and resolves
 * its video URL against the stored "userResdomain". It then opens PlayVidActivity with the
 * received string as "vid_thumb" and the resolved URL. Progress and errors are ignored.
 */
package com.obvetro.socialgram.ui;

import android.content.Intent;

import com.obvetro.socialgram.R;
import com.obvetro.socialgram.utils.ImageDownloader;
import com.obvetro.socialgram.utils.PrefManager;
import com.obvetro.socialgram.utils.StringUtil;

class VideoDownloadCallback implements ImageDownloader.DownloadCallback {
    final OtherInfoActivity.InfoAdapter.VideoIntroGridAdapter owner;
    private final int position;

    VideoDownloadCallback(OtherInfoActivity.InfoAdapter.VideoIntroGridAdapter videoIntroGridAdapter, int i) {
        owner = videoIntroGridAdapter;
        position = i;
    }

    @Override
    public void onProgress(long j, long j2, boolean z) {
    }

    @Override
    public void onSuccess(String str) {
        // The intro is looked up by the saved position when the download finishes, so it reflects
        // introList as it stands then.
        String resolveUrl = StringUtil.resolveUrl(owner.findIntroByTag(position, owner.introList).getVideoUrl(), PrefManager.getInstance().getString("userResdomain"));
        Intent intent = new Intent(owner.infoAdapter.activity, PlayVidActivity.class);
        intent.putExtra("vid_thumb", str);
        intent.putExtra("vid_url", resolveUrl);
        owner.infoAdapter.activity.startActivity(intent);
        owner.infoAdapter.activity.overridePendingTransition(R.anim.filter_bottom_in, 0);
    }

    @Override
    public void onError(String str) {
    }
}

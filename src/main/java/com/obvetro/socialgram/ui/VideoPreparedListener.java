/*
 * Starts playback as soon as the player is prepared, then sets the cut range. A valid saved range
 * is restored and the handler is triggered after one second. Otherwise, a video longer than the
 * account's limit has endRatio cut down to the limit and the handler is triggered at once. A saved
 * filter also becomes pendingPath and is applied to the player.
 */
package com.obvetro.socialgram.ui;

import android.media.MediaPlayer;
import android.text.TextUtils;

import com.obvetro.socialgram.model.DatAccount;
import com.obvetro.socialgram.utils.ConnectUtil;
import com.obvetro.socialgram.utils.Logger2;
import com.obvetro.socialgram.widget.media.VideoPlayerGLSurfaceView;
import com.obvetro.socialgram.utils.PrefManager;

class VideoPreparedListener implements VideoPlayerGLSurfaceView.PlayerStartListener {

    final HandleVideoActivity activity;

    VideoPreparedListener(HandleVideoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPrepared(MediaPlayer player) {
        Logger2.info(Logger2.defaultTag, "The video is prepared to play");
        player.start();
        DatAccount loginPerson = ConnectUtil.getInstance().loadAccount();
        int isVip = loginPerson != null ? loginPerson.getIsVip() : 0;
        // The preference value is multiplied by 1,000,000 so it can be compared with getDuration's
        // value. For example, a limit of 15 gives 15,000,000, and a duration of 30,000,000 then
        // gives endRatio 0.5.
        float limit = (isVip == 1 ? PrefManager.getInstance().getInt("maxSecond")
                : PrefManager.getInstance().getInt("postContentLimitNormal")) * 1000000f;
        final int duration = activity.nativeUtil.getDuration(activity.coverHandle);
        final double start = activity.videoHandle.getStartRatio();
        final double end = activity.videoHandle.getEndRatio();
        if (start >= 0 && end > 0 && start < end) {
            activity.startRatio = (float) start;
            activity.endRatio = (float) end;
            // The handler is created lazily, and removing message 0 before sending keeps only one
            // message queued.
            if (activity.handler == null) {
                activity.handler = new HandleVideoActivity.PlaybackHandler(activity);
            }
            activity.handler.removeMessages(0);
            activity.handler.sendEmptyMessageDelayed(0, 1000l);
        } else if (duration > limit) {
            activity.endRatio = limit / duration;
            if (activity.handler == null) {
                activity.handler = new HandleVideoActivity.PlaybackHandler(activity);
            }
            activity.handler.removeMessages(0);
            activity.handler.sendEmptyMessage(0);
        }
        // An empty or null saved filter leaves pendingPath and the player's filter unchanged.
        String filter = activity.videoHandle.getFilter();
        if (!TextUtils.isEmpty(filter)) {
            activity.pendingPath = filter;
            activity.videoPlayer.setFilterWithConfig(filter);
        }
    }

}

/*
 * On the first layout pass after it is registered, decides whether the first visible row of the
 * post detail list should start its video or pause the shared player. It removes itself first,
 * then looks up the view holder for the first child. If that row's image pager is hidden and the
 * item has media, it calls playWithWifi. Otherwise it pauses the GSYVideoManager player if it is
 * playing.
 */
package com.obvetro.socialgram.ui;

import android.view.View;
import android.view.ViewTreeObserver;

import com.obvetro.socialgram.model.IFMedia;
import com.obvetro.socialgram.utils.VersionCompat;
import com.obvetro.socialgram.widget.gsy.GSYVideoManager;

import java.util.List;

import tv.danmaku.ijk.media.player.AbstractMediaPlayer;

class AutoPlayLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final PostDetailActivity.TimelineAdapter holder;

    AutoPlayLayoutListener(PostDetailActivity.TimelineAdapter adapter) {
        this.holder = adapter;
    }

    @Override
    public void onGlobalLayout() {
        // Unregistering before any other work means later layout passes do not start or pause
        // playback again.
        VersionCompat.removeGlobalLayoutListener(holder.activity.recyclerView, this);
        View firstChild = holder.activity.recyclerView.getChildAt(0);
        if (firstChild != null) {
            int position = holder.activity.recyclerView.getChildAdapterPosition(firstChild);
            PostDetailActivity.TimelineAdapter.ItemHolder itemHolder = (PostDetailActivity.TimelineAdapter.ItemHolder) holder.activity.recyclerView
                    .findViewHolderForAdapterPosition(position);
            if (itemHolder != null) {
                if (itemHolder.imageViewPager.getVisibility() == View.GONE) {
                    List<IFMedia> medias = holder.items.get(position).getMedia_list();
                    // Playback is attempted only when the media list is non-null and holds at
                    // least one item.
                    if (medias != null && (medias == null || medias.size() > 0)) {
                        itemHolder.videoPlayer.playWithWifi();
                    }
                } else {
                    AbstractMediaPlayer mp = GSYVideoManager
                            .instance().getMediaPlayer();
                    if (mp != null && mp.isPlaying()) {
                        mp.pause();
                    }
                }
            }
        }
    }
}

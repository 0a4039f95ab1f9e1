/*
 * Runs once, after the post detail list first lays out with an adapter present. It unregisters
 * itself, then inspects the first fully visible item: a video post is autoplayed, and for an image
 * post the shared player is paused. Finally it starts loading details for the adapter's first item
 * and asks the adapter to load the previous pair.
 */
package com.obvetro.socialgram.ui;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewTreeObserver;

import com.obvetro.socialgram.model.DatTimeLine;
import com.obvetro.socialgram.model.IFMedia;
import com.obvetro.socialgram.utils.PrefManager;
import com.obvetro.socialgram.utils.VersionCompat;
import com.obvetro.socialgram.widget.gsy.GSYVideoManager;

import java.util.List;

import tv.danmaku.ijk.media.player.AbstractMediaPlayer;

class PostDetailLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final PostDetailActivity activity;

    PostDetailLayoutListener(PostDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onGlobalLayout() {
        // Layouts that happen before the adapter exists are ignored, and the listener stays
        // registered until one arrives.
        if (activity.adapter != null) {
            // It is removed at once because later layouts would otherwise repeat the autoplay and
            // the detail loading.
            VersionCompat.removeGlobalLayoutListener(activity.recyclerView, this);

            RecyclerView.LayoutManager lm = activity.recyclerView.getLayoutManager();
            if (lm instanceof LinearLayoutManager) {
                int firstItemOnScreen = ((LinearLayoutManager) lm).findFirstCompletelyVisibleItemPosition();
                PostDetailActivity.TimelineAdapter.ItemHolder holder =
                    (PostDetailActivity.TimelineAdapter.ItemHolder) activity.recyclerView.findViewHolderForAdapterPosition(firstItemOnScreen);
                if (holder != null) {
                    // A hidden image pager is handled as a video item; a visible one means images,
                    // so any video playing in the shared player is paused.
                    if (holder.imageViewPager.getVisibility() == View.GONE) {
                        if (activity.displayList.size() > 0) {
                            DatTimeLine line = activity.displayList.get(0);
                            int postType = line.getMediaType();
                            int price = line.getPrice();
                            int payed = line.getPayed();
                            long postOwnerId = line.getMomentUserId();
                            long viewerId = PrefManager.getInstance().getLong("userId");
                            // A paid video (type 2, price above 0, unpaid) from another user is
                            // not played. For example, price 5, payed 0, owner 7 and viewer 9
                            // stays still, while the same post viewed by user 7 plays.
                            if (price > 0 && payed == 0 && postType == 2 && postOwnerId != viewerId) {

                            } else {
                                List<IFMedia> medias = line.getMedia_list();
                                if (medias != null && medias.size() > 0) {
                                    holder.videoPlayer.playWithWifi();
                                }
                            }
                        }
                    } else {
                        AbstractMediaPlayer mediaPlayer = GSYVideoManager.instance().getMediaPlayer();
                        if (mediaPlayer != null) {
                            if (mediaPlayer.isPlaying()) {
                                mediaPlayer.pause();
                            }
                        }
                    }
                }
            }
            activity.executor.execute(activity.new LoadDetailThread(activity.adapter.getItems().get(0), 0));
            activity.adapter.loadPreviousPair();
        }
    }

}

/*
 * Switches the video editor between three tabs and keeps views, playback and the preview handler
 * in step. The new index becomes the activity's editMode. Tab 0 shows the filter list, and tab 1
 * shows the cover picker, extracting frames on its first visit. Tab 2 shows the cut widget and
 * builds its cover strip on first visit. Message 0 is removed and re-sent on tabs 0 and 2, and
 * only removed on tab 1.
 */
package com.obvetro.socialgram.ui;

import android.media.MediaPlayer;
import android.view.View;
import android.widget.ImageView;

import com.obvetro.socialgram.R;
import com.obvetro.socialgram.widget.CustomTabWidget;

class TabChangeListener implements CustomTabWidget.OnTabChangeListener {

    final HandleVideoActivity activity;
    /**
     * position is used only when the cover tab first opens, where it is passed to
     * ExtractFramesTask.
     */
    private final int position;

    TabChangeListener(HandleVideoActivity activity, int position) {
        this.activity = activity;
        this.position = position;
    }

    @Override
    public void onTabReselected(int index) {

    }

    @Override
    public void onTabChanged(int lastIndex, int index) {
        activity.editMode = index;
        switch (index) {
            case 0: {
                activity.filterList.setVisibility(View.VISIBLE);
                activity.coverImage.setVisibility(View.GONE);
                activity.coverContainer.setVisibility(View.GONE);
                activity.cutWidget.setVisibility(View.GONE);
                // With a handler, any queued message 0 is replaced by one sent now and
                // controlPlayback(false, true) is called; without a handler,
                // controlPlayback(false, false) is used instead.
                if (activity.handler != null) {
                    activity.handler.removeMessages(0);
                    activity.handler.sendEmptyMessage(0);
                    activity.controlPlayback(false, true);
                } else {
                    activity.controlPlayback(false, false);
                }
            }
            break;
            case 1:
                activity.filterList.setVisibility(View.GONE);
                // This is the same controlPlayback(true, false) call that starts a cut drag.
                activity.controlPlayback(true, false);
                activity.coverImage.setVisibility(View.VISIBLE);
                activity.coverContainer.setVisibility(View.VISIBLE);
                activity.cutWidget.setVisibility(View.GONE);
                if (activity.handler != null) {
                    activity.handler.removeMessages(0);
                }
                // A null ivHandleNext marks the first visit to the cover tab: the seven cover
                // image views are looked up and frame extraction is queued once on the executor.
                // On later visits, a cut scroll is scheduled only when resultHandled is set and
                // progress is above zero, and the flag is then cleared.
                if (activity.ivHandleNext == null) {
                    activity.ivHandleNext = (ImageView) activity.findViewById(R.id.iv_cover1);
                    activity.ivHandleCut = (ImageView) activity.findViewById(R.id.iv_cover2);
                    activity.ivHandleFilter = (ImageView) activity.findViewById(R.id.iv_cover3);
                    activity.ivHandleCover = (ImageView) activity.findViewById(R.id.iv_cover4);
                    activity.ivHandleClose = (ImageView) activity.findViewById(R.id.iv_cover5);
                    activity.ivPlay = (ImageView) activity.findViewById(R.id.iv_cover6);
                    activity.ivPause = (ImageView) activity.findViewById(R.id.iv_cover7);
                    activity.executor.execute(new ExtractFramesTask(this, position));
                } else if (activity.resultHandled) {
                    if (activity.videoHandle.getProgress() > 0) {
                        activity.scheduleCutScroll();
                    }
                    activity.resultHandled = false;
                }
                break;
            case 2: {
                activity.filterList.setVisibility(View.GONE);
                activity.coverImage.setVisibility(View.GONE);
                activity.coverContainer.setVisibility(View.GONE);
                activity.cutWidget.setVisibility(View.VISIBLE);
                MediaPlayer player = activity.videoPlayer.getPlayer();
                // The cut tab restarts the player whenever it is not already playing.
                if (!player.isPlaying()) {
                    player.start();
                }
                // A null coverList marks the first visit to the cut tab. The handler is created if
                // it is missing, the cover RecyclerView gets a horizontal layout manager and a
                // cover adapter, and a cover scroll is scheduled. Later visits reschedule only
                // when cutHandled is set.
                if (activity.coverList == null) {
                    if (activity.handler == null) {
                        activity.handler = new HandleVideoActivity.PlaybackHandler(activity);
                    }
                    activity.coverList = activity.cutWidget.getRcvCovers();
                    activity.coverList.setHasFixedSize(true);
                    activity.coverList.setLayoutManager(activity.new HorizontalLayoutManager(activity));
                    HandleVideoActivity.CoverAdapter adapter = activity.new CoverAdapter(activity);
                    activity.coverList.setAdapter(adapter);
                    activity.scheduleCoverScroll();
                } else if (activity.cutHandled) {
                    activity.scheduleCoverScroll();
                    activity.cutHandled = false;
                }
                // Any pending message 0 is replaced with one sent immediately.
                activity.handler.removeMessages(0);
                activity.handler.sendEmptyMessage(0);
            }
        }
    }

}

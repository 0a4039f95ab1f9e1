/*
 * Decodes seven frames spread across the cover video and posts each to the UI thread as soon as it
 * is ready. NotifyFramesDoneRunnable is posted last, so it runs after every SetFrameRunnable.
 * Decoding holds the shared "getFrameAt" lock, and size and rotation are read once before the
 * loop.
 */
package com.obvetro.socialgram.ui;

import android.graphics.Bitmap;

import com.obvetro.socialgram.utils.DisplayUtils;
import com.obvetro.socialgram.utils.ImageUtils;

/**
 * 抽取视频帧
 *
 */
class ExtractFramesTask implements Runnable {

    final TabChangeListener owner;
    private final int index;

    ExtractFramesTask(TabChangeListener owner, int index) {
        this.owner = owner;
        this.index = index;
    }

    @Override
    public void run() {

        synchronized ("getFrameAt") {
            int totalFrames = owner.activity.nativeUtil.getTotalFrames(owner.activity.coverHandle);
            int width = owner.activity.nativeUtil.getWidth(owner.activity.coverHandle);
            int height = owner.activity.nativeUtil.getHeight(owner.activity.coverHandle);
            int rotate = owner.activity.nativeUtil.getRotate(owner.activity.coverHandle);

            // Frames are taken at i/6 of totalFrames, so the first is frame 0 and the last is
            // totalFrames itself. With 600 frames they are 0, 100, and so on up to 600.
            for (int i = 0; i < 7; i++) {

                int mThumbWidth = DisplayUtils.getScreenWidth() / 6;
                int imageScale = (int) ImageUtils.computeScaleFactor(mThumbWidth, index, width, height);
                int mThumbHeight = (int) ((float) height / imageScale);
                mThumbWidth = (int) ((float) width / imageScale);

                Bitmap bitmap = Bitmap.createBitmap(mThumbWidth, mThumbHeight,
                        Bitmap.Config.ARGB_8888);

                int tryCount = 5;
                int frameIndex = (int) (totalFrames / 6.0f * i);
                int r = -1;
                // A -1 result is retried up to five times, five frames earlier each time; from
                // frame 600 that is 600, 595, 590, 585 and 580. The retries stop once the index
                // goes below zero.
                while (r == -1 && tryCount > 0 && frameIndex >= 0) {
                    r = owner.activity.nativeUtil.drawFrameAt(owner.activity.coverHandle, bitmap,
                            frameIndex, imageScale);
                    --tryCount;
                    frameIndex -= 5;
                }

                Bitmap rotatedBitmap;
                if (rotate != 0) {
                    rotatedBitmap = ImageUtils.rotateBitmap(bitmap, rotate);
                } else {
                    rotatedBitmap = bitmap;
                }
                // i decides which activity view receives the frame in SetFrameRunnable.
                owner.activity.runOnUiThread(new SetFrameRunnable(this, i, rotatedBitmap));
            }

            owner.activity.runOnUiThread(new NotifyFramesDoneRunnable(this));
        }
    }


}

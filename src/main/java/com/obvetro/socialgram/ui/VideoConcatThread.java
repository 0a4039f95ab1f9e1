/*
 * Runs after recording stops, off the UI thread. It writes a list file naming each recorded
 * segment, runs ffmpeg through NativeUtil to copy them into one new time-named mp4, then empties
 * the list directory. It reports the result to CameraActivity's handler.
 */
package com.obvetro.socialgram.ui;

import android.os.Message;

import com.obvetro.socialgram.R;
import com.obvetro.socialgram.utils.FileUtil;
import com.obvetro.socialgram.utils.NativeUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Locale;

/**
 * Joins recordedSegments into one mp4 with ffmpeg's concat list. It reports to the handler: what 1
 * carries the video path, and what 2 a message when no external file is available or the list cannot be written.
 */
class VideoConcatThread extends Thread {
    final RecordProgressListener listener;

    VideoConcatThread(RecordProgressListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        // A single message is obtained up front and filled in by whichever branch finishes.
        Message message = listener.activity.handler.obtainMessage();
        //拼接视频
        final File videoFile = FileUtil.getExternalFile("video", String.valueOf(System.currentTimeMillis()), "mp4", false);
        final File combineFile = FileUtil.getExternalFile(FileUtil.VIDEO_COMBINE_DIR, "combine", "txt", false);
        FileOutputStream fos = null;
        if (videoFile != null) {
            try {
                // Any list left from an earlier run is deleted before the new one is written.
                combineFile.delete();
                fos = new FileOutputStream(combineFile);
                for (int i = 0; i < listener.activity.recordedSegments.size(); i++) {
                    // With segments a.mp4 and b.mp4, the list holds the lines file 'a.mp4' and
                    // file 'b.mp4'.
                    fos.write(("file '" + listener.activity.recordedSegments.get(i) + "'\n").getBytes());
                }
                // The command is split on single spaces into arguments, so the list and video
                // paths must contain no spaces to stay single arguments. -c copy joins the streams
                // without re-encoding.
                String cmd = String.format(Locale.ENGLISH, "ffmpeg -f concat -i %s -c copy %s", combineFile.getAbsolutePath(), videoFile.getAbsolutePath());
                String[] cmds = cmd.split(" ");
                NativeUtil.ffmpegcmd(cmds.length, cmds);
                // Every file in the combine directory is deleted afterwards, including the list
                // just written.
                File combineDir = FileUtil.getExternalDir(FileUtil.VIDEO_COMBINE_DIR);
                if (combineDir != null && combineDir.isDirectory()) {
                    File[] files = combineDir.listFiles();
                    for (int i = 0; i < files.length; i++) {
                        if (files[i] != null) {
                            files[i].delete();
                        }
                    }
                }
                // Cleared only after the join. On IOException the segments stay and what 2 is
                // sent.
                listener.activity.recordedSegments.clear();
                message.what = 1;
                message.obj = videoFile.getAbsolutePath();
                listener.activity.handler.sendMessage(message);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                sendWriteError(message);
            } catch (IOException e) {
                e.printStackTrace();
                sendWriteError(message);
            } finally {
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        } else {
            message.what = 2;
            message.obj = listener.activity.getString(R.string.customtoast_sd_unmoun);
            listener.activity.handler.sendMessage(message);
        }
    }

    /**
     * Reports failure as what 2 with the same storage-unavailable text used when no video file
     * could be created.
     */
    private void sendWriteError(Message message) {
        message.what = 2;
        message.obj = listener.activity.getString(R.string.customtoast_sd_unmoun);
        listener.activity.handler.sendMessage(message);
    }
}

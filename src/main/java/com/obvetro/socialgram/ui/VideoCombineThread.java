/*
 * Joins the recorded segment files into one MP4 on a background thread. It writes a concat list
 * file, runs an ffmpeg concat command with stream copy through NativeUtil, empties the combine
 * directory and clears the segment list. The output path goes to the fragment's handler with
 * what=1. An I/O error, or no output file being available, is sent with what=2 and a message.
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

class VideoCombineThread extends Thread {
    final RecordProgressListener3 listener;

    VideoCombineThread(RecordProgressListener3 progressListener) {
        this.listener = progressListener;
    }

    @Override
    public void run() {
        Message msg = this.listener.fragment.handler.obtainMessage();
        // The name is the current time in milliseconds, so each join writes a new file.
        File video = FileUtil.getExternalFile("video", String.valueOf(System.currentTimeMillis()), "mp4", false);
        File combine = FileUtil.getExternalFile(FileUtil.VIDEO_COMBINE_DIR, "combine", "txt", false);
        if (video != null) {
            FileOutputStream fos = null;
            try {
                // Any list left from an earlier join is deleted before it is rewritten.
                combine.delete();
                fos = new FileOutputStream(combine);
                // list of recorded segments for the ffmpeg concat demuxer
                for (int i = 0; i < this.listener.fragment.videoPaths.size(); i++) {
                    // Each segment becomes one line in concat list form, for example file
                    // '/path/seg.mp4'.
                    fos.write(("file '" + (String) this.listener.fragment.videoPaths.get(i) + "'\n").getBytes());
                }
                String cmd = String.format(Locale.ENGLISH, "ffmpeg -f concat -i %s -c copy %s", new Object[]{combine.getAbsolutePath(), video.getAbsolutePath()});
                // The command is split on spaces into an argument array, which the native call
                // takes together with its count.
                String[] cmds = cmd.split(" ");
                NativeUtil.ffmpegcmd(cmds.length, cmds);
                // After ffmpeg returns, the whole combine directory is emptied, which removes the
                // list file just written.
                File vpath = FileUtil.getExternalDir(FileUtil.VIDEO_COMBINE_DIR);
                int j;
                if (vpath != null && vpath.isDirectory()) {
                    File[] flist = vpath.listFiles();
                    for (j = 0; j < flist.length; j++) {
                        if (flist[j] != null) {
                            flist[j].delete();
                        }
                    }
                }
                // The segment list is cleared only on this path; on an I/O error it is kept.
                this.listener.fragment.videoPaths.clear();
                msg.what = 1;
                msg.obj = video.getAbsolutePath();
                this.listener.fragment.handler.sendMessage(msg);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                msg.what = 2;
                msg.obj = e.toString();
                this.listener.fragment.handler.sendMessage(msg);
            } catch (IOException e) {
                e.printStackTrace();
                msg.what = 2;
                msg.obj = e.toString();
                this.listener.fragment.handler.sendMessage(msg);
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
            // A null output file is reported with the storage-unavailable message, and no list or
            // ffmpeg call is made.
            msg.what = 2;
            msg.obj = this.listener.fragment.getString(R.string.customtoast_sd_unmoun);
            this.listener.fragment.handler.sendMessage(msg);
        }
    }
}

/*
 * Lazily created singleton that records microphone audio to an AMR-NB file in the cache "media"
 * folder, named by the current time in milliseconds. startRecording builds a new MediaRecorder,
 * sets the recording flag that getAmplitude reads, and notifies the single registered start
 * listener. stopRecording releases the recorder but keeps the path, while discardRecording and
 * deleteOutputFile delete the file and clear the path. Callers read the file location through
 * getOutputPath after stopping.
 */
package com.obvetro.socialgram.widget.audio;

import android.media.MediaRecorder;

import com.obvetro.socialgram.utils.FileUtil;

import java.io.File;

public class AudioRecorder {

    private MediaRecorder mediaRecorder;

    private String outputPath;

    private boolean recording;

    private static AudioRecorder instance;

    /**
     * Only one listener is held; setListener replaces whatever was set before, so the most
     * recently registered button receives start notifications.
     */
    public OnRecordStartListener listener;

    private AudioRecorder() {
    }

    /**
     * Creates the shared instance on the first call and returns the same one afterwards.
     */
    public static AudioRecorder getInstance() {
        if (instance == null) {
            synchronized (AudioRecorder.class) {
                if (instance == null) {
                    instance = new AudioRecorder();
                }
            }
        }
        return instance;
    }

    public interface OnRecordStartListener {
        void onStart();
    }

    public void setListener(OnRecordStartListener listener) {
        this.listener = listener;
    }

    public void startRecording() {
        try {
            // Cleared first so that, if setup fails, getAmplitude keeps returning the lowest
            // level.
            recording = false;
            File file = FileUtil.getCacheFile("media", String.valueOf(System.currentTimeMillis()), "amr", false);
            // The path is stored before the recorder is configured, so it stays set even if
            // prepare or start throws.
            outputPath = file.getAbsolutePath();

            mediaRecorder = new MediaRecorder();
            mediaRecorder.setOutputFile(file.getAbsolutePath());
            // MediaRecorder needs the audio source before the output format, and the format before
            // the encoder and prepare.
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);

            mediaRecorder.prepare();
            mediaRecorder.start();

            recording = true;
            // The listener runs on the calling thread; the button listeners only post a message to
            // their handler.
            if (listener != null) {
                listener.onStart();
            }
        } catch (Exception e) {
            e.printStackTrace();
            // The half-built recorder is released and nulled, so a later stopRecording does
            // nothing.
            if (mediaRecorder != null) {
                mediaRecorder.release();
                mediaRecorder = null;
            }
        }
    }

    public int getAmplitude(int level) {
        if (recording) {
            try {
                // Scales getMaxAmplitude, which runs from 0 to 32767, into 1..level with integer
                // maths. With level 7 and amplitude 16384: 7*16384/32768 = 3, plus 1 gives 4.
                // Amplitude 32767 gives 6+1 = 7, and silence gives 1.
                return level * mediaRecorder.getMaxAmplitude() / 32768 + 1;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Also returned when not recording or when the amplitude call throws.
        return 1;
    }

    public void stopRecording() {
        if (mediaRecorder != null) {
            try {
                // stop can throw a RuntimeException when no audio has been captured yet; it is
                // logged rather than passed to the caller.
                mediaRecorder.stop();
                mediaRecorder.reset();
            } catch (RuntimeException e) {
                e.printStackTrace();
            } finally {
                // Released and nulled whether or not stop succeeds.
                mediaRecorder.release();
                mediaRecorder = null;
            }
        }
    }

    public void discardRecording() {
        // Stops first so the recorder is no longer writing to the file when it is deleted.
        stopRecording();
        if (outputPath != null) {
            new File(outputPath).delete();
            outputPath = null;
        }
    }

    /**
     * Like discardRecording but leaves any active recorder alone; RecordButton calls it to drop
     * the previous clip before starting a new one.
     */
    public void deleteOutputFile() {
        if (outputPath != null) {
            new File(outputPath).delete();
            outputPath = null;
        }
    }

    public String getOutputPath() {
        return outputPath;
    }
}

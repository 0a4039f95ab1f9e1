/*
 * Press-and-hold voice button. A long click starts the shared AudioRecorder, whose start callback
 * posts RECORD_START to RecordHandler. The handler shows the dialog, sets recording and runs
 * RecordTimerTask on a new thread. That thread adds 0.1 s to recordSeconds every 100 ms and posts
 * amplitude, countdown and finish messages back. Touch moves switch between normal, recording,
 * want-to-cancel and countdown states. Lifting the finger keeps, discards or rejects the clip by
 * state and length, then reset clears everything.
 */
package com.obvetro.socialgram.widget.audio;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Button;

import com.obvetro.socialgram.R;

/**
 * 录音按钮
 */
public class AudioRecorderButton extends Button {

    /**
     * Current UI state; updateState skips redrawing when it does not change, except for the
     * countdown.
     */
    private int state = STATE_NORMAL;

    private static final int STATE_NORMAL = 1;
    private static final int STATE_RECORDING = 2;
    private static final int STATE_WANT_TO_CANCEL = 3;
    /**
     * Package-visible so RecordHandler can request a countdown refresh.
     */
    static final int STATE_COUNT_DOWN = 4;

    /**
     * Message codes handled by RecordHandler; RECORD_START has the same value, 0x110, that
     * RecordButton uses for its own start message.
     */
    static final int RECORD_START = 0x110;
    static final int AMPLITUDE = 0x111;
    static final int HIDE_TOO_SHORT = 0x112;
    static final int COUNT_DOWN = 0x113;
    static final int FINISH_RECORDING = 0x114;


    /**
     * RecordTimerTask sends FINISH_RECORDING once recordSeconds reaches this.
     */
    int maxSeconds = 30;

    /**
     * From this many seconds on, the dialog shows the seconds left instead of the plain recording
     * hint.
     */
    int minSeconds = 10;

    DialogManager dialogManager;

    AudioRecorder recorder;

    /**
     * Elapsed time, written by the timer thread in 0.1 s steps and read on the main thread.
     */
    float recordSeconds;

    /**
     * Set true by RecordHandler only once the recorder has actually started; the timer loop runs
     * while it stays true.
     */
    boolean recording = false;

    /**
     * Set by the long-click listener; the release handling uses it to tell a plain tap, which
     * never started recording, from a hold.
     */
    boolean longClicked;

    Runnable timerTask = new RecordTimerTask(this);

    Handler handler = new RecordHandler(this);

    public interface OnRecordFinishListener {
        void onRecordFinished(float durationS, String path);
    }

    OnRecordFinishListener finishCallBack;

    public void setFinishRecorderCallBack(OnRecordFinishListener listener) {
        finishCallBack = listener;
    }

    public AudioRecorderButton(Context context) {
        this(context, null);
    }

    public AudioRecorderButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        dialogManager = new DialogManager(context);
        recorder = AudioRecorder.getInstance();

        // The recorder is a singleton with one listener, so this replaces any listener set
        // earlier.
        recorder.setListener(new ButtonStartListener(this));

        setOnLongClickListener(new LongClickListener(this));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        int x = (int) event.getX();
        int y = (int) event.getY();

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // Only the look changes at this point; the dialog is not updated because recording
                // is still false until the recorder reports its start.
                updateState(STATE_RECORDING);
                break;
            case MotionEvent.ACTION_MOVE:
                if (!recording) {
                    // Until recording has started, moves go to the base Button so long-press
                    // detection keeps working.
                    return super.onTouchEvent(event);
                }
                if (isOutOfBounds(x, y)) {
                    updateState(STATE_WANT_TO_CANCEL);
                } else {
                    // Below minSeconds the plain recording state is kept. After that, each move
                    // asks for a countdown refresh.
                    if (recordSeconds < minSeconds) {
                        updateState(STATE_RECORDING);
                    } else {
                        setText(R.string.widget_recbtn_recording);
                        updateState(STATE_COUNT_DOWN);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:

                // Released before the long click fired, so nothing was recorded; only state is
                // cleared and base click handling runs.
                if (!longClicked) {
                    reset();
                    return super.onTouchEvent(event);
                }

                // A hold shorter than 0.6 s, or one where the recorder never started, shows a "too
                // short" notice that is hidden after one second, and the file is deleted.
                if (!recording || recordSeconds < 0.6f) {
                    dialogManager.showTooShort();
                    recorder.discardRecording();
                    handler.sendEmptyMessageDelayed(HIDE_TOO_SHORT, 1000);
                } else if (state == STATE_RECORDING || state == STATE_COUNT_DOWN) {
                    dialogManager.dismiss();
                    recorder.stopRecording();
                    if (finishCallBack != null) {
                        finishCallBack.onRecordFinished(recordSeconds, recorder.getOutputPath());
                    }
                } else if (state == STATE_WANT_TO_CANCEL) {
                    dialogManager.dismiss();
                    recorder.discardRecording();
                }
                // reset sets recording false, which also ends the timer thread's loop.
                reset();
                break;
            case MotionEvent.ACTION_CANCEL:
                // Only a long click can have started the recorder, so only then is there a file to
                // discard.
                if (longClicked) {
                    dialogManager.dismiss();
                    recorder.discardRecording();
                }
                reset();
                break;
        }
        return super.onTouchEvent(event);
    }


    final void reset() {
        recording = false;
        recordSeconds = 0;
        longClicked = false;
        updateState(STATE_NORMAL);
    }

    private boolean isOutOfBounds(int x, int y) {
        // Allows 50 pixels of slack above and below the button before a drag counts as cancel;
        // horizontally the button's own edges are used.
        return x < 0 || x > getWidth() || y < -50 || y > getHeight() + 50;
    }

    final void updateState(int state) {
        // COUNT_DOWN passes even when unchanged, so the seconds shown refresh on every
        // whole-second tick.
        if (this.state != state || state == STATE_COUNT_DOWN) {
            this.state = state;
            switch (state) {
                case STATE_NORMAL:
                    setBackgroundResource(R.drawable.btn_recorder_normal);
                    setText(R.string.widget_recbtn_normal);
                    break;
                case STATE_RECORDING:
                    setBackgroundResource(R.drawable.btn_recorder_recording);
                    setText(R.string.widget_recbtn_recording);
                    if (recording) {
                        dialogManager.showRecording();
                    }
                    break;
                case STATE_COUNT_DOWN:
                    // Whole seconds left, e.g. 12.4 s elapsed with maxSeconds 30 shows 30 - 12 =
                    // 18.
                    int seconds = maxSeconds - (int) recordSeconds;
                    dialogManager.updateCountdown(seconds);
                    break;
                case STATE_WANT_TO_CANCEL:
                    setBackgroundResource(R.drawable.btn_recorder_recording);
                    dialogManager.showWantToCancel();
                    setText(R.string.widget_recdialog_releasecancel);
                    break;
            }
        }
    }
}

/*
 * Runs on the main thread for each 0.1 s step of PressTimerTask. Once pressSeconds reaches
 * maxSeconds it finishes the recording; otherwise, while still pressed, it reports the elapsed
 * seconds through the button's callback.
 */
package com.obvetro.socialgram.widget.audio;

class PressTick implements Runnable {

    final PressTimerTask parentTask;

    PressTick(PressTimerTask parentTask) {
        this.parentTask = parentTask;
    }

    @Override
    public void run() {
        if (parentTask.button.pressSeconds >= parentTask.button.maxSeconds) {
            parentTask.button.finishRecording();
        } else if (parentTask.button.callBack != null && parentTask.button.pressed) {
            parentTask.button.callBack.onTick(parentTask.button.pressSeconds);
        }
    }
}

/*
 * Background timer for RecordButton: while pressed, it sleeps 100 ms, adds 0.1 to pressSeconds and
 * posts a PressTick. The limit check and UI updates then happen on the main thread.
 */
package com.obvetro.socialgram.widget.audio;

import com.obvetro.socialgram.utils.MainThreadRunner;

class PressTimerTask implements Runnable {

    final RecordButton button;

    PressTimerTask(RecordButton button) {
        this.button = button;
    }

    @Override
    public void run() {
        while (button.pressed) {
            try {
                Thread.sleep(100);
                button.pressSeconds += 0.1f;
                // The press can end during the sleep; checking again avoids posting a tick after
                // release.
                if (button.pressed) {
                    MainThreadRunner.getInstance().runOnMainThread(new PressTick(this));
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

}

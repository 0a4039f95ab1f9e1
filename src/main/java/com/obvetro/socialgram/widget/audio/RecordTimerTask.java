/*
 * Background timer for AudioRecorderButton. While recording is true, it sleeps 100 ms, adds 0.1 s
 * to recordSeconds and posts AMPLITUDE, or FINISH_RECORDING once maxSeconds is reached. From
 * minSeconds on, it also posts COUNT_DOWN at each whole second.
 */
package com.obvetro.socialgram.widget.audio;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

class RecordTimerTask implements Runnable {

    final AudioRecorderButton button;

    RecordTimerTask(AudioRecorderButton button) {
        this.button = button;
    }

    @Override
    public void run() {
        while (button.recording) {
            try {
                Thread.sleep(100);
                button.recordSeconds += 0.1f;
                if (button.recordSeconds >= button.minSeconds) {
                    // fixed '.' separator so Float.parseFloat can read the result in any locale
                    DecimalFormat format = new DecimalFormat("0.0", DecimalFormatSymbols.getInstance(Locale.US));
                    // Repeated 0.1 additions rarely land on an exact whole number, so the sum is
                    // rounded to one decimal first. A sum just above 10 formats as 10.0 and then
                    // equals its int part, 10.
                    float decimal = Float.parseFloat(format.format(button.recordSeconds));
                    // hasMessages keeps a second COUNT_DOWN from being queued while one is still
                    // pending.
                    if (decimal - (int) button.recordSeconds == 0 && !button.handler.hasMessages(AudioRecorderButton.COUNT_DOWN)) {
                        button.handler.sendEmptyMessage(AudioRecorderButton.COUNT_DOWN);
                    }
                }
                // Keeps posting FINISH_RECORDING every 100 ms until the handler's reset clears
                // recording.
                if (button.recordSeconds >= button.maxSeconds) {
                    button.handler.sendEmptyMessage(AudioRecorderButton.FINISH_RECORDING);
                } else {
                    button.handler.sendEmptyMessage(AudioRecorderButton.AMPLITUDE);
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }
}

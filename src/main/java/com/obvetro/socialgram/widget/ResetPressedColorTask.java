package com.obvetro.socialgram.widget;

/**
 * Restores the bar's pressed text color, using matchedIndex unless it is -1, in which case
 * currentIndex is used.
 */
class ResetPressedColorTask implements Runnable {
    final QuickAlphabeticBar bar;

    ResetPressedColorTask(QuickAlphabeticBar bar) {
        this.bar = bar;
    }

    @Override
    public void run() {
        bar.setPressedTextColor(bar.matchedIndex == -1 ? bar.currentIndex : bar.matchedIndex);
    }
}

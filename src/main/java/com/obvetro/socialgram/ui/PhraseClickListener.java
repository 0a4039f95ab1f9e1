/*
 * Toggles a quick phrase. Clicking an unselected phrase puts its text in the input box with the
 * cursor at the end, and clicking the selected one clears both the input and the selection.
 */
package com.obvetro.socialgram.ui;

import android.view.View;

class PhraseClickListener implements View.OnClickListener {
  final ChatDetailActivity.SpeakAdapter owner;

  private final int phraseIndex;

  PhraseClickListener(ChatDetailActivity.SpeakAdapter owner, int phraseIndex) {
    this.owner = owner;
    this.phraseIndex = phraseIndex;
  }

  @Override
  public void onClick(View v) {
    if (owner.selectedIndex != phraseIndex) {
      owner.selectedIndex = phraseIndex;
      String quickSay = owner.words.get(phraseIndex);
      owner.activity.inputEdit.setText(quickSay);
      owner.activity.inputEdit.setSelection(quickSay.length());
      // notifyDataSetChanged asks every row to rebind so it can redraw against the new
      // selectedIndex.
      owner.notifyDataSetChanged();
    } else {
      owner.selectedIndex = -1;
      owner.activity.inputEdit.setText("");
      owner.notifyDataSetChanged();
    }
  }

}

/*
 * Records the tapped option's index as the current question's answer and rebinds the answer view.
 * It then advances to the next question unless this is the last one.
 */
package com.obvetro.socialgram.ui;

import android.view.View;

import com.obvetro.socialgram.model.DatOption;

import java.util.ArrayList;

class NatureTestOptionClickListener implements View.OnClickListener{
	final NatureTestActivity.AnswerAdapter owner;
	
	NatureTestOptionClickListener(NatureTestActivity.AnswerAdapter owner) {
		this.owner = owner;
	}
	
	@Override
	public void onClick(View v) {
		int position = owner.activity.recyclerView.getChildAdapterPosition(v);
		ArrayList<DatOption> options = owner.currentAnswer.getOptions();
		// Bounds guard: an unbound view (negative position) or a position past the options list
		// records nothing.
		if (options != null && position < options.size() && position >= 0) {
			DatOption option = options.get(position);
			String index = option.getIndex();
			owner.currentAnswer.setAnswer(index);
			owner.bindCurrentAnswer();
		}
		// Example: with 10 answers, index 9 is the last, and 9 < 9 fails, so the final question
		// does not advance by itself.
		if(owner.activity.currentIndex < owner.activity.answers.size() - 1){
			owner.activity.nextButton.performClick();
		}
	}
	
}

/*
 * Opens AnswerQuesActivity for the tapped question, passing its text as ques. It starts the screen
 * for a result with request code 0, so the answer comes back to SelectQuesActivity.
 */
package com.obvetro.socialgram.ui;

import android.content.Intent;
import android.view.View;

import com.obvetro.socialgram.R;

class QuestionClickListener implements View.OnClickListener {
    final SelectQuesActivity.QuesAdapter holder;

    QuestionClickListener(SelectQuesActivity.QuesAdapter holder) {
        this.holder = holder;
    }

    public void onClick(View v) {
        // Here v is the row itself, so its adapter position indexes questions directly with no
        // offset.
        int pos = this.holder.activity.recyclerView.getChildAdapterPosition(v);
        String ques = (String) this.holder.questions.get(pos);
        Intent intentShare = new Intent(this.holder.activity, AnswerQuesActivity.class);
        intentShare.putExtra("ques", ques);
        this.holder.activity.startActivityForResult(intentShare, 0);
        this.holder.activity.overridePendingTransition(R.anim.filter_bottom_in, R.anim.filter_bottom_out);
    }

}

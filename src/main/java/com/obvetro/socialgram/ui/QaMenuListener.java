/*
 * Carries out the edit or delete choice for one Q&A row, taking its position from the tapped view.
 * Edit opens AnswerQuesActivity with the question, answer and position under request code 6, while
 * delete updates the list, the adapter and the menu's stored value.
 */
package com.obvetro.socialgram.ui;

import android.content.Intent;
import android.view.View;

import com.obvetro.socialgram.R;
import com.obvetro.socialgram.model.IFVideoIntro;
import com.obvetro.socialgram.utils.StringUtil;
import com.obvetro.socialgram.widget.MiddleMenuDialog;

class QaMenuListener implements MiddleMenuDialog.MenuItemCallback {
    
    private final View v;
    
    final QaItemClickListener parent;
    
    QaMenuListener(final QaItemClickListener parent, final View v) {
        this.parent = parent;
        this.v = v;
    }

    @Override
    public void onItemSelected(final int id) {
        Intent intent = null;
        String answer = "";
        String ques = "";
        int pos = -1;
        String qastrs = "";

        // Ids other than these two cases do nothing.
        switch (id) {
        case R.string.editinfo_q_and_a_edit:
            // The value from getChildAdapterPosition(v) indexes qaList for both the question and the answer.
            pos = parent.parent.recyclerView.getChildAdapterPosition(v);
            answer = parent.parent.qaList.get(pos).getValue();
            ques = parent.parent.qaList.get(pos).getKey();
            intent = new Intent(parent.parent.menuAdapter.activity, AnswerQuesActivity.class);
            intent.putExtra("ques", ques);
            intent.putExtra("answer", answer);
            intent.putExtra("pos", pos);
            parent.parent.menuAdapter.activity.startActivityForResult(intent, 6);
            parent.parent.menuAdapter.activity.overridePendingTransition(R.anim.filter_bottom_in, 0);

            break;

        case R.string.editinfo_q_and_a_delete:
            pos = parent.parent.recyclerView.getChildAdapterPosition(v);

            parent.parent.qaList.remove(pos);

            // The adapter is refreshed before the stored text is rebuilt from the entries that
            // remain.
            parent.parent.menuAdapter.qaAdapter.refresh();

            // With no questions left, qastrs stays empty, so the menu's Q&A entry is stored as an
            // empty string instead of a joined value.
            if (parent.parent.qaList != null && parent.parent.qaList.size() > 0) {
                qastrs = StringUtil.joinWithSeparator(IFVideoIntro.toQAStrArray(parent.parent.qaList));
            }

            parent.parent.menuAdapter.info.put(R.string.editinfo_menu_q_and_a, qastrs);

            break;
        }
    }
    
}

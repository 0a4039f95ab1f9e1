/*
 * Opens an edit/delete menu for a tapped Q&A row. The menu's item ids are the string resource ids
 * themselves, which QaMenuListener switches on, and the tapped view is passed along so the
 * listener can find the row's list position.
 */
package com.obvetro.socialgram.ui;

import android.view.View;

import com.obvetro.socialgram.R;
import com.obvetro.socialgram.widget.MiddleMenuDialog;

import java.util.ArrayList;
import java.util.List;

class QaItemClickListener implements View.OnClickListener {
    
    final EditInfoActivity.MenuAdapter.QaAdapter parent;
    
    QaItemClickListener(final EditInfoActivity.MenuAdapter.QaAdapter parent) {
        this.parent = parent;
    }

    @Override
    public void onClick(final View v) {
        List<Integer> sexList = new ArrayList<Integer>();
        sexList.add(R.string.editinfo_q_and_a_edit);
        sexList.add(R.string.editinfo_q_and_a_delete);
        MiddleMenuDialog picker = new MiddleMenuDialog(sexList, parent.menuAdapter.activity);
        picker.show();
        picker.setCallback(new QaMenuListener(this, v));
    }
    
}

/*
 * Opens SelectQuesActivity under request code 4 and passes the Q&A adapter's current list as the
 * "QA" extra, so the picker starts from the list as it stands now.
 */
package com.obvetro.socialgram.ui;

import android.content.Intent;
import android.view.View;

import com.obvetro.socialgram.R;
import com.obvetro.socialgram.model.DatQA;

import java.util.ArrayList;

class QaSelectClickListener implements View.OnClickListener {

    final EditInfoActivity.MenuAdapter parent;
    
    QaSelectClickListener(final EditInfoActivity.MenuAdapter parent) {
        this.parent = parent;
    }

    @Override
    public void onClick(View v) {
        ArrayList<DatQA> qalist = parent.qaAdapter.getQaList();
        Intent selectIntent = new Intent(parent.activity, SelectQuesActivity.class);
        selectIntent.putExtra("QA", qalist);
        parent.activity.startActivityForResult(selectIntent, 4);
        parent.activity.overridePendingTransition(R.anim.filter_bottom_in, 0);
        
    }
}

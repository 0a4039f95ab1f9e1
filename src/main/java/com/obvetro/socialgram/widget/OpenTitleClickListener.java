/*
 * On a tap, opens the title screen with the title and level given at construction, and slides it
 * up from the bottom.
 */
package com.obvetro.socialgram.widget;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;

import com.obvetro.socialgram.R;
import com.obvetro.socialgram.ui.TitleRegularActivity;
import com.obvetro.socialgram.utils.PrefManager;

class OpenTitleClickListener implements View.OnClickListener {
    final CardItemView cardView;
    private final String title;
    private final String level;
    private final Fragment fragment;

    OpenTitleClickListener(CardItemView cardView,
                           String title, String level, Fragment fragment) {
        this.cardView = cardView;
        this.title = title;
        this.level = level;
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        Intent i = new Intent(cardView.context, TitleRegularActivity.class);
        i.putExtra("title", title);
        i.putExtra("level", level);
        // The card user's sex is added only when the card shows someone other than the logged-in
        // user, so on one's own card the extra is left out.
        if (PrefManager.getInstance().getLong("userId") != cardView.nearBy.getUserId()) {
            i.putExtra("sex", cardView.nearBy.getSex());
        }
        fragment.startActivity(i);
        fragment.getActivity().overridePendingTransition(R.anim.filter_bottom_in, 0);
    }
}

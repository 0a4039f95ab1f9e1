/*
 * Routes a click on one row of the personal page's menu to its screen, choosing by the row's
 * string resource id given at construction. Most rows open an activity with a bottom slide-in. The
 * red-packet row instead uses the loaded account to decide between opening the invite screen,
 * starting a balance load on the fragment's executor, or first showing the open-packet dialog. Ids
 * matching no case do nothing.
 */
package com.obvetro.socialgram.ui;

import android.content.Intent;
import android.view.View;

import com.obvetro.socialgram.R;
import com.obvetro.socialgram.widget.OpenPKTDialog;

class PersonalMenuClickListener implements View.OnClickListener {
    final PersonalFragment.PersonalAdapter holder;
    /**
     * The row's label string resource id; it is the switch key that tells each row's listener its
     * target.
     */
    private final int menuId;

    PersonalMenuClickListener(PersonalFragment.PersonalAdapter holder, int menuId) {
        this.holder = holder;
        this.menuId = menuId;
    }

    @Override
    public void onClick(View v) {
        Intent intent = null;
        // The cases share intent, which stays null where a case starts nothing.
        switch (menuId) {
            case R.string.personal_mybalance: {
                intent = new Intent(holder.fragment.activity, AccountActivity.class);
                holder.fragment.startActivity(intent);
                holder.fragment.activity.overridePendingTransition(R.anim.filter_bottom_in, R.anim.filter_bottom_out);
                break;
            }
            case R.string.personal_receivedgift: {
                intent = new Intent(holder.fragment.activity, NewGiftActivity.class);
                holder.fragment.startActivity(intent);
                holder.fragment.activity.overridePendingTransition(R.anim.filter_bottom_in, R.anim.filter_bottom_out);
                break;
            }
            case R.string.personal_pick_pkt: {
                // Each flag is set only by an account value of exactly 1; any other value leaves
                // it false.
                boolean cIsInvited = false;
                boolean cHasOpenPKT = false;
                // Until an account is loaded, the red-packet row does nothing.
                if (holder.account != null) {
                    if (holder.account.getBeInvited() == 1) {
                        cIsInvited = true;
                    }
                    if (holder.account.getGettedPraise() == 1) {
                        cHasOpenPKT = true;
                    }
                    // A packet already opened goes to invites. Invited but not yet opened starts
                    // the balance load directly. Otherwise the dialog is shown, and its open
                    // action starts the same load through PktDialogCallback.
                    if (cHasOpenPKT) {
                        intent = new Intent(holder.fragment.activity, InviteActivity.class);
                        holder.fragment.startActivity(intent);
                        holder.fragment.activity.overridePendingTransition(R.anim.filter_bottom_in, R.anim.filter_bottom_out);
                    } else if (cIsInvited && !cHasOpenPKT) {
                        holder.fragment.executor.execute(holder.fragment.new BalanceLoadThread());
                    } else {
                        OpenPKTDialog openTKTDialog = new OpenPKTDialog(holder.fragment.activity);
                        openTKTDialog.show();
                        // This listener is passed in so the callback can reach the fragment
                        // through holder.
                        openTKTDialog.setListener(new PktDialogCallback(this));
                    }
                }
                break;
            }
            case R.string.personal_mylevel: {
                if (holder.account == null) {
                    break;
                }
                intent = new Intent(holder.fragment.activity, TitleRegularActivity.class);
                // This row reads account directly; with a null account the click does
                // nothing. Level and title go along as the "level" and "title" extras.
                String level = holder.account.getLevel();
                String title = holder.account.getTitle();
                intent.putExtra("level", level);
                intent.putExtra("title", title);
                holder.fragment.startActivity(intent);
                holder.fragment.activity.overridePendingTransition(R.anim.filter_bottom_in, R.anim.filter_bottom_out);
                break;
            }
            case R.string.personal_myrevenue: {
                intent = new Intent(holder.fragment.activity, RevenueActivity.class);
                holder.fragment.startActivity(intent);
                holder.fragment.activity.overridePendingTransition(R.anim.filter_bottom_in, R.anim.filter_bottom_out);
                break;
            }
            case R.string.personal_myvip: {
                intent = new Intent(holder.fragment.activity, MemberActivity.class);
                holder.fragment.startActivity(intent);
                holder.fragment.activity.overridePendingTransition(R.anim.filter_bottom_in, R.anim.filter_bottom_out);
                break;
            }
        }
    }
}

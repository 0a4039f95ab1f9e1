/*
 * Handles the OK button of a warning dialog shown from the video intro grid by opening
 * EditInfoActivity on the profile screen with request code 6.
 */
package com.obvetro.socialgram.ui;

import android.content.Intent;

import com.obvetro.socialgram.R;
import com.obvetro.socialgram.widget.WarningDialog;

class EditInfoDialogListener
  implements WarningDialog.OkCallback
{
  final OtherInfoActivity.InfoAdapter.VideoIntroGridAdapter holder;
  
  EditInfoDialogListener(OtherInfoActivity.InfoAdapter.VideoIntroGridAdapter paramVideoIntroGridAdapter)
  {
    this.holder = paramVideoIntroGridAdapter;
  }
  
  @Override
  public void onClickOkBtn()
  {
    // The holder's outer is the info adapter, and the adapter's outer is the profile activity that
    // starts the editor and receives its result.
    Intent localIntent = new Intent(this.holder.outer.outer, EditInfoActivity.class);
    this.holder.outer.outer.startActivityForResult(localIntent, 6);
    this.holder.outer.outer.overridePendingTransition(R.anim.filter_bottom_in, 0);
  }
}

/*
 * Hides the soft keyboard on the profile screen whenever the report input dialog is dismissed.
 */
package com.obvetro.socialgram.ui;

import com.obvetro.socialgram.utils.AppUtil;
import com.obvetro.socialgram.widget.InputDialog;

class ReportCancelListener
  implements InputDialog.InputDismissListener
{
  final UserActionMenuListener owner;
  
  ReportCancelListener(UserActionMenuListener paramUserActionMenuListener)
  {
    this.owner = paramUserActionMenuListener;
  }
  
  @Override
  public void onDismissed()
  {
    AppUtil.hideKeyboard(this.owner.outer);
  }
}

/*
 * Handles the report dialog's confirm button. It hides the keyboard first, then either queues a
 * report with the entered text or shows the dialog's hint as a warning.
 */
package com.obvetro.socialgram.ui;

import android.text.TextUtils;

import com.obvetro.socialgram.utils.AppUtil;
import com.obvetro.socialgram.widget.InputDialog;
import com.obvetro.socialgram.widget.ToastUtils;

class ReportSubmitListener
  implements InputDialog.InputConfirmListener
{
  final UserActionMenuListener owner;
  private final String hint;
  
  ReportSubmitListener(UserActionMenuListener paramUserActionMenuListener, String paramString)
  {
    this.owner = paramUserActionMenuListener;
    this.hint = paramString;
  }
  
  @Override
  public void onConfirmed(String paramString)
  {
    AppUtil.hideKeyboard(this.owner.outer);
    // Empty or null text sends nothing and shows the hint again as a warning toast.
    if (!TextUtils.isEmpty(paramString))
    {
      this.owner.outer.executor.execute(this.owner.outer.new ReportThread(paramString));
      return;
    }
    ToastUtils.showWarning(this.hint);
  }
}

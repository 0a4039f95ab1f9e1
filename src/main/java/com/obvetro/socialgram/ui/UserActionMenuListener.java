/*
 * Dispatches a choice from the profile's action popup, which is identified by its string resource
 * id, either to a background task or to the report dialog.
 */
package com.obvetro.socialgram.ui;

import com.obvetro.socialgram.R;
import com.obvetro.socialgram.widget.InputDialog;
import com.obvetro.socialgram.widget.SexPickerPopup;

class UserActionMenuListener
  implements SexPickerPopup.SexSelectListener
{
  final OtherInfoActivity outer;
  
  UserActionMenuListener(OtherInfoActivity paramOtherInfoActivity)
  {
    this.outer = paramOtherInfoActivity;
  }
  
  @Override
  public void onSexSelected(int paramInt)
  {
    switch (paramInt)
    {
    case R.string.sexpopup_dislike_ta: 
      this.outer.executor.execute(this.outer.new DislikeThread());
      break;
    case R.string.sexpopup_like_ta: 
      this.outer.executor.execute(this.outer.new LikeThread());
      break;
    case R.string.sexpopup_pullblack: 
      // The pull-black entry queues LoadVideoIntroThread on the shared executor.
      this.outer.executor.execute(this.outer.new LoadVideoIntroThread());
      break;
    case R.string.sexpopup_report: 
    {
      String str = this.outer.getString(R.string.input_report_man_hint);
      String str1 = this.outer.getString(R.string.input_cancel);
      String str2 = this.outer.getString(R.string.input_ok);
      // The hint string also serves as the warning that ReportSubmitListener shows when nothing is
      // typed. Both listeners are attached after show().
      InputDialog localInputDialog = new InputDialog(this.outer, str, "", str1, str2, false);
      localInputDialog.show();
      localInputDialog.setDismissListener(new ReportCancelListener(this));
      localInputDialog.setInputListener(new ReportSubmitListener(this, str));
      break;
    }
    // Any id other than these four is ignored.
    default: 
      break;
    }
  }
}

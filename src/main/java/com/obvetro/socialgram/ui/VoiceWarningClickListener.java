/*
 * Shows a warning dialog built from the no-voice hint, record and cancel strings. Confirming it is
 * handled by VoiceWarningOkListener, which opens the editor.
 */
package com.obvetro.socialgram.ui;

import android.view.View;

import com.obvetro.socialgram.R;
import com.obvetro.socialgram.utils.ColorUtils;
import com.obvetro.socialgram.widget.WarningDialog;

class VoiceWarningClickListener
  implements View.OnClickListener
{
  final OtherInfoActivity outer;
  
  VoiceWarningClickListener(OtherInfoActivity paramOtherInfoActivity)
  {
    this.outer = paramOtherInfoActivity;
  }
  
  @Override
  public void onClick(View paramView)
  {
    String str = this.outer.getString(R.string.warning_no_voice_hint);
    String str1 = this.outer.getString(R.string.warning_go_record);
    String str2 = this.outer.getString(R.string.warning_cancel);
    // The dialog's boolean flags, its width and the line color are passed straight to
    // WarningDialog, and the OK callback is set before show().
    WarningDialog localWarningDialog = new WarningDialog(this.outer, this.outer.getString(R.string.warning_hint), str, str1, str2, true, true, true, 260, ColorUtils.getProbeLineColor(), true, true);
    localWarningDialog.setOkCallback(new VoiceWarningOkListener(this));
    localWarningDialog.show();
  }
}

/*
 * Opens EditInfoActivity from the profile screen with request code 6 when the no-voice warning is
 * confirmed, using only an entering slide animation.
 */
package com.obvetro.socialgram.ui;

import android.content.Intent;

import com.obvetro.socialgram.R;
import com.obvetro.socialgram.widget.WarningDialog;

class VoiceWarningOkListener
  implements WarningDialog.OkCallback
{
  final VoiceWarningClickListener voiceWarning;
  
  VoiceWarningOkListener(VoiceWarningClickListener paramVoiceWarningClickListener)
  {
    this.voiceWarning = paramVoiceWarningClickListener;
  }
  
  @Override
  public void onClickOkBtn()
  {
    Intent localIntent = new Intent(this.voiceWarning.outer, EditInfoActivity.class);
    this.voiceWarning.outer.startActivityForResult(localIntent, 6);
    // An exit animation of 0 means the profile screen gets no transition of its own.
    this.voiceWarning.outer.overridePendingTransition(R.anim.filter_bottom_in, 0);
  }
}

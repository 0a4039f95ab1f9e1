/*
 * Opens EditInfoActivity for a result when the hint dialog's action fires. It passes the given
 * content and an edit target chosen from the hint type.
 */
package com.obvetro.socialgram.ui;

import android.content.Intent;

import com.obvetro.socialgram.R;
import com.obvetro.socialgram.widget.TwoLineHintDialog;

class EditInfoActionListener
  implements TwoLineHintDialog.DialogActionListener
{
  final OtherInfoActivity outer;
  private final int type;
  private final String content;
  
  EditInfoActionListener(OtherInfoActivity paramOtherInfoActivity, int paramInt, String paramString)
  {
    this.outer = paramOtherInfoActivity;
    this.type = paramInt;
    this.content = paramString;
  }
  
  @Override
  public void onAction()
  {
    int target = 1;
    int requestCode;
    // Map the hint type to the edit target and the request code
    switch (this.type)
    {
    // Example: type 1 gives target 2 and request code 4, and type 2 gives target 2 and request
    // code 1. Type 0 and any other value keep target 1 with request code 0.
    case 0: 
      requestCode = 0;
      break;
    case 1: 
      requestCode = 4;
      target = 2;
      break;
    case 2: 
      requestCode = 1;
      target = 2;
      break;
    default: 
      requestCode = 0;
      break;
    }
    Intent localIntent = new Intent(this.outer, EditInfoActivity.class);
    localIntent.putExtra("immsg", this.content);
    localIntent.putExtra("target", target);
    this.outer.startActivityForResult(localIntent, requestCode);
    this.outer.overridePendingTransition(R.anim.filter_bottom_in, R.anim.filter_bottom_out);
  }
}

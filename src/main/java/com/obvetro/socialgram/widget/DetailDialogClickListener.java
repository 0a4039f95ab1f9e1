/*
 * Runs the owning dialog's callback, if one is set, and then dismisses the dialog, so the callback
 * runs while the dialog is still showing.
 */
package com.obvetro.socialgram.widget;

import android.view.View;

class  DetailDialogClickListener implements android.view.View.OnClickListener
{
	final DetailDialog owner;

	DetailDialogClickListener(DetailDialog detaildialog)
	{
		owner = detaildialog;
	}

	@Override
	public void onClick(View view)
	{
		if (owner.listener != null)
		{
			owner.listener.onClick();
		}
		owner.dismiss();
	}
}

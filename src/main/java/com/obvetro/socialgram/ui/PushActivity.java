/*
 * Shows four push-notification settings (mention, like, chat, gift) as toggles, loads their values
 * from the server and saves any changes back. Loading and saving each run as one task on a
 * single-thread executor. Each task posts a Message to PushHandler, which uses its what code to
 * update the toggles, show a toast or close the screen on the main thread. The four int fields
 * hold the last loaded values. Back and finish compare them with the current toggles, so unchanged
 * settings close the screen without a request.
 */
package com.obvetro.socialgram.ui;

import android.content.res.ColorStateList;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvetro.socialgram.R;
import com.obvetro.socialgram.utils.ColorUtils;
import com.obvetro.socialgram.utils.ConnectUtil;
import com.obvetro.socialgram.utils.JsonUtils;
import com.obvetro.socialgram.widget.WarningDialog;
import com.obvetro.socialgram.widget.ToastUtils;
import com.obvetro.socialgram.widget.CustomToggleButton;
import com.obvetro.socialgram.widget.SpinningDialog;
import com.obvetro.socialgram.utils.ImageUtils;
import com.obvetro.socialgram.utils.DisplayUtils;

import java.lang.ref.WeakReference;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设置推送
 *
 */

public class PushActivity extends BaseActivity implements View.OnClickListener {
	TextView finishButton;// 完成
	CustomToggleButton closeAllToggle,atToggle,likeToggle,chatToggle,giftToggle;

	/**
	 * These start at 1 until a successful load overwrites them from the executor thread. They are
	 * the baseline for change detection, and save does not update them.
	 */
	int mentionNotify = 1; // 1：接收推送，0：关闭推送
	int giftNotify = 1;
	int likeNotify = 1;
	int chatNotify = 1;
	/**
	 * A single thread runs tasks in submission order, so a save queued while the load is pending
	 * runs after it.
	 */
	private ExecutorService executor;
	private PushHandler handler;
	private SpinningDialog loadingDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_push);
		// This must exist before the load task is queued further down.
		executor = Executors.newSingleThreadExecutor();
		loadingDialog = new SpinningDialog(this, ColorUtils.getProbeLineColor(), true, true);
		// Created on the main thread, so handleMessage runs there; it must exist before any task
		// calls obtainMessage.
		handler = new PushHandler(this);
		((RelativeLayout) this.findViewById(R.id.rl_back)).setOnClickListener(this);
		((ImageView) this.findViewById(R.id.iv_back)).setImageDrawable(ImageUtils.createImageStateDrawable(0,0xffffff,R.drawable.share_back,R.drawable.share_back,android.R.attr.state_pressed));
		TextView title = (TextView) this.findViewById(R.id.tv_title);

		finishButton = (TextView) this.findViewById(R.id.tv_finish);
		int color=ColorUtils.getProbeLineColor();
		// The pressed state uses the same colour at half alpha.
		ColorStateList csl = ImageUtils.createColorStateList(color,ColorUtils.withAlpha(color,0.5f),android.R.attr.state_pressed);
		finishButton.setTextColor(csl);

		finishButton.setOnClickListener(this);
		TextView closeAll = (TextView) this.findViewById(R.id.tv_closeAll);
		closeAllToggle = (CustomToggleButton) this.findViewById(R.id.ctb_closeAll);
		closeAllToggle.setOnButtonCheckChangedListener(new ToggleAllPermissionsListener(this));
		int c = ColorUtils.withAlpha(ColorUtils.getProbeLineColor(),0.8f);
		closeAllToggle.setBgOnColor(c);
		// Here all four fields still hold their default 1, so this takes the else branch; handler
		// case 0 repeats the check with loaded values.
		if(mentionNotify==0&&likeNotify==0&&chatNotify==0&&giftNotify==0) closeAllToggle.setChecked(true,false);
		else closeAllToggle.setChecked(false,false);
		TextView closeP = (TextView) this.findViewById(R.id.tv_closePart);
		TextView at = (TextView) this.findViewById(R.id.tv_at);
		at.setText("@"+getString(R.string.push_at_me));
		atToggle = (CustomToggleButton) this.findViewById(R.id.ctb_at);
		atToggle.setOnButtonCheckChangedListener(new PushMasterToggleListener(this));
		atToggle.setBgOnColor(c);
		// The toggle is inverted: checked means the flag is 0 (push off), unchecked means 1.
		atToggle.setChecked(mentionNotify==0,false);
		TextView like = (TextView) this.findViewById(R.id.tv_like);
		likeToggle = (CustomToggleButton) this.findViewById(R.id.ctb_like);
		likeToggle.setOnButtonCheckChangedListener(new PushToggleSecondListener(this));
		likeToggle.setBgOnColor(c);
		likeToggle.setChecked(likeNotify==0,false);
		TextView chat = (TextView) this.findViewById(R.id.tv_chat);
		chatToggle = (CustomToggleButton) this.findViewById(R.id.ctb_chat);
		chatToggle.setOnButtonCheckChangedListener(new PushToggleThirdListener(this));
		chatToggle.setBgOnColor(c);
		chatToggle.setChecked(chatNotify==0,false);
		TextView gift = (TextView) this.findViewById(R.id.tv_gift);
		giftToggle = (CustomToggleButton) this.findViewById(R.id.ctb_gift);
		giftToggle.setOnButtonCheckChangedListener(new PushToggleFourthListener(this));
		giftToggle.setBgOnColor(c);
		giftToggle.setChecked(giftNotify==0,false);
		// Constructing the task shows the loading dialog on the main thread before it is queued;
		// execute only calls its run method on the executor thread.
		executor.execute(new LoadSettingsThread());
		boolean highDpi = DisplayUtils.isHighDpi();
		float sT = getResources().getDimension(R.dimen.title_small);
		float bT = getResources().getDimension(R.dimen.title_large);
		// The title uses pixel sizes from dimens; the other labels use setTextSize's default unit.
		title.setTextSize(TypedValue.COMPLEX_UNIT_PX, highDpi ? sT : bT);
		closeAll.setTextSize(highDpi ? 13 : 15);
		closeP.setTextSize(highDpi ? 13 : 15);
		at.setTextSize(highDpi ? 12 : 14);
		like.setTextSize(highDpi ? 12 : 14);
		chat.setTextSize(highDpi ? 12 : 14);
		gift.setTextSize(highDpi ? 12 : 14);
		if(highDpi){
			closeAllToggle.setSize(40,19);
			atToggle.setSize(35,17);
			likeToggle.setSize(35,17);
			chatToggle.setSize(35,17);
			giftToggle.setSize(35,17);
		}
	}

	/**
	 * Static with a weak reference, so queued messages do not keep a finished activity alive;
	 * messages arriving after it is collected are dropped.
	 */
	private static class PushHandler extends Handler {
		private WeakReference<PushActivity> activityRef;
		private PushHandler(PushActivity activity) {
			activityRef = new WeakReference<PushActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			PushActivity activity = activityRef.get();
			if (activity == null) return;
			// Codes: 0 is load success, 1 is load failure, 3 is save success and 4 is save
			// failure. Cases 1 and 4 expect a String in obj.
			switch (msg.what) {
				case 0: //读取设置成功
					activity.loadingDialog.dismiss();
					// Close-all is checked only when every one of the four flags is 0.
					if(activity.mentionNotify==0&&activity.likeNotify==0&&activity.chatNotify==0&&activity.giftNotify==0) activity.closeAllToggle.setChecked(true,false);
					else activity.closeAllToggle.setChecked(false,false);
					activity.chatToggle.setChecked(activity.chatNotify == 0,false);
					activity.giftToggle.setChecked(activity.giftNotify == 0,false);
					activity.likeToggle.setChecked(activity.likeNotify == 0,false);
					activity.atToggle.setChecked(activity.mentionNotify == 0,false);
					break;
				case 1:
				case 4:
					activity.loadingDialog.dismiss();
					ToastUtils.show((String) msg.obj);
					break;
				case 3: //设置推送成功
					activity.loadingDialog.dismiss();
					ToastUtils.show(activity.getString(R.string.safety_privacy_suc));
					// The screen closes only on a successful save; on failure it stays open so the
					// user can retry.
					activity.exitActivity();
					break;
			}
		}
	}

	private class LoadSettingsThread extends Thread {

		public LoadSettingsThread() {
			// The constructor runs on the creating thread, here the main thread, so the dialog is
			// shown from there rather than from run.
			loadingDialog.show();
		}

		@Override
		public void run() {
			// Blocking network call, kept off the main thread by the executor.
			String result = ConnectUtil.getInstance().getPushSetting();
			Message msg = handler.obtainMessage();
			try {
				if (!TextUtils.isEmpty(result)) {
					JSONObject jResult = new JSONObject(result);
					String code = JsonUtils.getStringOrEmpty(jResult, "code");
					// A code of "0" means success; any other code goes to the error branch with
					// the server's msg text.
					if (code.equals("0")) {
						JSONObject data = jResult.optJSONObject("data");
						if (data != null) {
							msg.what = 0;
							// optInt returns 0 for a missing or non-numeric key, so an absent flag
							// loads as push off.
							likeNotify = data.optInt("notifyWhenSomeoneLikeMe");
							chatNotify = data.optInt("notifyWhenSomeoneSentMsgToMe");
							giftNotify = data.optInt("notifyWhenSomeoneGrantToMe");
							mentionNotify = data.optInt("notifyWhenSomeoneMentionMe");
						} else {
							msg.what = 1;
							msg.obj = getString(R.string.if_no_data);
						}
					} else {
						String errMsg = JsonUtils.getStringOrEmpty(jResult, "msg");
						msg.what = 1;
						msg.obj = ConnectUtil.getErrorMessage(code, errMsg);
					}
				} else {
					msg.what = 1;
					msg.obj = getString(R.string.if_net_error);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				msg.what = 1;
				msg.obj = getString(R.string.connectutil_resolve_fail, e.getMessage());
			}
			handler.sendMessage(msg);
		}
	}

    private class SaveSettingsThread extends Thread {

        public SaveSettingsThread() {
        	loadingDialog.show();
        }

        @Override
        public void run() {
            // Locals shadow the fields, so the baseline is left as loaded. The values are read
            // when the task runs, not when finish is tapped.
            int likeNotify = likeToggle.isChecked()?0:1;
			int chatNotify = chatToggle.isChecked()?0:1;
			int giftNotify = giftToggle.isChecked()?0:1;
			int mentionNotify = atToggle.isChecked()?0:1;
            // Argument order is like, chat, gift, mention, unlike the field order.
            String result = ConnectUtil.getInstance().updatePushSetting(likeNotify, chatNotify, giftNotify, mentionNotify);
            Message msg = handler.obtainMessage();
            try {
                if (!TextUtils.isEmpty(result)) {
                    JSONObject jResult = new JSONObject(result);
                    String code = JsonUtils.getStringOrEmpty(jResult, "code");
                    if (code.equals("0")) {
                        // Success carries no obj; the handler uses its own string resource.
                        msg.what = 3;
                    } else {
                        String errMsg = JsonUtils.getStringOrEmpty(jResult, "msg");
                        msg.what = 4;
                        msg.obj = ConnectUtil.getErrorMessage(code, errMsg);
                    }
                } else {
                    msg.what = 4;
                    msg.obj = getString(R.string.if_net_error);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                msg.what = 4;
                msg.obj = getString(R.string.connectutil_resolve_fail, e.getMessage());
            }
            handler.sendMessage(msg);
        }
    }

    @Override
    public void onBackPressed() {
    	// Same inversion as at load: checked gives 0 and unchecked gives 1. These locals are
    	// compared with the loaded baseline fields.
    	int chatNotify = chatToggle.isChecked()?0:1;
		int mentionNotify = atToggle.isChecked()?0:1;
		int giftNotify = giftToggle.isChecked()?0:1;
		int likeNotify = likeToggle.isChecked()?0:1;

		// Example: loaded chat=1, and the user checks the chat toggle, giving 0. The comparison
		// fails and the dialog is shown; if nothing changed, the screen closes at once.
		if (this.chatNotify == chatNotify && this.mentionNotify == mentionNotify&& this.giftNotify == giftNotify&&this.likeNotify==likeNotify ) {
            exitActivity();
            return;
        }

        String warningText = getString(R.string.warning_hint);
        String warningMsg = getString(R.string.warning_save_edit_info);
        String confirmText = getString(R.string.warning_save);
        String cancelText = getString(R.string.warning_discard);
        WarningDialog dialog = new WarningDialog(this, warningText, warningMsg, confirmText, cancelText, true, true, true, 260, ColorUtils.getProbeLineColor(), true, true);
        dialog.show();
        dialog.setOkCallback(new PushConfirmListener(this));
        dialog.setCancelCallback(new PushCancelListener(this));
    }

    /**
     * overridePendingTransition must follow finish so the custom animation applies to this exit.
     */
    final void exitActivity() {
        finish();
        overridePendingTransition(R.anim.filter_bottom_in, R.anim.filter_bottom_out);
    }

	@Override
	public void onClick(View v) {
		// The on-screen back area goes through onBackPressed, so the unsaved-changes prompt
		// applies to it too.
		switch (v.getId()) {
			case R.id.rl_back:
				onBackPressed();
				break;
			case R.id.tv_finish:
				int chatNotify = chatToggle.isChecked()?0:1;
				int mentionNotify = atToggle.isChecked()?0:1;
				int giftNotify = giftToggle.isChecked()?0:1;
				int likeNotify = likeToggle.isChecked()?0:1;
				// If nothing changed, the screen closes without contacting the server.
				if (this.chatNotify == chatNotify && this.mentionNotify == mentionNotify&& this.giftNotify == giftNotify &&this.likeNotify == likeNotify) {
					exitActivity();
					return;
				}
				// Success leads to handler case 3, which closes the screen; failure leads to case
				// 4, which only shows a toast.
				executor.execute(new SaveSettingsThread());
				break;
		}
	}

	@Override
	protected void onDestroy() {
		// The dialog is dismissed first so its window is not left attached to a destroyed
		// activity.
		if (loadingDialog != null) {
			loadingDialog.dismiss();
		}
		super.onDestroy();
		if (executor != null) {
			// shutdown accepts no new tasks but lets a running one finish; its message is still
			// posted, and the handler drops it only once the activity has been collected.
			executor.shutdown();
			executor = null;
		}
	}
}

/*
 * Shows one image full-screen in a draggable view. The image comes from a file path, or from a
 * resource id when no path is given, both passed in the intent. The bitmap is decoded to fit the
 * screen and handed to DragImageView together with the screen width and the height left below the
 * status bar. If neither extra is given or decoding yields no bitmap, the activity finishes. The
 * close button leaves through onBackPressed.
 */
package com.obvetro.socialgram.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.obvetro.socialgram.R;
import com.obvetro.socialgram.utils.DisplayUtils;
import com.obvetro.socialgram.utils.ImageUtils;
import com.obvetro.socialgram.widget.DragImageView;

public class ZoomActivity extends BaseActivity implements View.OnClickListener {
	private String path;
	private int resId;
	private DragImageView imageView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 全屏显示
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_zoom);
		Intent intent = getIntent();
		path = intent.getStringExtra("path");
		resId = intent.getIntExtra("resId", -1);
		// finish() does not return from onCreate, so the code below still runs in that case.
		if (TextUtils.isEmpty(path) && (resId == -1)) {
			finish();
		}
		imageView = (DragImageView) findViewById(R.id.dragImageView);
		int screenWidth = DisplayUtils.getScreenWidth();// 图片向窗口宽度靠拢
		int screenHeight = DisplayUtils.getScreenHeight();// 图片向窗口高度靠拢
		Bitmap bm = null;
		if (!TextUtils.isEmpty(path)) {
			bm = ImageUtils.decodeFileForScreen(path, screenWidth, screenHeight);
		} else {
			bm = ImageUtils.decodeResourceScaled(resId, 1);
		}
		if (bm != null) {
			imageView.setImageBitmap(bm);
			imageView.setmActivity(this);
			int statusBarHeight = DisplayUtils.getStatusBarHeight(this);
			// The height given to the view excludes the status bar, so 1920 minus 72 gives 1848.
			imageView.setScreen_H(screenHeight - statusBarHeight);
			imageView.setScreen_W(screenWidth);
			RelativeLayout closeView = (RelativeLayout) findViewById(R.id.rl_close);
			closeView.setOnClickListener(this);
			ImageView closeIcon = (ImageView) findViewById(R.id.iv_close);
			Drawable closeBg = ImageUtils.createImageStateDrawable(0xFFFFFFFF, 0xFFFFFF, R.drawable.warning_close, R.drawable.warning_close, android.R.attr.state_pressed);
			closeIcon.setImageDrawable(closeBg);
		} else {
			finish();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_close:// 关闭
			onBackPressed();
			break;
		default:
			break;
		}
	}
}

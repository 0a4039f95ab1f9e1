/*
 * Loads the picture named by the "path" extra, shows it in a crop view scaled to fit the screen,
 * and sets the crop frame's aspect ratio and fixed size from further extras. The crop view's
 * on-screen size is computed first, because the fixed crop size must be converted from bitmap
 * pixels into those view pixels. The OK and Cancel buttons get listeners that receive this
 * activity, and the single-thread executor created here is shut down when the activity is
 * destroyed.
 */
package com.obvetro.socialgram.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.obvetro.socialgram.R;
import com.obvetro.socialgram.utils.ColorUtils;
import com.obvetro.socialgram.utils.DisplayUtils;
import com.obvetro.socialgram.utils.ImageUtils;
import com.obvetro.socialgram.widget.SpinningDialog;
import com.obvetro.socialgram.widget.ToastUtils;
import com.obvetro.socialgram.widget.crop.CropImageView;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class CropActivity extends Activity{

	SpinningDialog spinningDialog;
	ExecutorService executor;
	String savePath;//图片的保存路径
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The no-title feature must be requested before setContentView, or the framework throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE); 
		//去除标题栏
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,   
		WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.activity_crop);

		executor = Executors.newSingleThreadExecutor();
		int lineColor = ColorUtils.getProbeLineColor();
		spinningDialog = new SpinningDialog(this, lineColor, true, true);
		
		final CropImageView cropImageView = (CropImageView) findViewById(R.id.cropImageView);
		
		//解析传递的参照参数
		Intent intent = getIntent();
		String path = getIntent().getStringExtra("path");
		// A null or empty path shows a warning and closes the screen; the return keeps onCreate
		// from going on to decode a file that is not there.
		if(TextUtils.isEmpty(path)){
			ToastUtils.showWarning(getString(R.string.warning_pic_select));
			finish();
			return;
		}
		
		Bitmap bitmap = ImageUtils.decodeScaledFile(path, 1f);
		if (bitmap == null) {
			ToastUtils.showWarning(getString(R.string.warning_pic_not_found));
			finish();
			return;
		}
		
		cropImageView.setImageBitmap(bitmap);
		// layout child cropImageView
		RelativeLayout.LayoutParams relLayoutParams = (RelativeLayout.LayoutParams) cropImageView
				.getLayoutParams();
		int maxWidth = DisplayUtils.getScreenWidth();
		// 75dp is subtracted from the screen height before the image is fitted.
		int maxHeight = DisplayUtils.getScreenHeight()
				- DisplayUtils.dpToPx(75.0F);

		int width = maxWidth;
		// Fits the width first and keeps the bitmap's ratio: a 2000x1500 bitmap on a 1080-wide
		// screen gives a height of 810.
		int height = (int) (maxWidth * 1f / bitmap.getWidth() * bitmap
				.getHeight());
		// An image that is too tall is fitted by height instead: a 1000x3000 bitmap gives 3240, so
		// with maxHeight 1700 the width becomes 566.
		if (height > maxHeight) {
			height = maxHeight;
			width = (int) (maxHeight * 1f / bitmap.getHeight() * bitmap
					.getWidth());
		}
		
		//将外层图片Layout的大小设置给裁剪框
		relLayoutParams.width = width;
		relLayoutParams.height = height;
		cropImageView.setLayoutParams(relLayoutParams);
		
		//设置输入的比例：
		int aspectRatioX = intent.getIntExtra("aspectRatioX", 1);
		int aspectRatioY = intent.getIntExtra("aspectRatioY", 1);
		cropImageView.setAspectRatio(aspectRatioX, aspectRatioY);
		
		//设置固定裁剪框值，截取的区域随着比例的倍数变化而变化
		int realWidth = bitmap.getWidth();
		int realHeight = bitmap.getHeight();
		int fixedWidth = intent.getIntExtra("width", 0);
		int fixedHeight = intent.getIntExtra("height", 0);
		
		// These extras default to 0 and are capped at the bitmap's size, so the requested frame
		// never exceeds the image.
		fixedWidth = Math.min(fixedWidth, realWidth);
		fixedHeight = Math.min(fixedHeight, realHeight);
		
		//能够保证获取到的矩形为固定宽高
		fixedWidth = (int) (fixedWidth * relLayoutParams.width * 1f / realWidth);
		fixedHeight = (int) (fixedHeight * relLayoutParams.height * 1f / realHeight);
		cropImageView.setCropSize(fixedWidth,
				fixedHeight); //指定了裁剪区域的具体大小

		//图片选择的大小
		ImageUtils.getImageSizeString(path);

		savePath = intent.getStringExtra("savePath");
		
		Button btnOk = (Button) findViewById(R.id.btn_ok);
		Button btnCancel = (Button) findViewById(R.id.btn_cancel);
		
		btnOk.setOnClickListener(new CropClickListener(this, cropImageView));
		btnCancel.setOnClickListener(new CropCloseListener(this));
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// Shutdown lets queued tasks finish but accepts no new ones.
		if(executor != null){
			executor.shutdown();
			executor = null;
		}
	}
}

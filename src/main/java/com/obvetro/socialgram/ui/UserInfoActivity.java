/*
 * Collects the profile a new account needs (portrait, nickname, optional password, sex and
 * birthday) and submits the registration. A portrait comes from the album or the camera, always
 * passes through CropActivity, and its progress is kept as JSON under the "portraitinfo"
 * preference with a "step" counter. The enter button checks the fields, shows a loading dialog and
 * starts RegisterThread, which merges preference data with the location from the bound
 * PositionService and calls the register request. The thread reports back through ActivityHandler,
 * whose message 0 saves the profile and uploads the portrait, while messages 1 to 3 report an
 * error or move on to NeonActivity. The service is bound in onCreate and unbound in onDestroy.
 */
package com.obvetro.socialgram.ui;

import android.app.Service;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.obvetro.socialgram.R;
import com.obvetro.socialgram.model.IFRegister;
import com.obvetro.socialgram.model.MediaInfo;
import com.obvetro.socialgram.service.PositionService;
import com.obvetro.socialgram.utils.AppUtil;
import com.obvetro.socialgram.utils.ColorUtils;
import com.obvetro.socialgram.utils.ConnectUtil;
import com.obvetro.socialgram.utils.CryptoUtil;
import com.obvetro.socialgram.utils.DateUtils;
import com.obvetro.socialgram.utils.DisplayUtils;
import com.obvetro.socialgram.utils.FileUtil;
import com.obvetro.socialgram.utils.ImageUtils;
import com.obvetro.socialgram.utils.MediaUploader;
import com.obvetro.socialgram.utils.PrefManager;
import com.obvetro.socialgram.utils.VersionCompat;
import com.obvetro.socialgram.widget.CustomDatePicker;
import com.obvetro.socialgram.widget.MiddleMenuDialog;
import com.obvetro.socialgram.widget.SpinningDialog;
import com.obvetro.socialgram.widget.ToastUtils;
import com.qiniu.android.storage.UploadOptions;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfoActivity extends BaseActivity implements View.OnClickListener  {

	/**
	 * The two clear buttons start hidden, and the text watchers show each one only while its field
	 * holds at least one character.
	 */
	private RelativeLayout clearNickButton, clearPasswordButton;
	EditText nickInput;
	EditText passwordInput;
	TextView yearView, monthView, dayView;
	private TextView maleView, femaleView;
	private ImageView perspectiveView;
	private ImageView portraitView;
	private ImageView moreView;
	ScrollView scrollView;
	private SpinningDialog loadingDialog;
	
	/**
	 * 0 means no birthday has been picked yet; the enter check rejects 0, and the date picker then
	 * starts from a default date instead.
	 */
	long birthday = 0;
	/**
	 * Read from the "type" intent extra, default 0. Types 1 and 3 show and require the password,
	 * type 0 hides it, and any other value leaves the password row as the layout defines it.
	 */
	private int type;
	/**
	 * Stays empty until a crop result decodes into a bitmap, and is reset to empty when decoding
	 * fails, so the enter button refuses to submit without a usable portrait.
	 */
	String portraitPath = "";
	
	/**
	 * Created in onCreate on the main thread; RegisterThread posts its results here from the
	 * background.
	 */
	ActivityHandler handler;
	
	/**
	 * May still be null when registering, because binding is asynchronous. RegisterThread then
	 * falls back to the location saved in preferences.
	 */
	PositionService.LocationBinder positionBinder;
	private ServiceConnection serviceConnection = new PositionServiceConnection2(this);
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_userinfo);
		// 获取传入的类型
		type = getIntent().getIntExtra("type", 0);
		loadingDialog = new SpinningDialog(this, ColorUtils.getProbeLineColor(), true, true);
		handler = new ActivityHandler(this);
		// 绑定定位服务
		Intent serviceIntent = new Intent(this, PositionService.class);
		// BIND_AUTO_CREATE creates the service if it is not running. The connection object is the
		// one unbound in onDestroy.
		bindService(serviceIntent, serviceConnection, Service.BIND_AUTO_CREATE);
		// 设置返回键
		RelativeLayout backButton = (RelativeLayout)findViewById(R.id.rl_back);
		backButton.setOnClickListener(this);
		ImageView backImage = (ImageView)findViewById(R.id.iv_back);
		StateListDrawable backDrawable = ImageUtils.createImageStateDrawable(Color.TRANSPARENT, 0xffffff, 
				R.drawable.share_back, R.drawable.share_back, android.R.attr.state_pressed);
		backImage.setImageDrawable(backDrawable);
		TextView titleView = (TextView)findViewById(R.id.tv_title);
		// 滚动布局
		scrollView = (ScrollView)findViewById(R.id.sv);
		scrollView.getViewTreeObserver().addOnGlobalLayoutListener(new KeyboardScrollListener(this));
		// 设置头像添加按钮及其它
		RelativeLayout addPortraitButton = (RelativeLayout)findViewById(R.id.rl_add);
		ImageView addIV = (ImageView)findViewById(R.id.iv_add);
		Drawable addDrawable = ImageUtils.createCircleDrawable(Color.WHITE);
		VersionCompat.setViewBackground(addIV, addDrawable);
		portraitView = (ImageView)findViewById(R.id.iv_portrait);
		TextView addTV = (TextView)findViewById(R.id.tv_add);
		addPortraitButton.setOnClickListener(this);
		nickInput = (EditText)findViewById(R.id.et_nick);
		nickInput.setOnClickListener(this);
		nickInput.addTextChangedListener(new NickTextWatcher());
		nickInput.setOnEditorActionListener(new EditorActionScroller(this));
		RelativeLayout pswButton = (RelativeLayout)findViewById(R.id.rl_psw);
		// Only types 0, 1 and 3 have cases. With type 1 or 3 the keyboard action moves on to the
		// password field; with type 0 it finishes input.
		switch (type) {
			case 0: {
				// 隐藏密码
				pswButton.setVisibility(View.GONE);
				nickInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
			}	break;
			case 1: {
				pswButton.setVisibility(View.VISIBLE);
				nickInput.setImeOptions(EditorInfo.IME_ACTION_NEXT);
			}	break;
			case 3: {
				pswButton.setVisibility(View.VISIBLE);
				nickInput.setImeOptions(EditorInfo.IME_ACTION_NEXT);
			}	break;
		}
		passwordInput = (EditText)findViewById(R.id.et_psw);
		passwordInput.addTextChangedListener(new PasswordTextWatcher());
		clearNickButton = (RelativeLayout)findViewById(R.id.rl_clear1);
		clearNickButton.setVisibility(View.GONE);
		clearNickButton.setOnClickListener(this);
		ImageView clearNickIV = (ImageView)findViewById(R.id.iv_clear1);
		// A gray-tinted delete icon; the same bitmap call is repeated below for the password clear
		// button.
		Bitmap closeBitmap = ImageUtils.createTintedResourceBitmap(R.drawable.searchpos_delete, 0xff7b7b7b, 1);
		clearNickIV.setImageBitmap(closeBitmap);
		clearPasswordButton = (RelativeLayout)findViewById(R.id.rl_clear2);
		clearPasswordButton.setOnClickListener(this);
		clearPasswordButton.setVisibility(View.GONE);
		ImageView clearPasswordIV = (ImageView)findViewById(R.id.iv_clear2);
		clearPasswordIV.setImageBitmap(ImageUtils.createTintedResourceBitmap(R.drawable.searchpos_delete, 0xff7b7b7b, 1));
		RelativeLayout perspectButton = (RelativeLayout)findViewById(R.id.rl_perspect);
		perspectiveView = (ImageView)findViewById(R.id.iv_perspect);
		StateListDrawable eyeDrawable = ImageUtils.createImageStateDrawable(0xff7b7b7b, ColorUtils.getProbeLineColor(), 
				R.drawable.newzan_eye, R.drawable.newzan_eye, android.R.attr.state_selected);
		perspectiveView.setImageDrawable(eyeDrawable);
		perspectButton.setOnClickListener(this);
		TextView sexTV = (TextView)findViewById(R.id.tv_sex);
		maleView = (TextView)findViewById(R.id.tv_male);
		femaleView = (TextView)findViewById(R.id.tv_female);
		
		// 获取性别按钮
		float[] radiusArray = new float[1];
		radiusArray[0] = DisplayUtils.dpToPx(10.0f);
		int maleFemaleBackgroundColor = 0xffafafaf;
		int maleFemaleStrokeColor = ColorUtils.getProbeLineColor();
		StateListDrawable maleDrawable = ImageUtils.createRoundRectStateDrawable(
				maleFemaleBackgroundColor, maleFemaleStrokeColor, radiusArray, android.R.attr.state_selected);
		VersionCompat.setViewBackground(maleView, maleDrawable);
		
		StateListDrawable femaleDrawable = ImageUtils.createRoundRectStateDrawable(
				maleFemaleBackgroundColor, maleFemaleStrokeColor, radiusArray, android.R.attr.state_selected);
		VersionCompat.setViewBackground(femaleView, femaleDrawable);
		// 默认选择男性
		maleView.setSelected(true);
		femaleView.setSelected(false);
		maleView.setOnClickListener(this);
		femaleView.setOnClickListener(this);
		RelativeLayout ageButton = (RelativeLayout)findViewById(R.id.rl_age);
		ageButton.setOnClickListener(this);
		TextView ageTV = (TextView)findViewById(R.id.tv_age);
		yearView = (TextView)findViewById(R.id.tv_year);
		monthView = (TextView)findViewById(R.id.tv_month);
		dayView = (TextView)findViewById(R.id.tv_day);
		// 设置更多箭头
		moreView = (ImageView)findViewById(R.id.iv_more);
		Bitmap moreBitmap = ImageUtils.createTintedResourceBitmap(R.drawable.album_more, 0xff5d5d5d, 1);
		moreView.setImageBitmap(moreBitmap);
		// 设置确定按钮
		Button enterButton = (Button)findViewById(R.id.btn_enter);
		int probeColor = ColorUtils.getProbeLineColor();
		StateListDrawable loginDrawable = ImageUtils.createRectStateDrawable(
				probeColor, ColorUtils.withAlpha(probeColor, 0.5f), android.R.attr.state_pressed);
		VersionCompat.setViewBackground(enterButton, loginDrawable);
		enterButton.setOnClickListener(this);
		// 适配大小屏幕
		boolean highres = DisplayUtils.isHighDpi();
		float tinyTextSize = getResources().getDimension(R.dimen.title_small);
		float largeTextSize = getResources().getDimension(R.dimen.title_large);
		float fontTmp = highres ? tinyTextSize : largeTextSize;
		// getDimension already returns pixels, so the unit is set to PX; the float-only
		// setTextSize calls below take their values as sp.
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontTmp);
		addTV.setTextSize(highres ? 13.5f : 15.5f);
		fontTmp = highres ? 12.5f : 14.5f;
		nickInput.setTextSize(fontTmp);
		passwordInput.setTextSize(fontTmp);
		sexTV.setTextSize(fontTmp);
		ageTV.setTextSize(fontTmp);
		fontTmp = highres ? 13 : 15;
		maleView.setTextSize(fontTmp);
		femaleView.setTextSize(fontTmp);
		fontTmp = highres ? 12 : 14;
		yearView.setTextSize(fontTmp);
		monthView.setTextSize(fontTmp);
		dayView.setTextSize(fontTmp);
		enterButton.setTextSize(highres ? 15 : 17);
	}
	
	/**
	 * overridePendingTransition is called right after finish so the bottom in/out animation
	 * replaces the default exit animation.
	 */
	private void finishWithTransition() {
		// 结束本页面时使用的动画
		finish();
		overridePendingTransition(R.anim.filter_bottom_in, R.anim.filter_bottom_out);
	}
	
	@Override
	public void onBackPressed() {
		// Drops the portrait progress record so an abandoned pick leaves no stale crop data
		// behind.
		PrefManager.getInstance().remove("portraitinfo");
		finishWithTransition();
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 0:	// 相册选择，选择头像
			if (resultCode == RESULT_OK) {
				if (data != null) {
					// Only the first entry of the "selections" list is used; an empty list changes
					// nothing.
					List<MediaInfo> mediaInfos = (List<MediaInfo>)data.getSerializableExtra("selections");
					if (mediaInfos != null) {
						if (mediaInfos == null || mediaInfos.size() > 0) {
							String state = Environment.getExternalStorageState();
							if (state.equals(Environment.MEDIA_MOUNTED)) {
								MediaInfo mediaInfo = mediaInfos.get(0);
								String filePath = mediaInfo.getPath();
								// Cache file named after the current time with no extension;
								// CropActivity is told to save the crop there.
								File cropFile = FileUtil.getCacheFile("media", System.currentTimeMillis() + "", "", false);
								String savePath = cropFile.getAbsolutePath();
								String sizeString = ImageUtils.getImageSizeString(filePath);
								int mediaWidth = ImageUtils.parseImageWidth(sizeString);
								int mediaHeight = ImageUtils.parseImageHeight(sizeString);
								// imageMax is the screen width capped at 540, e.g. 540 on a
								// 1080-pixel screen and 480 on a 480-pixel one. An 800x600 image
								// exceeds 540 in both sides and is cropped to 540x540, while
								// 800x500 fails the check and gets the "not clear" warning.
								int imageMax = Math.min(DisplayUtils.getScreenWidth(), 540);
								if (mediaWidth > imageMax && mediaHeight > imageMax) {
									// 如果图片尺寸大于最大值，则裁剪
									try {
										// Step 1 records that an original was chosen but not yet
										// cropped; a new record replaces any earlier one.
										JSONObject object = new JSONObject();
										object.put("originPath", filePath);
										object.put("step", 1);
										PrefManager.getInstance().setString("portraitinfo", object.toString());
									} catch(JSONException e) {
										e.printStackTrace();
									}
									Intent cutIntent = new Intent(this, CropActivity.class);
									cutIntent.putExtra("path", filePath);
									cutIntent.putExtra("aspectRatioX", 1);
									cutIntent.putExtra("aspectRatioY", 1);
									cutIntent.putExtra("width", imageMax);
									cutIntent.putExtra("height", imageMax);
									cutIntent.putExtra("savePath", savePath);
									startActivityForResult(cutIntent, 1);
								} else {
									// A positive size means the image was readable but too small;
									// zero or less means its size could not be parsed.
									if (mediaWidth > 0 && mediaHeight > 0) {
										// 头像尺寸太小
										AppUtil.trackError("pic size too small");
										ToastUtils.showWarning(getString(R.string.customtoast_pic_not_clear));
									} else {
										// 头像无法解析
										AppUtil.trackError("pic can not recognized");
										ToastUtils.showWarning(getString(R.string.customtoast_wrongmediaformat));
									}
								}
							} else {
								// SD卡未加载
								AppUtil.trackError("sd unmounted");
								ToastUtils.showWarning(getString(R.string.customtoast_sd_unmoun));
							}
						}
					}
				}
			}
			break;
		case 1: {	// 裁剪返回，返回裁剪路径
			if (resultCode == RESULT_OK && data != null) {
				try {
					String state = Environment.getExternalStorageState();
					if (state.equals(Environment.MEDIA_MOUNTED)) {
						String cropPath = data.getStringExtra("path");
						
						// cutRange holds left, top, width and height. They are merged into the
						// existing record so the originPath saved earlier is kept.
						float[] cutRange = data.getFloatArrayExtra("cutRange");
						if (cutRange != null && cutRange.length >= 4) {
							try {
								// 将裁剪范围信息存入本地
								JSONObject object = null;
								String jsonStr = PrefManager.getInstance().getString("portraitinfo");
								if (!TextUtils.isEmpty(jsonStr)) {
									object = new JSONObject(jsonStr);
								} else {
									object = new JSONObject();
								}
								object.put("cropLeft", cutRange[0]);
								object.put("cropTop", cutRange[1]);
								object.put("cropWidth", cutRange[2]);
								object.put("cropHeight", cutRange[3]);
								object.put("step", 1);
								PrefManager.getInstance().setString("portraitinfo", object.toString());
							} catch(Exception e) {
								e.printStackTrace();
							}
						}
						
						// The crop is decoded at scale 1.0 and turned into a circle for display; a
						// null bitmap here clears portraitPath.
						Bitmap cropBitmap = ImageUtils.decodeScaledFile(cropPath, 1.0f);
						Bitmap bitmap = ImageUtils.toCircleBitmap(cropBitmap);
						if (bitmap != null) {
							try {
								// The record is read again so the crop range just written
								// survives; step 2 marks a finished crop whose file path is
								// stored.
								JSONObject object = null;
								String jsonStr = PrefManager.getInstance().getString("portraitinfo");
								if (!TextUtils.isEmpty(jsonStr)) {
									object = new JSONObject(jsonStr);
								} else {
									object = new JSONObject();
								}
								object.put("cropPath", cropPath);
								object.put("step", 2);
								PrefManager.getInstance().setString("portraitinfo", object.toString());
							} catch(Exception e) {
								e.printStackTrace();
							}
							portraitView.setImageBitmap(bitmap);
							portraitPath = cropPath;
						} else {
							AppUtil.trackError("crop fail");
							portraitPath = "";
						}
					} else {
						// SD卡未加载
						AppUtil.trackError("sd unmounted");
						ToastUtils.showWarning(getString(R.string.customtoast_sd_unmoun));
					}
				} catch (Exception e) {
					// 裁剪失败
					String tag = e.getClass().getSimpleName() + "," + e.getMessage();
					AppUtil.trackError(tag);
					e.printStackTrace();
				}
			}
			break;
		}
		case 2: {	// 拍照返回，返回原始路径
			if(resultCode == RESULT_OK && data != null) {
				String state = Environment.getExternalStorageState();
				if (state.equals(Environment.MEDIA_MOUNTED)) {
					// The camera result carries the photo path under "savePath" and is sent to
					// cropping with no minimum size.
					String filePath = data.getStringExtra("savePath");
					// Keeps the extension only when at least one character follows the last dot:
					// "a/b.jpg" gives "jpg", while "a/b." keeps the default "png".
					int index = filePath.lastIndexOf(".");
					String ext = "png";
					if(index >= 0 && index <= filePath.length() - 2) {
						ext = filePath.substring(index + 1);
					}
					File cropFile = FileUtil.getCacheFile("media", System.currentTimeMillis() + "", ext, false);
					String savePath = cropFile.getAbsolutePath();
					String sizeString = ImageUtils.getImageSizeString(filePath);
					int mediaWidth = ImageUtils.parseImageWidth(sizeString);
					int mediaHeight = ImageUtils.parseImageHeight(sizeString);
					// The crop target is the shorter side, e.g. 900 for a 1200x900 photo, so the
					// square crop can cover the full width or height.
					int cropLength = Math.min(mediaHeight, mediaWidth);
					if (mediaHeight > 0 && mediaWidth > 0) {
						try {
							JSONObject object = new JSONObject();
							object.put("originPath", filePath);
							object.put("step", 1);
							PrefManager.getInstance().setString("portraitinfo", object.toString());
						} catch(JSONException e) {
							e.printStackTrace();
						}
						
						Intent cutIntent = new Intent(this, CropActivity.class);
						cutIntent.putExtra("path", filePath);
						cutIntent.putExtra("aspectRatioX", 1);
						cutIntent.putExtra("aspectRatioY", 1);
						cutIntent.putExtra("width", cropLength);
						cutIntent.putExtra("height", cropLength);
						cutIntent.putExtra("savePath", savePath);
						startActivityForResult(cutIntent, 1);
					} else {
						// 头像无法解析
						AppUtil.trackError("pic can not recognized");
						ToastUtils.showWarning(getString(R.string.customtoast_wrongmediaformat));
					}
				} else {
					// SD卡未加载
					AppUtil.trackError("sd unmounted");
					ToastUtils.showWarning(getString(R.string.customtoast_sd_unmoun));
				}
			}
			break;
		}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.rl_back:
				onBackPressed();
				break;
			case R.id.rl_add: {
				// The two string ids become the album and take-photo entries of the dialog.
				List<Integer> menuList = new ArrayList<Integer>();
				menuList.add(R.string.middlemenu_album);
				menuList.add(R.string.middlemenu_tak_rec);
				MiddleMenuDialog menuDialog = new MiddleMenuDialog(menuList, this);
				MiddleMenuListener middleMenuListener = new MiddleMenuListener(this);
				menuDialog.setCallback(middleMenuListener);
				menuDialog.show();
			}
			break;
			case R.id.rl_clear1: {
				nickInput.setText("");
				nickInput.requestFocus();
			} break;
			case R.id.rl_clear2: {
				passwordInput.setText("");
				passwordInput.requestFocus();
			} break;
			case R.id.rl_perspect:
				// The cursor position is saved before the transformation method changes and
				// restored afterwards.
				int lastSelection = passwordInput.getSelectionStart();
				// A selected eye means the password is shown in plain text; tapping toggles
				// between masked and plain.
				if (perspectiveView.isSelected()) {
					perspectiveView.setSelected(false);
					passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
				} else {
					perspectiveView.setSelected(true);
					passwordInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
				}
				passwordInput.setSelection(lastSelection);
				break;
			case R.id.et_nick:
				nickInput.setCursorVisible(true);
				break;
			case R.id.tv_male:
				if (maleView.isSelected() == false) {
					maleView.setSelected(true);
					femaleView.setSelected(false);
				}
				// Touching controls other than the nickname hides its cursor; tapping the nickname
				// field shows it again.
				nickInput.setCursorVisible(false);
				break;
			case R.id.tv_female:
				if (femaleView.isSelected() == false) {
					femaleView.setSelected(true);
					maleView.setSelected(false);
				}
				nickInput.setCursorVisible(false);
				break;
			case R.id.rl_age: {
				// 生日选择
				nickInput.setCursorVisible(false);
				String birdthWord = null;
				// A picked birthday is reopened as "yyyy-MM-dd"; otherwise the picker starts 22
				// years back from today's date.
				if (birthday != 0) {
					birdthWord = DateUtils.formatDate(birthday, "yyyy-MM-dd");
				} else {
					Calendar calendar = Calendar.getInstance();
					calendar.set(Calendar.YEAR, calendar.get(Calendar.YEAR) - 22);
					long defaultBirthday = calendar.getTimeInMillis();
					birdthWord = DateUtils.formatDate(defaultBirthday, "yyyy-MM-dd");
				}
				CustomDatePicker datePicker = new CustomDatePicker(this, birdthWord, new BirthdayPickListener2(this));
				datePicker.show();
			} break;
			case R.id.btn_enter: {
				// Checks run in the order portrait, birthday, nickname, password; the first
				// failure shows a warning and stops the submit.
				if (TextUtils.isEmpty(portraitPath)) {
					// 头像为空
					ToastUtils.showWarning(getString(R.string.userinfo_portrait_empty));
					return ;
				}
				if (birthday == 0) {
					// 生日为空
					ToastUtils.showWarning(getString(R.string.userinfo_birthday_empty));
					return ;
				}
				if (TextUtils.isEmpty(nickInput.getText().toString())) {
					// 用户昵称为空
					nickInput.requestFocus();
					AppUtil.focusAndShowKeyboard(nickInput);
					ToastUtils.showWarning(getString(R.string.userinfo_nick_empty));
					return;
				}
				// Only types 1 and 3 require a password; other types reuse the stored one in
				// RegisterThread.
				if((type == 3 ||
						(type == 1)) && TextUtils.isEmpty(passwordInput.getText().toString())) {
					// 密码为空
					AppUtil.focusAndShowKeyboard(passwordInput);
					ToastUtils.showWarning(getString(R.string.userinfo_psw_empty));
					return;
				}
				// The loading dialog stays up until ActivityHandler dismisses it for message 1, 2
				// or 3.
				loadingDialog.show();
				new RegisterThread().start();
			} break;
		}
	}
	
	/**
	 * Static with a weak reference so queued messages do not keep a finished activity alive; when
	 * the activity is gone each message is dropped.
	 */
	static class ActivityHandler extends Handler {
		
		private WeakReference<UserInfoActivity> activityRef;
		
		private ActivityHandler(UserInfoActivity activity) {
			// The no-argument Handler constructor binds to the looper of the creating thread, here
			// the main thread from onCreate, so every case below may touch views.
			super();
			activityRef = new WeakReference<UserInfoActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			UserInfoActivity activity = activityRef.get();
			if (activity == null) {
				return;
			}
			// Message 0 is a successful registration, 1 a request error, 2 a finished profile
			// update and 3 a failed one.
			switch(msg.what) {
				case 0: {
					// 注册成功，存入到本地
					int sex = activity.maleView.isSelected() ? 1 : 2;
					String userName = activity.nickInput.getText().toString();
					PrefManager.getInstance().setString("nickName", userName);
					PrefManager.getInstance().setInt("userSex", sex);
					PrefManager.getInstance().setLong("birthday", activity.birthday);
					PrefManager.getInstance().setInt("sex", 3 - sex);
					PrefManager.getInstance().setInt("loginSex", sex);
					String portraitPath = activity.portraitPath;
					int index = portraitPath.lastIndexOf(".");
					String ext = "jpg";
					if(index >= 0 && index >= portraitPath.length() - 2) {
						ext = portraitPath.substring(index + 1);
					}
					// Upload file names always end in jpg, whatever the portrait file's own
					// extension.
					ext = "jpg";	// 上传统一使用jpg
					String fileName = FileUtil.generateFileName(3, 1, ext);
					File portraitFile = new File(activity.portraitPath);
					// If the cropped file is missing or empty, message 3 is posted to this
					// handler, so the user still reaches NeonActivity but with a warning.
					if (portraitFile == null || !portraitFile.exists() 
								|| !portraitFile.isFile() || portraitFile.length() <= 0) {
						// 适用于删除了源文件的情况
						Message msg2 = activity.handler.obtainMessage();
						msg2.what = 3;
						msg2.obj = activity.getString(R.string.userinfo_select_not_exist, activity.portraitPath);
						activity.handler.sendMessage(msg2);
						return ;
					}
					// 七牛上传头像文件并更新本地信息
					PortraitCropCallback cropCallback = new PortraitCropCallback(this, activity);
					QiniuUploadCallback uploadCallback = new QiniuUploadCallback(this, activity);
					// Qiniu options with no extra parameters or MIME type and with CRC checking
					// off.
					UploadOptions qiniuOptions = new UploadOptions(null, null, false, new QiniuProgressListener(this), new QiniuCancelChecker(this));
					MediaUploader.getInstance().upload(4, fileName, portraitFile.getAbsolutePath(), 
								cropCallback, uploadCallback, qiniuOptions);
				}	break;
				case 1: {
					// 请求错误
					activity.loadingDialog.dismiss();
					String infoMessage = (String)msg.obj;
					ToastUtils.showWarning(infoMessage);
				}	break;
				case 2: {
					// 更新信息成功
					activity.loadingDialog.dismiss();
					// RESULT_OK is set before finishing so the caller receives it once this page
					// closes.
					activity.setResult(RESULT_OK);
					activity.startActivity(new Intent(activity,
							NeonActivity.class));
					activity.finishWithTransition();
				}	break;
				case 3: {
					// 更新信息失败
					PrefManager.getInstance().setBoolean("hasFace", false);
					activity.loadingDialog.dismiss();
					activity.setResult(RESULT_OK);
					String errorMsg = (String)msg.obj;
					ToastUtils.showWarning(errorMsg);
					activity.startActivity(new Intent(activity, NeonActivity.class));
					activity.finishWithTransition();
					AppUtil.trackError(errorMsg);
				}	break;
			}
		}
		
	}
	
	public class NickTextWatcher implements TextWatcher {

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			int length = s.length();
			if (clearNickButton != null) {
				// The clear button is visible only while the nickname holds at least one
				// character.
				clearNickButton.setVisibility((s == null ? false : length >= 1) ? View.VISIBLE : View.GONE);
			}
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
		
	}
	
	public class PasswordTextWatcher implements TextWatcher {

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			if (clearPasswordButton != null) {
				// Same rule as the nickname watcher, for the password clear button.
				clearPasswordButton.setVisibility((s == null ? false : s.length() >= 1) ? View.VISIBLE : View.GONE);
			}
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
		
	}
	
	/**
	 * Runs the blocking register request off the UI thread and reports each outcome only through
	 * handler messages.
	 */
	private class RegisterThread extends Thread {
		@Override
		public void run() {
			super.run();
			final String number = PrefManager.getInstance().getString("number");
			final String countryCode = PrefManager.getInstance().getString("countryCode");
			String password = "";
			// 需要输入密码时，加密输入的密码
			if (type == 3) {
				password = passwordInput.getText().toString();
				password = CryptoUtil.encrypt(password);
				password = password.replaceAll("\r|\n", "");
			} else if (type == 1) {
				password = passwordInput.getText().toString();
				password = CryptoUtil.encrypt(password);
				password = password.replaceAll("\r|\n", "");
			} else {
				password = PrefManager.getInstance().getString("password");
			}
			final int sex = maleView.isSelected() ? 1 : 2;
			String userName = nickInput.getText().toString();
			// Preference values serve as the fallback location; they are stored as floats, so
			// fresh coordinates lose precision when saved back.
			double lat = PrefManager.getInstance().getFloat("lat");
			double lng = PrefManager.getInstance().getFloat("lon");
			String country = PrefManager.getInstance().getString("country");
			String province = PrefManager.getInstance().getString("province");
			String city = PrefManager.getInstance().getString("city");
			String district = PrefManager.getInstance().getString("district");
			
			// The field is copied once so the null check and the later calls use the same binder.
			PositionService.LocationBinder binder = positionBinder;
			if (binder != null) {
				BDLocation bdLocation = binder.getLocation();
				// A fresh fix overwrites the saved coordinates, so the next fallback uses the
				// newer values.
				if (bdLocation != null) {
					lat = bdLocation.getLatitude();
					lng = bdLocation.getLongitude();
					PrefManager.getInstance().setFloat("lat", (float)lat);
					PrefManager.getInstance().setFloat("lon", (float)lng);
				}
				ReverseGeoCodeResult geoCodeResult = binder.getGeoResult();
				// Reverse-geocoded address parts replace the saved country, province, city and
				// district and are written back to preferences.
				if (geoCodeResult != null) {
					ReverseGeoCodeResult.AddressComponent detail = geoCodeResult.getAddressDetail();
					country = detail.countryName;
					province = detail.province;
					city = detail.city;
					district = detail.district;
					PrefManager.getInstance().setString("country", country);
					PrefManager.getInstance().setString("province", province);
					PrefManager.getInstance().setString("city", city);
					PrefManager.getInstance().setString("district", district);
				}
			}
			
			IFRegister registry = new IFRegister(number, countryCode, sex, 
					birthday, password, userName, 
					lat, lng, 
					country, province, city, district);
			
			String result = ConnectUtil.getInstance().register(registry);
			// An empty response counts as a network error and posts message 1.
			if (TextUtils.isEmpty(result)) {
				Message msg = handler.obtainMessage();
				msg.what = 1;
				msg.obj = getString(R.string.connectutil_net_error);
				handler.sendMessage(msg);
			} else {
				try {
					JSONObject object = new JSONObject(result);
					String code = object.optString("code");
					String message = object.optString("msg");
					// Code "0" is success; any other code is turned into user text by
					// ConnectUtil.getErrorMessage and sent as message 1.
					if (code.equals("0")) {
						// 注册成功
						// 小米推送绑定用户
						if (PrefManager.getInstance().getBoolean("useXiaomi") == true) {
							long uid = PrefManager.getInstance().getLong("userId");
							if (uid != -1) {
								MiPushClient.setAlias(MyApplication.getAppContext(), String.valueOf(uid), null);
							}
						}
						// 信鸽推送
						MyApplication.getInstance().initXgPush();
						// 标记显示推送引导
						PrefManager.getInstance().setBoolean("pushWelcome", true);
						// Saving the profile and uploading the portrait continue on the main
						// thread in message 0.
						handler.sendEmptyMessage(0);
					} else {
						Message msg = handler.obtainMessage();
						msg.what = 1;
						msg.obj = ConnectUtil.getErrorMessage(code, message);
						handler.sendMessage(msg);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Message msg = handler.obtainMessage();
					msg.what = 1;
					msg.obj = getString(R.string.connectutil_resolve_fail, e.getMessage());
					handler.sendMessage(msg);
				}
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The displayed bitmaps are released before the service is unbound.
		moreView.setImageBitmap(null);
		portraitView.setImageBitmap(null);
		System.gc();
		// The service is always bound in onCreate, so always unbind it and clear the binder.
		unbindService(serviceConnection);
		positionBinder = null;
	}
	
	
}

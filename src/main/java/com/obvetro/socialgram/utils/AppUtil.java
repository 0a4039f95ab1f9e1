/*
 * Static helpers shared by the app's screens: soft keyboard control, the translucent status bar
 * flag, launching another installed app, reading a declared field by reflection, building the
 * image disk cache, finding an item's index in a list by id, styling a count badge, checking for a
 * running service and reporting an error to StatService. The class keeps no state of its own.
 * Several methods lock on shared StringUtil keys instead, and indexOfTimeLine and indexOfFriend
 * use the same key, so they never run at once. focusAndShowKeyboard requests focus at once and
 * leaves the show step to ShowKeyboardTask on a Timer thread.
 */
package com.obvetro.socialgram.utils;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvetro.socialgram.R;
import com.obvetro.socialgram.model.DatComment;
import com.obvetro.socialgram.model.DatFriend;
import com.obvetro.socialgram.model.DatRecGift;
import com.obvetro.socialgram.model.DatTimeLine;
import com.obvetro.socialgram.model.RTNearBy;
import com.obvetro.socialgram.ui.MyApplication;
import com.obvetro.socialgram.widget.ToastUtils;
import com.tencent.stat.StatService;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Properties;
import java.util.Timer;

public class AppUtil {

	/**
	 * Focus is requested synchronously. Showing the keyboard is deferred by 100 ms to
	 * ShowKeyboardTask on a new Timer, so the input method is asked only after the focus request;
	 * each call creates its own Timer thread.
	 */
	public static void focusAndShowKeyboard(EditText editText) {
		/**
		 * 获取焦点
		 */
		editText.requestFocus();
		/**
		 * 调用手动弹出键盘的函数
		 */
		new Timer().schedule(new ShowKeyboardTask(editText), 100);
	}

	public static void hideKeyboard(Activity act) {
		if (act != null) {
			InputMethodManager imm = (InputMethodManager) act
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			// Does nothing when the window's soft input mode is exactly SOFT_INPUT_STATE_HIDDEN or
			// when no view has focus, because the window token is taken from the focused view; a
			// null activity is ignored as well.
			if (act.getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
					&& act.getCurrentFocus() != null)
				imm.hideSoftInputFromWindow(act.getCurrentFocus()
						.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	public static void toggleKeyboard() {
		InputMethodManager imm = (InputMethodManager) MyApplication.getAppContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// toggleSoftInput shows the keyboard if it is hidden and hides it if it is shown; it goes
		// through the application context, so no activity is needed.
		imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
	}

	/**
	 * 设置是否低调地 是否使用沉浸式状态栏 仅在android4.4以上起作用
	 * 
	 * @param activity
	 *            需要设置的activity
	 * @param on
	 *            是否开启
	 * @return 是否设置成功
	 * **/
	@TargetApi(19)
	public static boolean setTranslucentStatusBar(Activity activity, boolean on) {
		boolean flag = false;
		// Below API 19 the window is left unchanged and false is returned; on 19 and above the
		// result is true whether the flag was set or cleared.
		if (Build.VERSION.SDK_INT >= 19) {
			Window win = activity.getWindow();
			WindowManager.LayoutParams winParams = win.getAttributes();
			final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
			if (on) {
				// OR sets only the translucent status bit, and AND with its complement clears only
				// that bit, so the other window flags stay as they were.
				winParams.flags |= bits;
			} else {
				winParams.flags &= ~bits;
			}
			win.setAttributes(winParams);
			flag = true;

			ViewGroup contentView = (ViewGroup) activity.getWindow()
					.getDecorView();
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					DisplayUtils.getStatusBarHeight(activity));
		}
		return flag;
	}

	/**
	 * 某app如果未安装，则返回false
	 *
	 * @param context
	 *            context
	 * @param packageName
	 *            包名
	 * @param appName
	 *            这个app的名字 用于提示用户
	 * @return 如果已经安装了 则启动此app并返回true
	 */
	public static boolean launchAppIfInstalled(Context context,
			String packageName, String appName) {
		boolean isInstalled = false;
		try {
			// getPackageInfo throws NameNotFoundException for a package that is not installed,
			// which is what leaves isInstalled false; its return value is otherwise unused.
			context.getPackageManager().getPackageInfo(packageName, 0);
			isInstalled = true;
		} catch (PackageManager.NameNotFoundException nf) {
			nf.printStackTrace();
			isInstalled = false;
		}
		// An installed app is started through its launch intent; a missing one instead gets a
		// warning toast with appName filled into the string resource.
		if (isInstalled) {
			// 已经安装
			Intent in = context.getPackageManager()
					.getLaunchIntentForPackage(packageName);
			context.startActivity(in);
		} else {
			// 未安装
			ToastUtils.showWarning(context.getString(
					R.string.otherutil_notinstall,
					appName));
		}
		return isInstalled;
	}

	public static Object getPrivateField(Object layoutInflater, String name)
			throws NoSuchFieldException, IllegalAccessException {
		Class layoutInflaterClass = layoutInflater.getClass();
		// getDeclaredField looks only at fields declared by the object's own runtime class, not
		// inherited ones, and throws NoSuchFieldException when the name is absent.
		Field field = layoutInflaterClass.getDeclaredField(name);
		if (field != null) {
			field.setAccessible(true);
			Object value = (Object) field.get(layoutInflater);
			return value;
		}
		return null;
	}

	public static com.imageloader.cache.DiskCache createDiskCache() {
		// Each call builds a new DiskCache in the media cache directory, with file names from
		// CacheFileNamer; the BITMAP_UTILS_KEY lock stops two callers from building one at the
		// same time.
		synchronized (StringUtil.BITMAP_UTILS_KEY) {
			// 创建图片缓存
			String cacheDir = FileUtil.getCacheDir("media").getAbsolutePath();
			com.imageloader.cache.DiskCache diskCache = new com.imageloader.cache.DiskCache(
					MyApplication.getAppContext(), cacheDir);
			diskCache.setTimeout(1000 * 15);
			diskCache.setShowOriginal(false);
			diskCache.setFileNameGenerator(new CacheFileNamer());// 离线图片命名规则
			diskCache.setDiskCacheEnabled(true);
			diskCache.setCacheEnabled(true);
			return diskCache;
		}
	}

	/**
	 * 通过id判断list中是否有相同的timeline
	 * 
	 * @param timeLine
	 * @param list2
	 * @return 第几个和它是一样的，-1没有相同的
	 */
	public static int indexOfTimeLine(DatTimeLine timeLine, List<DatTimeLine> list2) {
		// Returns the index of the first entry with an equal momentId, or -1 for a null list, a
		// null timeLine or no match; the timeLine's own momentId must not be null, because equals
		// is called on it.
		synchronized (StringUtil.IS_SAME_POST_KEY) {
			int index = -1;

			if (list2 == null || timeLine == null) {
				return index;
			}

			String postId = timeLine.getMomentId();

			for (int i = 0; i < list2.size(); i++) {
				if (postId.equals(list2.get(i).getMomentId())) {
					return i;
				}
			}

			return index;
		}
	}

	/**
	 * 查看朋友list中是否有id重复的项
	 * 
	 * @param friend
	 * @param list2
	 * @return 第几个
	 */
	public static int indexOfFriend(DatFriend friend, List<DatFriend> list2) {
		// Shares the IS_SAME_POST_KEY lock with indexOfTimeLine and compares userId values with
		// ==, returning the first matching index or -1.
		synchronized (StringUtil.IS_SAME_POST_KEY) {
			int index = -1;

			if (list2 == null || friend == null) {
				return index;
			}

			long friendId = friend.getUserId();

			for (int i = 0; i < list2.size(); i++) {
				if (friendId == (list2.get(i).getUserId())) {
					return i;
				}
			}

			return index;
		}
	}

	/**
	 * 查看附近的人中是否有重复的项
	 * 
	 * @param nearByFriend
	 * @param list2
	 * @return 第几个
	 */
	public static int indexOfNearBy(RTNearBy nearByFriend, List<RTNearBy> list2) {
		int index = -1;

		if (list2 == null || nearByFriend == null) {
			return index;
		}

		// Entries match when their toString output is equal, so what counts as a duplicate depends
		// wholly on RTNearBy.toString.
		String nearBy = nearByFriend.toString();

		for (int i = 0; i < list2.size(); i++) {
			if (nearBy.equals(list2.get(i).toString())) {
				return i;
			}
		}

		return index;
	}

	
	/**
	 * 查看评论的list中是否有id重复的项
	 * 
	 * @param comment
	 * @param list2
	 * @return 第几个
	 */
	public static int indexOfComment(DatComment comment, List<DatComment> list2) {
		int index = -1;

		if (list2 == null || comment == null) {
			return index;
		}

		// Comment ids are compared as primitive longs; the first match wins and -1 means none.
		long id = comment.getCommentId();

		for (int i = 0; i < list2.size(); i++) {
			if (id == list2.get(i).getCommentId()) {
				return i;
			}
		}

		return index;
	}
	
	/**
	 * 查看送礼物的list中是否有id重复的项
	 * 
	 * @param gift
	 * @param list2
	 * @return 第几个
	 */
	public static int indexOfGift(DatRecGift gift, List<DatRecGift> list2) {
		int index = -1;

		if (list2 == null || gift == null) {
			return index;
		}

		long id = gift.getRecordId();

		for (int i = 0; i < list2.size(); i++) {
			if (id == list2.get(i).getRecordId()) {
				return i;
			}
		}
		return index;
	}

	public static int maxOf(int[] list) {
		// The array must hold at least one element, because list[0] seeds the result; for {3, 7,
		// 5} the result goes 3, 7, 7 and 7 is returned.
		int result = list[0];
		for (int i : list) {
			result = i > result ? i : result;
		}
		return result;
	}

	public static void setBadgeCount(TextView hintTv, int count) {
		// Runs under the HINT_KEY lock. A count of zero or less hides the view, but it is still
		// styled, and counts above 99 show as 99+, so 120 reads 99+.
		synchronized (StringUtil.HINT_KEY) {
			int badgeCount = count;
			hintTv.setVisibility(count > 0 ? View.VISIBLE
					: View.GONE);
			hintTv.setTextColor(Color.WHITE);
			hintTv.setText(badgeCount > 99 ? "99+" : String
					.valueOf(badgeCount));
			int textSize = 9;
			textSize = DisplayUtils.isHighDpi() ? textSize : textSize;
			hintTv.setTextSize(textSize);

			int drawSize = 18;
			// get the color

			int stockColorIdRemind = ColorUtils.getProbeLineColor();

			// Counts 1 to 9 get a fixed 18 dp circle; anything else, such as 0 or 12, gets a
			// wrap-content rounded shape padded 4 dp at the sides and 1.5 dp at top and bottom.
			if (badgeCount > 0 && badgeCount <= 9) {
				// 一位数
				ViewGroup.LayoutParams textViewParams = hintTv
						.getLayoutParams();
				textViewParams.width = DisplayUtils.dpToPx(drawSize);
				textViewParams.height = DisplayUtils.dpToPx(drawSize);
				int borderPx = DisplayUtils.dpToPx(2);

				Drawable d = ImageUtils.createCircleFillStrokeDrawable(
						stockColorIdRemind, Color.WHITE, borderPx);

				VersionCompat.setViewBackground(hintTv, d);
			} else {

				float roundPx = DisplayUtils.dpToPx(6);
				float r = roundPx;
				ViewGroup.LayoutParams textViewParams = hintTv
						.getLayoutParams();
				// -2 is WRAP_CONTENT, so the view grows with its text.
				textViewParams.width = -2;
				textViewParams.height = -2;
				int leftPadding = DisplayUtils.dpToPx(4);
				int topPadding = DisplayUtils.dpToPx(1.5f);
				hintTv.setPadding(leftPadding, topPadding, leftPadding,
						topPadding);

				// The eight radii are an x and y pair for each of the four corners, all 6 dp here.
				float outerR[] = { r, r, r, r, r, r, r, r };
				int borderPx = DisplayUtils.dpToPx(2);
				Drawable d = ImageUtils.createStrokedRoundDrawable(
						stockColorIdRemind, Color.WHITE, borderPx, outerR);

				VersionCompat.setViewBackground(hintTv, d);
			}

		}
	}

	public static boolean isServiceRunning(String serviceName) {
		boolean isRunning = false;
		ActivityManager activityManager = (ActivityManager) MyApplication.getAppContext()
				.getSystemService(Context.ACTIVITY_SERVICE);
		java.util.List<ActivityManager.RunningServiceInfo> serviceList = activityManager
				.getRunningServices(100);
		for (ActivityManager.RunningServiceInfo info : serviceList) {
			String className = info.service.getClassName();
			Logger2.info("lihua", "ClassName is:" + className);
			if (serviceName.equals(className)) {
				isRunning = true;
				break;
			}
		}
		return isRunning;
	}

	public static void trackError(String err){
		Properties prop = new Properties();
		// The key is head joined to the version code, and the value is the device info and err
		// joined by an underscore; for version code 12 and err timeout the key is head12 and the
		// value ends in _timeout.
		prop.setProperty("head" + MyApplication.getInstance().getVersionCode(),
				MyApplication.getInstance().getDeviceInfo() + "_" + err);
		StatService.trackCustomKVEvent(MyApplication.getAppContext(),
				"error", prop);
	}
}

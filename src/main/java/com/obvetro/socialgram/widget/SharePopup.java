/*
 * Builds a share popup: the constructor turns one of two resource groups into a sorted list of
 * SharePlatform entries, lays them out in a grid, and wires the background, cancel button and
 * dismiss listeners. PlatformAdapter binds each entry to a cell whose click hands the entry's
 * localized name to share, which starts ShortUrlThread. ShareRunnable later maps that same name
 * back to a platform, so names must come from the same string resources. show displays the window
 * and installs a zero-length layout animation whose end callback, in SharePopupAnimationListener,
 * installs the visible one.
 */
package com.obvetro.socialgram.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.LayoutAnimationController;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvetro.socialgram.R;
import com.obvetro.socialgram.model.ShareContent;
import com.obvetro.socialgram.model.SharePlatform;
import com.obvetro.socialgram.utils.DisplayUtils;
import com.obvetro.socialgram.utils.VersionCompat;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SharePopup {
	boolean showing = false;

	// 微信好友，微信朋友圈，微博，QQ空间，QQ好友，短信，邮件，复制

	private int[] momentTextRes = new int[] {
			R.string.sharepopup_wechat_moment, R.string.sharepopup_qq_moment,
			R.string.sharepopup_weibo };

	private int[] momentIconRes = new int[] { R.drawable.sharepopup_moment,
			R.drawable.sharepopup_qqzone, R.drawable.sharepopup_weibo, };

	private int[] allTextRes = new int[] { R.string.sharepopup_wechat,
			R.string.sharepopup_wechat_moment, R.string.sharepopup_weibo,
			R.string.sharepopup_qq_moment, R.string.sharepopup_qq,
			R.string.sharepopup_shortmsg, R.string.sharepopup_email,
			R.string.sharepopup_copy
			};

	private int[] allIconRes = new int[] { R.drawable.sharepopup_wechat,
			R.drawable.sharepopup_moment, R.drawable.sharepopup_weibo,
			R.drawable.sharepopup_qqzone, R.drawable.sharepopup_qq,
			R.drawable.sharepopup_msg, R.drawable.sharepopup_email,
			R.drawable.sharepopup_copy
			};
	
	/**
	 * textResGroups and iconResGroups are indexed in parallel with this array: 0 selects the three
	 * moment platforms and 1 selects all eight. Within a group the text and icon arrays must keep
	 * the same length and order.
	 */
	private int[] groupSelectors = new int[] {0,1};

	private int[][] textResGroups = new int[][] {
		momentTextRes, allTextRes
	};
	
	private int[][] iconResGroups = new int[][] {
		momentIconRes, allIconRes
	};


	private List<SharePlatform> platforms;

	PopupWindow popupWindow;

	Context context;

	ShareContent shareContent;

	ShareCallback callback;

	public interface ShareCallback {
	}

	public void setCallback(ShareCallback callback) {
		this.callback = callback;
	}

	/**
	 * index must be 0 or 1; any other value matches no group and leaves platforms null.
	 */
	public SharePopup(Context context, int index, ShareContent shareContent) {

		this.context = context;

		for(int i = 0; i < groupSelectors.length; i ++){
			if(index==i){
				this.platforms = new ArrayList<SharePlatform>();
				
				for (int j = 0; j < textResGroups[i].length; j++) {
					SharePlatform platform = new SharePlatform();
					platform.setName(context.getString(textResGroups[i][j]));
					platform.setResId(iconResGroups[i][j]);
					// Priority is the position inside the group, and Collections.sort then orders
					// the list by SharePlatform's own comparison.
					platform.setPriority(j);
					platforms.add(platform);
				}
				Collections.sort(platforms);
				break;
			}
		}
		
		
		this.shareContent = shareContent;

		View view = View.inflate(context, R.layout.popup_share, null);
		popupWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		popupWindow.setBackgroundDrawable(new ColorDrawable(0x00ffffff));
		popupWindow.setFocusable(true);
		popupWindow
				.setOnDismissListener(new SharePopupDismissListener(this));

		((RelativeLayout) view.findViewById(R.id.rl_parent)).setOnClickListener(
				new SharePopupClickListener(this));

		// 处理平台图标
		GridView platforms = (GridView) view.findViewById(R.id.gv_platforms);
		int shareItemNum = this.platforms.size();

		int numColumns = 0;

		// Columns by item count: 1 to 3 gives 3, 4 gives 4, 5 or 6 gives 3, more than 6 gives 4,
		// and 0 leaves 0. For example, the three-item group fills one row of 3 and the eight-item
		// group fills two rows of 4.
		if (shareItemNum > 0 && shareItemNum < 4) {
			numColumns = 3;
		} else if (shareItemNum == 4) {
			numColumns = 4;
		} else if (shareItemNum > 4 && shareItemNum <= 6) {
			numColumns = 3;
		} else if (shareItemNum > 6) {
			numColumns = 4;
		}

		platforms.setNumColumns(numColumns);
		platforms.setAdapter(new PlatformAdapter());

		// 处理取消按钮
		TextView cancel = (TextView) view.findViewById(R.id.tv_cancel);
		cancel.setOnClickListener(new SharePopupCancelListener(this));
		cancel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DisplayUtils
				.isHighDpi() ? 13 : 15);
	}

	public void show(View view) {
		try {
			if (popupWindow == null) {
				return;
			}
			showing = true;
			View contentView = popupWindow.getContentView();
			popupWindow.showAtLocation(view, VersionCompat.getStartGravity()
					| Gravity.TOP, 0, 0);

			// Zero duration makes this animation end at once; its listener then installs the 150
			// ms bounce used for the grid cells and the cancel button.
			TranslateAnimation tas = new TranslateAnimation(
					Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT,
					0, Animation.RELATIVE_TO_PARENT, 1, 0, 100);
			tas.setDuration(0);
			tas.setRepeatCount(0);
			tas.setAnimationListener(new SharePopupAnimationListener(this));

			GridView gridView = (GridView) contentView
					.findViewById(R.id.gv_platforms);
			LayoutAnimationController controller = new LayoutAnimationController(
					tas);
			controller.setOrder(LayoutAnimationController.ORDER_NORMAL);
			controller.setDelay(0);
			gridView.setLayoutAnimation(controller);

			TextView cancel = (TextView) contentView
					.findViewById(R.id.tv_cancel);
			cancel.setAnimation(tas);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void dismiss() {
		try {
			if (popupWindow == null) {
				return;
			}
			showing = false;

			popupWindow.dismiss();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private class ViewHolder {
		private ImageView icon;
		private TextView name;
		private View divider;
	}

	class PlatformAdapter extends BaseAdapter {
		final SharePopup popup = SharePopup.this;

		@Override
		public int getCount() {
			// Shows at most eight cells; a longer list is cut after the first eight, which with
			// four columns is two rows.
			int total = platforms.size();
			if (total < 8) {
				return total;
			}
			return 8;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(context,
						R.layout.gridview_platforms, null);
				holder.icon = (ImageView) convertView
						.findViewById(R.id.iv_icon);
				holder.name = (TextView) convertView.findViewById(R.id.tv_name);
				holder.divider = convertView.findViewById(R.id.view_divider);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			SharePlatform sp = platforms.get(position);
			int resId = sp.getResId();
			holder.icon.setImageResource(resId);

			String platformName = sp.getName();
			holder.name.setText(platformName);

			// A new listener is made on every bind, so a recycled cell always shares the platform
			// it currently shows.
			convertView.setOnClickListener(new SharePlatformClickListener(this,
					platformName));

			// 判断是否下划线
			if (position > 3) {
				holder.divider.setVisibility(View.GONE);
			} else {
				holder.divider.setVisibility(View.VISIBLE);
			}

			holder.name.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DisplayUtils
					.isHighDpi() ? 11 : 13);

			return convertView;
		}
	}

	/**
	 * synchronized covers only starting the thread; the URL shortening and the SDK share run
	 * later, first off and then on the main thread.
	 */
	public static synchronized void share(ShareContent content, Context context,
			ShareCallback callback, String platformName) {
		new ShortUrlThread(content, platformName, context, callback).start();
	}

}

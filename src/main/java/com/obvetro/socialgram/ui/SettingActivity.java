/*
 * Shows the settings screen as a fixed list of menu entries in a RecyclerView. SettingAdapter
 * turns each string resource ID in menuItems into a view type: 0 for a plain row, 1 for a row with
 * an icon, and 2 for the exit button. It builds the matching layout in onCreateViewHolder and
 * attaches a click listener per entry in onBindViewHolder. SettingItemDecoration puts larger gaps
 * above positions 0 and 4. The back arrow and the back key both close the screen with the same
 * slide animation.
 */
package com.obvetro.socialgram.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvetro.socialgram.R;
import com.obvetro.socialgram.utils.ColorUtils;
import com.obvetro.socialgram.utils.DisplayUtils;
import com.obvetro.socialgram.utils.ImageUtils;
import com.obvetro.socialgram.utils.VersionCompat;

import java.lang.ref.WeakReference;

public class SettingActivity extends BaseActivity implements View.OnClickListener{
	/**
	 * Gives "com.obvetro.socialgram.ui.SettingActivity.ACTION_RELOAD_NEARBY". It follows the class
	 * name if the class is renamed or moved.
	 */
	public static final String ACTION_RELOAD_NEARBY = new StringBuilder(SettingActivity.class.getName()).append(".ACTION_RELOAD_NEARBY").toString();
	private RecyclerView recyclerView;
	private SettingAdapter settingAdapter;
	/**
	 * Holds the activity only through a WeakReference, so messages still queued on it do not keep
	 * a finished activity alive.
	 */
	private SettingHandler handler;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		// The handler is created before the layout so that it exists before any view is built.
		handler = new SettingHandler(this);
		//顶部bar
		RelativeLayout backLayout = (RelativeLayout) findViewById(R.id.rl_back);
		backLayout.setOnClickListener(this);
		ImageView backIcon = (ImageView) findViewById(R.id.iv_back);
		backIcon.setImageDrawable(ImageUtils.createImageStateDrawable(Color.TRANSPARENT, 0xffffff, R.drawable.share_back, R.drawable.share_back, android.R.attr.state_pressed));
		TextView titleView = (TextView) findViewById(R.id.tv_title);
		
		recyclerView = (RecyclerView) findViewById(R.id.rcv);
		recyclerView.addItemDecoration(new SettingItemDecoration());
		recyclerView.setLayoutManager(new LinearLayoutManager(this));
		settingAdapter = new SettingAdapter();
		recyclerView.setAdapter(settingAdapter);
		// 适配
		boolean isHighDPi = DisplayUtils.isHighDpi();
		float titleSmallSize = getResources().getDimension(R.dimen.title_small);
		float titleLargeSize = getResources().getDimension(R.dimen.title_large);
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				isHighDPi ? titleSmallSize : titleLargeSize);
	}

	@Override
	public void onBackPressed() {
		finishWithTransition();
	}
	
	final void finishWithTransition(){
		// The pending transition is set right after finish so the custom animation replaces the
		// default one.
		finish();
		overridePendingTransition(R.anim.filter_bottom_in,R.anim.filter_bottom_out);
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_back:
			onBackPressed();
			break;
		default:
			break;
		}
	}
	
	/***ADAPTER*/
	class SettingAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
		final SettingActivity activity = SettingActivity.this;

		/**
		 * Array order is screen order, and SettingItemDecoration relies on it. There are six
		 * entries, and index 4 is setting_about, so the larger gap falls before "about".
		 */
		private int[] menuItems = {R.string.setting_safe_private, R.string.setting_push, R.string.setting_cache, R.string.setting_help, R.string.setting_about, R.string.setting_exit};
		
		private SettingAdapter() {
		}
		
		@Override
		public int getItemViewType(int position) {
			// Switches on the entry's resource ID rather than its position. setting_gift gives
			// type 1, setting_exit gives type 2, and every other ID gives type 0.
			switch (menuItems[position]) {
			case R.string.setting_gift:
				return 1;
			case R.string.setting_exit:
				return 2;
			default:
				break;
			}
			return 0;
		}
		
		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			RecyclerView.ViewHolder holder = null;
			Context context = parent.getContext();
			boolean isHighDpi = DisplayUtils.isHighDpi();
			switch(viewType){
			case 0:
				View sexView = View.inflate(context, R.layout.recycler_setting_sex, null);
				holder = new SexViewHolder(sexView);
				//sex
				((SexViewHolder)holder).titleView.setTextSize(isHighDpi ? 13:15);
				((SexViewHolder)holder).subText.setTextSize(isHighDpi ? 13:15);
				((SexViewHolder)holder).subText.setText("");
				StateListDrawable sexStateDrawable = ImageUtils.createImageStateDrawable(Color.TRANSPARENT, 0xffffff, R.drawable.sysmsg_next, R.drawable.sysmsg_next, android.R.attr.state_pressed);
				((SexViewHolder)holder).nextIcon.setImageDrawable(sexStateDrawable);
				break;
			case 1:
				View giftView = View.inflate(context, R.layout.recycler_setting_gift, null);
				holder = new GiftViewHolder(giftView);
				((GiftViewHolder)holder).titleView.setTextSize(isHighDpi ? 13:15);
				((GiftViewHolder)holder).subIcon.setImageResource(R.drawable.setting_gold);
				StateListDrawable giftStateDrawable = ImageUtils.createImageStateDrawable(Color.TRANSPARENT, 0xffffff, R.drawable.sysmsg_next, R.drawable.sysmsg_next, android.R.attr.state_pressed);
				((GiftViewHolder)holder).nextIcon.setImageDrawable(giftStateDrawable);
				break;
			case 2:
				View exitView = View.inflate(context, R.layout.recycler_setting_exit, null);
				holder = new ExitViewHolder(exitView);
				((ExitViewHolder)holder).exitButton.setTextSize(isHighDpi ? 16:18);
				// A single 5 dp corner radius, passed as a one-element array.
				float[] radius = {DisplayUtils.dpToPx(5.0F)};
				int disableColor = ColorUtils.getProbeLineColor();
				// Built from the probe-line colour and a 50% alpha copy of it, keyed on the
				// pressed state.
				StateListDrawable exitDrawable = ImageUtils.createRoundRectStateDrawable(disableColor, ColorUtils.withAlpha(disableColor, 0.5f),radius, android.R.attr.state_pressed);
				VersionCompat.setViewBackground(((ExitViewHolder)holder).exitButton, exitDrawable);
			}
			return holder;
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
			int menu = menuItems[position];
			// Uses the same getItemViewType as onCreateViewHolder, so each cast below matches the
			// holder that was built for that type.
			switch (getItemViewType(position)) {
			case 0:
				((SexViewHolder)viewHolder).titleView.setText(menu);
				SexViewHolder holder = (SexViewHolder)viewHolder;
				// Each type-0 entry gets its own listener class, and each listener receives this
				// adapter. An ID that matches no case gets no listener.
				switch (menu) {
				case R.string.setting_push:
					holder.itemView.setOnClickListener(new PushClickListener(this));
					break;
				case R.string.setting_safe_private:
					holder.itemView.setOnClickListener(new SafetyClickListener(this));
					break;
				case R.string.setting_cache:
					holder.itemView.setOnClickListener(new CacheClickListener(this));
					break;
				case R.string.setting_about: 
					holder.itemView.setOnClickListener(new AboutClickListener(this));
					break;
				case R.string.setting_help:
					holder.itemView.setOnClickListener(new HelpClickListener(this));
					break;
				default:
					break;
				}
				break;
			case 1:
				((GiftViewHolder)viewHolder).titleView.setText(menu);
				GiftViewHolder giftHolder = (GiftViewHolder) viewHolder;
				giftHolder.itemView.setOnClickListener(new AttentClickListener(this));
				break;
				
			case 2:
				((ExitViewHolder)viewHolder).exitButton.setOnClickListener(new ExitClickListener(this));
			default:
				break;
			}
		}

		@Override
		public int getItemCount() {
			// Always six, the length of menuItems.
			return menuItems.length;
		}
		
		private class SexViewHolder extends RecyclerView.ViewHolder{
			private TextView titleView;
			private TextView subText;
			private ImageView nextIcon;
			public SexViewHolder(View v){
				super(v);
				titleView = (TextView)v.findViewById(R.id.tv_menu);
				subText = (TextView) v.findViewById(R.id.tv_subMenu);
				nextIcon = (ImageView)v.findViewById(R.id.iv_next);
			}
		}
		
		private class GiftViewHolder extends RecyclerView.ViewHolder{
			private TextView titleView;
			private ImageView subIcon;
			private ImageView nextIcon;
			
			public GiftViewHolder(View v){
				super(v);
				titleView = (TextView)v.findViewById(R.id.tv_menu);
				subIcon = (ImageView) v.findViewById(R.id.iv_subMenu);
				nextIcon = (ImageView)v.findViewById(R.id.iv_next);
			}
		}
		
		private class ExitViewHolder extends RecyclerView.ViewHolder{
			private Button exitButton;
			public ExitViewHolder(View v){
				super(v);
				exitButton = (Button) v.findViewById(R.id.btn_exit);
			}
		}
	}
	
	
	/**
	 * Being static, the handler holds no hidden reference to the activity; activityRef is the only
	 * link.
	 */
	private static class SettingHandler extends Handler{
		private WeakReference<SettingActivity> activityRef; 
		
		private SettingHandler(SettingActivity activity){
			activityRef = new WeakReference<>(activity);
		}
		
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// get returns null once the activity has been collected.
			SettingActivity activity = activityRef.get();
			final int message = msg.what;
			
		}
	}
	
	/********
	 * ITEM DECOR
	 */
	public class SettingItemDecoration extends RecyclerView.ItemDecoration{

		@Override
		public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
				RecyclerView.State state) {
			// Rows get a 1 px top gap by default. Positions 0 and 4 get 5 dp: position 0 is the
			// first entry, and position 4 starts the about and exit group.
			int top= 1;
			switch (parent.getChildAdapterPosition(view)) {
			case 0:
			case 4:
				top = DisplayUtils.dpToPx(5.0F);
				break;
			default:
				break;
			}
			outRect.set(0, top, 0, 0);
		}
		
	}
}

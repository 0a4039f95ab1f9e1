/*
 * Shows the people who liked the current user. onCreate builds the views and then either posts an
 * empty result straight to MessageHandler or submits LoadLikesThread to a single-thread executor.
 * That thread fetches one JSON page at the current offset and turns it into DatFriend items,
 * skipping ones already shown and honouring the optional newLikeMeCount cap. It sends one Message
 * back to the main thread, where the handler creates the adapter, appends to it, or fills the
 * empty/error layout. offset, hasMore, loading and adapter are read and written by both the worker
 * thread and the main thread.
 */
package com.obvetro.socialgram.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.imageloader.cache.DiskCache;
import com.obvetro.socialgram.R;
import com.obvetro.socialgram.model.DatFriend;
import com.obvetro.socialgram.utils.AppUtil;
import com.obvetro.socialgram.utils.ConnectUtil;
import com.obvetro.socialgram.utils.DateUtils;
import com.obvetro.socialgram.utils.DisplayUtils;
import com.obvetro.socialgram.utils.ImageDownloader;
import com.obvetro.socialgram.utils.ImageUtils;
import com.obvetro.socialgram.utils.JsonUtils;
import com.obvetro.socialgram.utils.StringUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewLikeActivity extends BaseActivity implements View.OnClickListener {
	RecyclerView recyclerView;
	FriendAdapter adapter;
	public DiskCache imageLoader;
	ExecutorService executor;
	/**
	 * Count of JSON entries already requested. It grows by the whole page length, including
	 * skipped duplicates and entries dropped by the cap.
	 */
	public int offset=0;
	/**
	 * Cleared when the cap is reached or when onCreate decides there is nothing new to fetch.
	 */
	boolean hasMore=true;
	/**
	 * Set to true by the worker when a load starts, and set back to false by the handler on both
	 * success and error.
	 */
	public boolean loading=false;
	private MessageHandler handler;
	private LinearLayout emptyLayout;
	private ImageView emptyImage;
	private TextView emptyTitle;
	private TextView emptySubtitle;
	/**
	 * -1 means no cap. Any other value is the most items the list may hold in total, counting ones
	 * already shown.
	 */
	private int newLikeMeCount=-1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_newlike);
		handler=new MessageHandler(this);
		// With one thread, loads run one at a time in submission order. onDestroy shuts the
		// executor down.
		executor=Executors.newSingleThreadExecutor();
		imageLoader=AppUtil.createDiskCache();
		imageLoader.setCacheEnabled(true);
		// The same grey rounded drawable serves as the placeholder while loading and after a
		// failed load.
		GradientDrawable loadingHolder=ImageUtils.createRoundedColorDrawable(0xfff4f4f4, null);
		imageLoader.setLoadingDrawable(loadingHolder);
		imageLoader.setFailedDrawable(loadingHolder);
		newLikeMeCount=getIntent().getIntExtra("newLikeMeCount", newLikeMeCount);
		emptyLayout=(LinearLayout)findViewById(R.id.include_empty);
		emptyImage=(ImageView)emptyLayout.findViewById(R.id.iv_empty);
		emptyTitle=(TextView)emptyLayout.findViewById(R.id.tv_empty1);
		emptySubtitle=(TextView)emptyLayout.findViewById(R.id.tv_empty2);
		emptyLayout.setVisibility(View.GONE);
		RelativeLayout backButton=(RelativeLayout)findViewById(R.id.rl_back);
		backButton.setOnClickListener(this);
		ImageView backIcon=(ImageView)findViewById(R.id.iv_back);
		Drawable d=ImageUtils.createImageStateDrawable(0
				, 0xffffff
				, R.drawable.share_back
				, R.drawable.share_back
				, android.R.attr.state_pressed);
		backIcon.setImageDrawable(d);
		TextView titleView=(TextView)findViewById(R.id.tv_title);
		recyclerView=(RecyclerView)findViewById(R.id.rcv_newLike);
		recyclerView.setHasFixedSize(true);
		RecyclerView.ItemDecoration spacingDecoration=new SpacingItemDecoration();
		recyclerView.addItemDecoration(spacingDecoration);
		VerticalLayoutManager layoutManager=new VerticalLayoutManager(this);
		recyclerView.setLayoutManager(layoutManager);
		recyclerView.setOnTouchListener(new LikeListTouchListener(this));
		// When isHighDpi is true, the smaller title and empty-text dimensions are used. Otherwise
		// the larger ones are.
		final boolean isSmallHD=DisplayUtils.isHighDpi();
		final float s_title1=getResources().getDimension(R.dimen.title_small);
		final float s_title2=getResources().getDimension(R.dimen.title_large);
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, isSmallHD?s_title1:s_title2);
		final float s_empty1_1=getResources().getDimension(R.dimen.empty1_small);
		final float s_empty1_2=getResources().getDimension(R.dimen.empty1_large);
		final float s_empty2_1=getResources().getDimension(R.dimen.empty2_small);
		final float s_empty2_2=getResources().getDimension(R.dimen.empty2_large);
		emptyTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, isSmallHD?s_empty1_1:s_empty1_2);
		emptySubtitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, isSmallHD?s_empty2_1:s_empty2_2);
		// A passed count of 0 or any negative other than -1 means nothing new. The network is
		// skipped and an empty list is sent as a success, so the handler shows the empty layout.
		// For example, newLikeMeCount 0 leads straight to what=0 with no items.
		if(newLikeMeCount<=0&&newLikeMeCount!=-1){
			hasMore=false;
			Message msg=handler.obtainMessage();
			msg.what=0;
			msg.obj=new ArrayList<DatFriend>();
			handler.sendMessage(msg);
		}else{
			hasMore=true;
			executor.execute(new LoadLikesThread());
		}
	}
	
	@Override
	public void onBackPressed() {
		finish();
		// The transition must be set right after finish so the close animation applies.
		overridePendingTransition(R.anim.filter_bottom_in, R.anim.filter_bottom_out);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.rl_back:
			// 返回按钮单击
			onBackPressed();
			break;
		default:
			break;
		}
	}
	
	/**
	 * The handler appends straight into the list this adapter holds, then notifies the inserted
	 * range, so that list must stay the same object for the adapter's life.
	 */
	class FriendAdapter extends RecyclerView.Adapter<FriendAdapter.FriendViewHolder> {
		private RecyclerView recyclerView;
		private Activity activity;
		private ArrayList<DatFriend> friends;
		private int itemSize;
		private class FriendViewHolder extends RecyclerView.ViewHolder {
			private ImageView avatar;
			private TextView nameText;
			private TextView timeText;
			public FriendViewHolder(View itemView) {
				super(itemView);
				avatar=(ImageView)itemView.findViewById(R.id.iv_icon);
				nameText=(TextView)itemView.findViewById(R.id.tv_name);
				timeText=(TextView)itemView.findViewById(R.id.tv_time);
			}
		}
		
		/**
		 * Returns the held list itself, which both the worker and the handler use.
		 */
		public ArrayList<DatFriend> getFriends() {
			return friends;
		}

		private FriendAdapter(Activity activity, RecyclerView recyclerView, ArrayList<DatFriend> friends){
			this.activity=activity;
			this.recyclerView=recyclerView;
			this.friends=friends;
		}
		@Override
		public int getItemCount() {
			return friends.size();
		}
		
		public FriendViewHolder inflateViewHolder(ViewGroup parent, int viewType){
			// Inflated without a parent, so the row layout's root params are not applied from the
			// RecyclerView.
			View view=View.inflate(activity, R.layout.recycler_newlike, null);
			return new FriendViewHolder(view);
		}
			
		public void bindFriend(final FriendViewHolder holder, int position){
			final DatFriend friend=friends.get(position);
			String headImg=friend.getImageUrl();
			String nickname=friend.getNickname();
			long createTime=friend.getCreateTime();
			// A createTime of 0 or below shows an empty time text instead of a formatted age.
			String time=createTime>0?DateUtils.formatTimeAgo(createTime):"";
			ViewGroup.LayoutParams layoutParams=holder.avatar.getLayoutParams();
			final boolean isSmallHD=DisplayUtils.isHighDpi();
			// The size is recomputed on each bind and also used to request the thumbnail, so the
			// image URL asks for the same pixel size the view is set to.
			itemSize = isSmallHD ? DisplayUtils.dpToPx(42) : DisplayUtils.dpToPx(45);
			layoutParams.width=itemSize;
			layoutParams.height=itemSize;
			String imgUrl=StringUtil.buildThumbnailUrl(itemSize, itemSize, headImg);
			ImageDownloader.getInstance().display(imageLoader, holder.avatar, imgUrl, null);
			holder.nameText.setText(nickname);
			holder.timeText.setText(time);
			holder.nameText.setTextSize(isSmallHD?13.7F:15.7F);
			holder.timeText.setTextSize(isSmallHD?12:14);
		}

		@Override
		public FriendViewHolder onCreateViewHolder(ViewGroup arg0, int arg1) {
			return inflateViewHolder(arg0, arg1);
		}

		@Override
		public void onBindViewHolder(FriendViewHolder arg0, int arg1) {
			bindFriend(arg0, arg1);
		}

	}
	
	public class SpacingItemDecoration extends RecyclerView.ItemDecoration{
		@Override
		public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
			super.onDraw(c, parent, state);
		}
		@Override
		public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
			// Offsets apply only with a LinearLayoutManager. The first row gets a 3dp top gap and
			// every other row a 1px gap, which acts as a divider.
			if(parent.getLayoutManager() instanceof LinearLayoutManager){
				// 处理线性布局
				int position=parent.getChildAdapterPosition(view);
				if(position==0){
					// 列表第一项
					outRect.set(0, DisplayUtils.dpToPx(3), 0, 0);
				}else{
					// 列表其他项
					outRect.set(0, 1, 0, 0);
				}
			}
		}
		
	}
	
	public class VerticalLayoutManager extends LinearLayoutManager{
		public VerticalLayoutManager(Context context) {
			super(context);
			setOrientation(LinearLayoutManager.VERTICAL);
		}
	}
	
	class LoadLikesThread extends Thread{
		@Override
		public void run() {
			// Set on the worker thread, before the request, so the flag is true for the whole
			// fetch.
			loading=true;
			String result=ConnectUtil.getInstance().getLikeMeList(offset);
			Message msg=handler.obtainMessage();
			try{
				// An empty response is reported with the net-error string. The handler compares
				// against that exact string to show the network-error visuals.
				if(TextUtils.isEmpty(result)){
					msg.what=1;
					msg.obj=getString(R.string.if_net_error);
				}else{
					JSONObject rootJo=new JSONObject(result);
					String errCode=JsonUtils.getStringOrEmpty(rootJo, "code");
					// Only code "0" counts as success. Any other code becomes an error message
					// built from the code and the server's msg field.
					if(errCode.equals("0")){
						JSONArray friendArray=rootJo.optJSONArray("data");
						ArrayList<DatFriend> likes=new ArrayList<DatFriend>();
						if(friendArray!=null){
							JSONObject friendJo;
							DatFriend like;
							ArrayList<DatFriend> oldFriends=null;
							int oldSize=0;
							// The list shown on screen is read here, off the main thread, to
							// filter out entries already displayed.
							if(adapter!=null){
								oldFriends=adapter.getFriends();
								oldSize=oldFriends!=null ? oldFriends.size():0;
							}
							for(int i=0; i<friendArray.length(); i++){
								friendJo=friendArray.getJSONObject(i);
								if(friendJo!=null){
									like=new DatFriend(friendJo.toString());
									// Duplicates are skipped before the cap check, so they do not
									// use up the cap.
									if(oldFriends!=null && AppUtil.indexOfFriend(like, oldFriends)>=0) continue;
									if(newLikeMeCount!=-1){
										// Items are added until shown plus new would reach the
										// cap. For example, with cap 5 and 3 already shown, two
										// items are added, and the third clears hasMore and stops
										// the loop.
										if(likes.size()+oldSize<newLikeMeCount) likes.add(like);
										else{
											hasMore=false;
											break;
										}
									}else likes.add(like);
								}
								if(friendArray.length()<=0) hasMore=false;
							}
							// The offset advances by the full page length even when the loop broke
							// early at the cap.
							offset+=friendArray.length();
						}
						// A success with no data array still sends what=0 with an empty list.
						msg.what=0;
						msg.obj=likes;
					}else{
						String msgShow=JsonUtils.getStringOrEmpty(rootJo, "msg");
						msg.what=1;
						msg.obj=ConnectUtil.getErrorMessage(errCode, msgShow);
					}
				}
			}catch(JSONException e){
				e.printStackTrace();
				msg.what=1;
				// A parse failure is sent as an error whose text includes the exception message.
				msg.obj=getString(R.string.connectutil_resolve_fail, e.getMessage());
			}
			// Every outcome reaches the handler through this single send.
			handler.sendMessage(msg);
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The disk cache is released here. shutdown lets a running load finish, and its result
		// then reaches the handler, which holds the activity only weakly.
		if(imageLoader!=null) imageLoader.release();
		if(executor!=null){
			executor.shutdown();
			executor=null;
		}
	}
	
	/**
	 * Static with a weak reference, so queued messages do not keep a destroyed activity alive.
	 * Messages that arrive after the activity is collected are dropped.
	 */
	private static class MessageHandler extends Handler{
		private WeakReference<NewLikeActivity> activityRef;

		private MessageHandler(NewLikeActivity activity){
			activityRef=new WeakReference<NewLikeActivity>(activity);
		}
		
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			NewLikeActivity activity=activityRef.get();
			if(activity==null) return;
			ArrayList<DatFriend> oldLikes=null;
			switch(msg.what){
			case 0:
				// 加载好友点赞
				activity.loading=false;
				@SuppressWarnings("unchecked")
				ArrayList<DatFriend> newLikes=(ArrayList<DatFriend>)msg.obj;
				if(activity.adapter!=null) oldLikes=activity.adapter.getFriends();
				boolean hasData=oldLikes!=null && oldLikes.size()>0;
				// The empty layout appears only when this result is empty and nothing is already
				// listed.
				if((newLikes==null || newLikes.size()<=0) && !hasData){
					// 没有好友点赞
					activity.recyclerView.setVisibility(View.GONE);
					activity.emptyLayout.setVisibility(View.VISIBLE);
					activity.emptyImage.setImageResource(R.drawable.friends_empty);
					activity.emptyTitle.setText(R.string.include_empty_newlikeyou1);
					activity.emptySubtitle.setText(R.string.include_empty_likeyou2);
				}else{
					// 有好友点赞
					activity.recyclerView.setVisibility(View.VISIBLE);
					activity.emptyLayout.setVisibility(View.GONE);
					// Appending case: the new items are added to the adapter's list and the range
					// is notified from the old end. For example, with 10 shown and 4 new,
					// notifyItemRangeInserted(10, 4) is called.
					if(hasData && newLikes.size()>0){
						int oldSize=oldLikes.size();
						oldLikes.addAll(newLikes);
						activity.adapter.notifyItemRangeInserted(oldSize, newLikes.size());
					}else if(activity.adapter==null){
						if(activity.newLikeMeCount!=-1){
							SysMSGFragment smf=SysMSGFragment.getInstance();
							if(smf!=null){
								smf.getAdapter().submitTask("5");
							}
						}
						activity.adapter=activity.new FriendAdapter(activity, activity.recyclerView, newLikes);
						activity.recyclerView.setAdapter(activity.adapter);
					}
				}
				break;
				
			case 1:
				// 加载好友点赞出错
				activity.loading=false;
				final String errMsg=(String)msg.obj;
				activity.recyclerView.setVisibility(View.GONE);
				// The visuals are chosen by comparing the message to the net-error string. Any
				// other text is shown as the subtitle under a generic failure title.
				if(errMsg.equals(activity.getString(R.string.if_net_error))){
					activity.emptyImage.setImageResource(R.drawable.connectutil_net_error);
					activity.emptyTitle.setText(R.string.include_empty_neterror1);
					activity.emptySubtitle.setText(R.string.include_empty_neterror2);
				}else{
					activity.emptyImage.setImageResource(R.drawable.friends_empty);
					activity.emptyTitle.setText(R.string.connectutil_data_achieve_fail);
					activity.emptySubtitle.setText(errMsg);
				}
				activity.recyclerView.setVisibility(View.GONE);
				activity.emptyLayout.setVisibility(View.VISIBLE);
				break;
			default:
				break;
			}
		}
	}
		
}

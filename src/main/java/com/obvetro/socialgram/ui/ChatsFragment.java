package com.obvetro.socialgram.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obvetro.socialgram.R;
import com.obvetro.socialgram.db.DBAdapter;
import com.obvetro.socialgram.model.SCMessage;
import com.obvetro.socialgram.utils.AppUtil;
import com.obvetro.socialgram.utils.DateUtils;
import com.obvetro.socialgram.utils.DisplayUtils;
import com.obvetro.socialgram.utils.ImageDownloader;
import com.obvetro.socialgram.utils.ImageUtils;
import com.obvetro.socialgram.utils.Logger2;
import com.obvetro.socialgram.utils.StringUtil;
import com.obvetro.socialgram.utils.VersionCompat;
import com.obvetro.socialgram.utils.gif.GifAnimationDrawable;
import com.obvetro.socialgram.utils.gif.GifSpan;
import com.obvetro.socialgram.utils.heartbeat.HeartBeatClient;
import com.obvetro.socialgram.widget.PullToRefreshRecyclerView;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * @Description 首页 主界面 消息列表
 * 
 */
public class ChatsFragment extends BaseFragment {
	/**
	 * Home chat list. The whole view is built in onCreate and kept. The list holds one row per
	 * friend, with the most recent conversation at index 0, and the broadcasts handled by
	 * ChatsReceiver keep it current.
	 */
	private Activity activity;
	private View rootView;
	public final static String removeNewImAction = ChatsFragment.class.getName()
			+ ".ACTION_RM_NEW_IM";
	RefreshHandler refreshHandler;
	PullToRefreshRecyclerView recyclerView;

	private ChatListAdapter adapter;

	private ImageView emptyImage;
	private TextView emptyTitle;
	private TextView emptySubtitle;
	private LinearLayout emptyLayout;

	private ChatsReceiver receiver;

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// The host must be an Activity, or this cast throws ClassCastException.
		activity = (Activity) context;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The view is inflated here, not in onCreateView, so the receiver and adapter set up below
		// can use views before the view is requested. onCreateView returns this same instance.
		rootView = View.inflate(activity, R.layout.fragment_chats, null);

		refreshHandler = new RefreshHandler(this);

		emptyLayout = (LinearLayout) rootView.findViewById(R.id.include_empty);
		emptyImage = (ImageView) emptyLayout.findViewById(R.id.iv_empty);
		emptyTitle = (TextView) emptyLayout.findViewById(R.id.tv_empty1);
		emptySubtitle = (TextView) emptyLayout.findViewById(R.id.tv_empty2);
		emptyLayout.setVisibility(View.GONE);

		// 注册监听器
		receiver = new ChatsReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(HeartBeatClient.ACTION_RECEIVE_NEW_MSG);
		filter.addAction(HeartBeatClient.ACTION_SEND_FAIL);
		filter.addAction(HeartBeatClient.ACTION_SEND_SUCCESS);
		filter.addAction(HeartBeatClient.ACTION_SEND_MSG);
		filter.addAction(ChatDetailActivity.delDialogAction);
		filter.addAction(OtherInfoActivity.ACTION_OTHER_INFO);
		// Registered on the application context, so onDestroy must unregister it through that same
		// context or it stays registered.
		activity.getApplicationContext().registerReceiver(receiver, filter);

		recyclerView = (PullToRefreshRecyclerView) rootView
				.findViewById(R.id.rcv_chatList);
		recyclerView.setHasFixedSize(true);
		// 避免条目改变时闪屏
		android.support.v7.widget.SimpleItemAnimator animator = (android.support.v7.widget.SimpleItemAnimator) recyclerView
				.getItemAnimator();
		animator.setSupportsChangeAnimations(false);

		// 设置Decorate设置Item之间间隔样式
		ItemSpacingDecoration itemDecoration = new ItemSpacingDecoration();
		recyclerView.addItemDecoration(itemDecoration);

		recyclerView.setLayoutManager(new ChatLayoutManager(activity));
		recyclerView.setOnRefreshListenerHead(new PullRefreshListener(this));

		DBAdapter dbAdapter = new DBAdapter(activity);
		List<SCMessage> messages = dbAdapter.getConversations();
		// With no stored conversations, the empty layout replaces the list. The adapter is still
		// attached so later broadcasts can add rows.
		if (messages.size() <= 0) {
			emptyLayout.setVisibility(View.VISIBLE);
			emptyImage.setImageResource(R.drawable.sysmsg_empty);
			emptyTitle.setText(R.string.include_empty_message1);
			emptySubtitle.setText(R.string.include_empty_message2);
			recyclerView.setVisibility(View.GONE);
		} else {
			emptyLayout.setVisibility(View.GONE);
			emptyImage.setImageBitmap(null);
			recyclerView.setVisibility(View.VISIBLE);
		}

		adapter = new ChatListAdapter(activity, recyclerView, messages);
		recyclerView.setAdapter(adapter);

		// 设置字体大小
		boolean useSmallFont = DisplayUtils.isHighDpi();
		Resources res = getResources();

		float titleSmall = res.getDimension(R.dimen.empty1_small);
		float titleLarge = res.getDimension(R.dimen.empty1_large);
		float subtitleSmall = res.getDimension(R.dimen.empty2_small);
		float subtitleLarge = res.getDimension(R.dimen.empty2_large);

		// getDimension already returns pixels, so the unit must be PX. Passing these values as sp
		// would scale them twice.
		emptyTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, useSmallFont ? titleSmall
				: titleLarge);
		emptySubtitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, useSmallFont ? subtitleSmall
				: subtitleLarge);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		ChaAndFriFragment chatAndFriFragment = ChaAndFriFragment.getInstance();
		// Only counts as shown when page 0 is the current page of ChaAndFriFragment. onPause
		// applies the same check.
		if (chatAndFriFragment.getCurrentPage() == 0) {
			onChatsShown();
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		ChaAndFriFragment chatAndFriFragment = ChaAndFriFragment.getInstance();
		if (chatAndFriFragment.getCurrentPage() == 0) {
			onChatsHidden();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// 注销监听器
		if (receiver != null) {
			activity.getApplicationContext().unregisterReceiver(receiver);
			// Nulled so a repeated onDestroy does not unregister twice, because unregisterReceiver
			// throws IllegalArgumentException for a receiver that is not registered.
			receiver = null;
		}
		if (adapter != null) {
			adapter.release();
		}
	}

	/**
	 * Holds the fragment weakly, so pending messages do not keep it alive. what == 0 ends the pull
	 * refresh; other values are ignored.
	 */
	static class RefreshHandler extends Handler {
		private WeakReference<ChatsFragment> fragmentRef;

		private RefreshHandler(ChatsFragment fragment) {
			fragmentRef = new WeakReference<ChatsFragment>(fragment);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			ChatsFragment fragment = fragmentRef.get();
			if (fragment == null) {
				return;
			}
			switch (msg.what) {
			case 0:
				fragment.recyclerView.finishRefresh();
				break;

			default:
				break;
			}
		}
	}

	/**
	 * 消息列表
	 * 
	 */
	class ChatListAdapter extends RecyclerView.Adapter {
		final ChatsFragment fragment = ChatsFragment.this;
		private RecyclerView recyclerView;
		Activity activity;
		List<SCMessage> messages;
		private com.imageloader.cache.DiskCache imageLoader;

		private ChatListAdapter(Activity activity,
				RecyclerView recyclerView, List<SCMessage> messages) {
			this.activity = activity;
			this.recyclerView = recyclerView;
			this.messages = messages;
			imageLoader = AppUtil.createDiskCache();
			imageLoader.setCircular(true);
			imageLoader.setFailedDrawable(ImageUtils
					.createCircleDrawable(0xF4F4F4));
		}
		
		public void release(){
			if(imageLoader != null){
				imageLoader.release();
			}
		}

		@Override
		public int getItemCount() {
			return messages.size();
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int i) {
			return inflateViewHolder(parent, i);
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
			bindMessage((ChatViewHolder) viewHolder, i);
		}
		
		public List<SCMessage> getMessages(){
			return messages;
		}

		/**
		 * Called for every rebind of a recycled holder, so each view state below is set on every
		 * path.
		 */
		public void bindMessage(ChatViewHolder holder, int position) {
			SCMessage message = messages.get(position);

			String name = message.getNick();
			String type = message.getMsgSubject();
			int notReadCount = message.getNotReadCount();
			String body = message.getBody();
			// The time is an epoch string. A non-numeric value makes Long.parseLong throw
			// NumberFormatException.
			String time = DateUtils.formatTimeAgo(Long.parseLong(message
					.getTime()));
			String headUrl = message.getHeadUrl();

			boolean useSmallPortrait = DisplayUtils.isHighDpi();
			// 47 dp on high-dpi screens, otherwise 50 dp. The same size is requested from the
			// thumbnail URL and applied to the portrait view at the end.
			int thumbSize = useSmallPortrait ? DisplayUtils.dpToPx(47) : DisplayUtils.dpToPx(50);
			String thumbUrl = StringUtil.buildThumbnailUrl(thumbSize,
					thumbSize, headUrl);

			// 设置头像
			String imgViewTag = (String) holder.portraitView.getTag();
			// The tag holds the URL already shown. Rebinding with the same URL skips a new
			// download.
			if (imgViewTag == null || !imgViewTag.equals(thumbUrl)) {
				holder.portraitView.setTag(thumbUrl);
				ImageDownloader.getInstance().display(imageLoader,
						holder.portraitView, thumbUrl, null);
			}

			holder.nameView.setText(name);
			// Cleared first, so a type not matched below shows empty text instead of a recycled
			// row's text.
			holder.latestMsgView.setText("");
			if (type.equals("2")) {
				//文本
				SpannableStringBuilder sb = buildFaceText(holder.latestMsgView,
						body);
				holder.latestMsgView.setText(sb);
			} else if (type.equals("3")) {
				//图片
				holder.latestMsgView.setText(R.string.chats_pic);
			} else if (type.equals("6")) {
				//视频文件
				holder.latestMsgView.setText(R.string.chats_vid);
			} else if (type.equals("7")) {
				//位置
				holder.latestMsgView.setText(R.string.chats_pos);
			} else if (type.equals("4")) {
				//语音
				holder.latestMsgView.setText(R.string.chats_voc);
			} else if (type.equals("8")) {
				//礼物
				holder.latestMsgView.setText(R.string.chats_gift);
			} else if (type.equals("5")) {
				// Type "5" shows the body in brackets, for example "abc" becomes "[abc]".
				holder.latestMsgView.setText("["+body+"]");
			} else if (type.equals("-2")) {
				holder.latestMsgView.setText(body);
			}else if (type.equals("-1")) {	
				holder.latestMsgView.setText(body);
			}
			
			holder.timeView.setText(time);

			holder.newMsgHintView.setTextColor(Color.WHITE);
			AppUtil.setBadgeCount(holder.newMsgHintView, notReadCount);

			String state = message.getState();
			
			// State "2" shows the spinner and "4" shows the red failure circle. Any other state
			// hides both.
			if(state.equals("2")){
				//发送中
				holder.failView.setVisibility(View.GONE);
				holder.loadingBar.setVisibility(View.VISIBLE);
			} else if (state.equals("4")) {
				final GradientDrawable bgDrawable = ImageUtils
						.createCircleDrawable(Color.RED);
				VersionCompat.setViewBackground(holder.failView, bgDrawable);
				// 发送失败
				holder.failView.setVisibility(View.VISIBLE);
				holder.loadingBar.setVisibility(View.GONE);
			} else {
				holder.failView.setVisibility(View.GONE);
				holder.loadingBar.setVisibility(View.GONE);
			}
			
			

			StateListDrawable drawable = ImageUtils.createRectStateDrawable(
					VersionCompat.getColorRes(R.color.title_bg), 0xFFFFFF,
					android.R.attr.state_pressed);
			VersionCompat.setViewBackground(holder.itemView, drawable);
			holder.itemView.setOnClickListener(new ChatItemClickListener(this));

			// 设置字体大小
			holder.nameView.setTextSize(useSmallPortrait ? 14 : 16);
			holder.latestMsgView.setTextSize(useSmallPortrait ? 12 : 14);
			holder.timeView.setTextSize(useSmallPortrait ? 13 : 15);

			holder.failView.setTextSize(useSmallPortrait ? 10 : 12);

			// 设置头像大小
			ViewGroup.LayoutParams
					pLayoutParams = holder.portraitView.getLayoutParams();
			pLayoutParams.width = thumbSize;
			pLayoutParams.height = thumbSize;
		}

		/**
		 * Replaces every face marker with an animated gif span, falling back to a static png span.
		 * Text without markers is returned unchanged.
		 */
		private SpannableStringBuilder buildFaceText(TextView tv, String text) {
			SpannableStringBuilder sb = new SpannableStringBuilder(text);
			Pattern facePattern = Pattern
					.compile("(\\#\\[face/png/f_static_)\\d{3}(.png\\]\\#)");
			Matcher matcher = facePattern.matcher(text);
			while (matcher.find()) {

				String faceGifPath = matcher.group();

				try {
					// gif 动图
					String gifPath = "face/gif/f"
							+ faceGifPath.substring("#[face/png/f_static_"
									.length(), faceGifPath.length()
									- ".png]#".length()) + ".gif";
					InputStream is = MyApplication.getAppContext()
							.getAssets().open(gifPath);
					sb.setSpan(new GifSpan(new GifAnimationDrawable(is,
									new ChatItemInvalidateCallback(this, tv))),
							 matcher.start(), matcher.end(),
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					is.close();

				} catch (Exception e) {
					// 加载不到 gif 时使用静态 png 表情
					String pngPath = faceGifPath.substring("#[".length(),
							faceGifPath.length() - "]#".length());
					try {
						sb.setSpan(new ImageSpan(MyApplication
								.getAppContext(),
								BitmapFactory.decodeStream(MyApplication
										.getAppContext().getAssets()
										.open(pngPath))), matcher.start(),
								matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					} catch (IOException e1) {
						e1.printStackTrace();
					}

					e.printStackTrace();
				}

			}
			return sb;
		}

		public ChatViewHolder inflateViewHolder(ViewGroup parent, int i) {
			View view = View.inflate(activity, R.layout.recycler_chat_list, null);
			return new ChatViewHolder(view);
		}

		class ChatViewHolder extends RecyclerView.ViewHolder {

			private ImageView portraitView;
			private TextView nameView;
			private TextView latestMsgView;
			private TextView timeView;
			TextView newMsgHintView;
			private ProgressBar loadingBar;
			private TextView failView;

			public ChatViewHolder(View itemView) {
				super(itemView);
				portraitView = (ImageView) itemView
						.findViewById(R.id.iv_portrait);
				nameView = (TextView) itemView.findViewById(R.id.tv_name);
				latestMsgView = (TextView) itemView
						.findViewById(R.id.tv_latestMSG);
				timeView = (TextView) itemView.findViewById(R.id.tv_time);
				newMsgHintView = (TextView) itemView
						.findViewById(R.id.tv_newMSGHint);
				loadingBar = (ProgressBar) itemView
						.findViewById(R.id.pb_loading);
				// On Android M and later, the spinner uses the pull-to-refresh loading drawable.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
					loadingBar
							.setIndeterminateDrawable(getResources()
									.getDrawable(
											R.drawable.widget_pulltorefresh_loading));
				}
				failView = (TextView) itemView.findViewById(R.id.tv_fail);

			}

		}

	}

	public class ChatLayoutManager extends LinearLayoutManager {

		public ChatLayoutManager(Context context) {
			super(context);
			setOrientation(1);
		}

	}

	public class ItemSpacingDecoration extends
			RecyclerView.ItemDecoration {

		@Override
		public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
			super.onDraw(c, parent, state);
			// 绘制（如分隔线，本应用不需分隔线）
		}

		@Override
		public void getItemOffsets(Rect outRect, View view,
				RecyclerView parent, RecyclerView.State state) {
			// 设置item之间的间隔
				if (parent.getLayoutManager() instanceof LinearLayoutManager) {
					int position = parent.getChildAdapterPosition(view);

					// Offsets are raw pixels, not dp: 6 above the first row and 3 above every
					// other row.
					if (position == 0) {
						outRect.set(0, 6, 0, 0);
					} else {
						outRect.set(0, 3, 0, 0);

					}
				}
		}
	}

	/**
	 * Every branch edits the adapter's list in place. Positions passed to recyclerView are the
	 * list index plus one.
	 */
	private class ChatsReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null) {
				String action = intent.getAction();
				if (action != null) {
					if (action
							.equals(HeartBeatClient.ACTION_RECEIVE_NEW_MSG)) {
						String messageId = intent
								.getStringExtra("message_id");
						long fid = intent.getLongExtra(
								"friend", -1);
						List<SCMessage> msgs = ((ChatListAdapter) adapter).getMessages();
						DBAdapter dbAdapter = new DBAdapter(activity);
						SCMessage newMSG = dbAdapter
								.getMessageByMsgid(messageId);
						Logger2.info(Logger2.imTag,"ChatsFragment--onReceive--new msg arrive "+newMSG.toString()+","+msgs.toString());

						boolean match = false;
						for (int i = 0; i < msgs.size(); ++i) {
							SCMessage ms = msgs.get(i);
							if (ms.getFriendId() == fid) {
								int notRead = ms.getNotReadCount();
								// Unread grows only when the new message has state "0". For
								// example, 3 unread plus a state-"0" message gives 4.
								newMSG.setNotReadCount(notRead
										+ (newMSG.getState().equals("0") ? 1
												: 0));

								// The row moves from index i to index 0, keeping the most recent
								// conversation first. The loop stops at the first match, so one
								// row is kept per friend.
								msgs.remove(i);
								recyclerView.notifyItemChanged(i + 1);
								msgs.add(0, newMSG);
								recyclerView.notifyItemRemoved(1);
								match = true;
								break;
							}
						}
						if (!match) {
							// For an unknown friend, a new row goes on top with 1 unread if its
							// state is "0", else 0.
							newMSG.setNotReadCount(newMSG.getState().equals("0") ? 1 : 0);
							// If the list was empty, it replaces the empty layout before the first
							// row is added.
							if (msgs.size() <= 0) {
								emptyLayout.setVisibility(View.GONE);
								emptyImage.setImageBitmap(null);
								recyclerView.setVisibility(View.VISIBLE);
							}
							msgs.add(0, newMSG);
							recyclerView.notifyItemRemoved(1);
						}
					} else if (action
							.equals(HeartBeatClient.ACTION_SEND_FAIL)) {
						String msgid = intent
								.getStringExtra("message_id");
						long friendId = intent.getLongExtra(
								"friend", -1);
						List<SCMessage> msgs = ((ChatListAdapter) adapter).getMessages();
						Logger2.info(Logger2.imTag,"chats--onReceive--ACTION_SEND_FAIL--msgs:"+msgs.toString()+",friend:"+friendId+",msgId:"+msgid);
						for (int i = 0; i < msgs.size(); ++i) {
							SCMessage ms = msgs.get(i);
							long fri = ms.getFriendId();
							String id = ms.getId();
							Logger2.info(Logger2.imTag,"chats--onReceive--ACTION_SEND_FAIL--fri:"+fri+",id:"+id+",msgId:"+msgid);
							if (fri == friendId) {
								// 直接把发送中的显示成发送失败
								if(id.equals(msgid)){
									ms.setState("4");
									msgs.remove(i);
									msgs.add(i, ms);
									recyclerView.notifyItemInserted(i + 1);
								}else{
									//发送的消息是新消息
									DBAdapter dbAdapter = new DBAdapter(activity);
									SCMessage newMSG = dbAdapter
											.getMessageByMsgid(msgid);
									Logger2.info(Logger2.imTag,"chats--onReceive--ACTION_SEND_FAIL--newMSG:"+newMSG.toString());
									newMSG.setNotReadCount(ms.getNotReadCount());
									newMSG.setState("4");
									msgs.remove(i);
									msgs.add(i, newMSG);
									Logger2.info(Logger2.imTag,"chats--onReceive--ACTION_SEND_FAIL--msgs:"+msgs.toString());
									recyclerView.notifyItemInserted(i + 1);
								}
								break;
							}
						}
					} else if (action
							.equals(HeartBeatClient.ACTION_SEND_SUCCESS)) {
						String msgId = intent
								.getStringExtra("message_id");

						List<SCMessage> msgs = ((ChatListAdapter) adapter).getMessages();
						for (int i = 0; i < msgs.size(); ++i) {
							SCMessage ms = msgs.get(i);
							// Matched by message id only, not by friend. State "3" clears the
							// sending and failed indicators at the next bind.
							if (ms.getId().equals(msgId)) {
								ms.setState("3");
								msgs.remove(i);
								msgs.add(i, ms);
								recyclerView.notifyItemInserted(i + 1);

								break;
							}
						}
					} else if (action.equals(HeartBeatClient.ACTION_SEND_MSG)) {
						String messageId = intent
								.getStringExtra("message_id");
						long fid = intent.getLongExtra(
								"friend", -1);

						List<SCMessage> msgs = ((ChatListAdapter) adapter).getMessages();
						DBAdapter dbAdapter = new DBAdapter(activity);
						SCMessage newMSG = dbAdapter
								.getMessageByMsgid(messageId);
						Logger2.info(Logger2.imTag,"chats--onReceive--ACTION_SEND_MSG--newMSG:"+newMSG.toString()
								+",friend:"+fid+",msgId:"+messageId+",msgs:"+msgs.toString());

						boolean match = false;
						for (int i = 0; i < msgs.size(); ++i) {
							SCMessage ms = msgs.get(i);
							if (ms.getFriendId() == fid) {
								int notRead = ms.getNotReadCount();
								// An outgoing message carries the unread count over unchanged,
								// unlike an incoming one.
								newMSG.setNotReadCount(notRead);

								msgs.remove(i);
								recyclerView.notifyItemChanged(i + 1);
								msgs.add(0, newMSG);
								Logger2.info(Logger2.imTag,"chats--onReceive--ACTION_SEND_MSG--newMSG:"+newMSG.toString());
								recyclerView.notifyItemRemoved(1);
								match = true;
								break;
							}
						}
						if (!match) {
							if (msgs.size() <= 0) {
								emptyLayout.setVisibility(View.GONE);
								emptyImage.setImageBitmap(null);
								recyclerView.setVisibility(View.VISIBLE);
							}
							msgs.add(0, newMSG);
							recyclerView.notifyItemRemoved(1);
						}

					} else if (action
							.equals(OtherInfoActivity.ACTION_OTHER_INFO)) {
						// This broadcast uses the extra key "fid", not "friend". Only the nick and
						// portrait of that friend's row change.
						long fid = intent.getLongExtra(
								"fid", -1);
						DBAdapter dbAdapter = new DBAdapter(activity);
						SCMessage newMSG = dbAdapter
								.getFirstMessageByFriend(fid);
						List<SCMessage> msgs = ((ChatListAdapter) adapter).getMessages();
						for (int i = 0; i < msgs.size(); ++i) {
							SCMessage ms = msgs.get(i);
							if (ms.getFriendId() == fid) {
								String nick = newMSG.getNick();
								ms.setNick(nick);
								ms.setHeadUrl(newMSG.getHeadUrl());
								recyclerView.notifyItemInserted(i + 1);
								break;
							}
						}
					} else if (action
							.equals(ChatDetailActivity.delDialogAction)) {
						// The default of -2 differs from the -1 default used for the other friend
						// extras.
						long tempFriendId = -2;
						tempFriendId = intent.getLongExtra(
								ChatDetailActivity.friendIdKey, tempFriendId);

						List<SCMessage> msgs = ((ChatListAdapter) adapter).getMessages();
						for (int i = 0; i < msgs.size(); ++i) {
							SCMessage ms = msgs.get(i);
							if (ms.getFriendId() == tempFriendId) {
								msgs.remove(i);
								recyclerView.notifyItemChanged(i + 1);
								break;
							}
						}
							// Checked even when no row matched, so an empty list always shows the
							// empty state.
							if (msgs.size() <= 0) {	
									emptyLayout
									.setVisibility(View.VISIBLE);
									emptyImage
									.setImageResource(R.drawable.sysmsg_empty);
									emptyTitle
									.setText(R.string.include_empty_message1);
									emptySubtitle
									.setText(R.string.include_empty_message2);

							 		recyclerView.setVisibility(View.GONE);
							 	}
					}
				}
			}
		}
	}
	
	public void onChatsShown(){}
	public void onChatsHidden(){}

}

/*
 * Edits the signed-in user's profile. A worker task fetches the profile, and the main-thread
 * handler fills a draggable media grid and a RecyclerView menu. The menu's values live in one
 * SparseArray keyed by string resource ids, and that same array is read back into a DatUserInfo
 * when the user saves or leaves. Saving is a chain of steps that call one another: grid videos
 * without a URL are first compressed by HandleService (progress returns through a broadcast
 * receiver), then a pending voice clip is uploaded, then each grid slot in order, then each video
 * introduction, and finally the profile is posted. Upload callbacks re-enter through the static
 * continue methods, results reach the UI as handler messages 0 to 9, and a single-thread executor
 * runs the load, save and face-check tasks one after another.
 */
package com.obvetro.socialgram.ui;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.media.ExifInterface;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.util.LruCache;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.obvetro.socialgram.R;
import com.obvetro.socialgram.model.DatAccount;
import com.obvetro.socialgram.model.DatQA;
import com.obvetro.socialgram.model.DatUserInfo;
import com.obvetro.socialgram.model.IFMedia;
import com.obvetro.socialgram.model.IFUpdateUserInfo;
import com.obvetro.socialgram.model.IFVideoIntro;
import com.obvetro.socialgram.model.MediaInfo;
import com.obvetro.socialgram.model.VideoHandle;
import com.obvetro.socialgram.service.HandleService;
import com.obvetro.socialgram.utils.AppUtil;
import com.obvetro.socialgram.utils.ColorUtils;
import com.obvetro.socialgram.utils.ConnectUtil;
import com.obvetro.socialgram.utils.DisplayUtils;
import com.obvetro.socialgram.utils.FileUtil;
import com.obvetro.socialgram.utils.ImageDownloader;
import com.obvetro.socialgram.utils.ImageUtils;
import com.obvetro.socialgram.utils.JsonUtils;
import com.obvetro.socialgram.utils.MediaUploader;
import com.obvetro.socialgram.utils.NativeUtil;
import com.obvetro.socialgram.utils.PrefManager;
import com.obvetro.socialgram.utils.StringUtil;
import com.obvetro.socialgram.utils.VersionCompat;
import com.obvetro.socialgram.utils.media.FaceTracker;
import com.obvetro.socialgram.widget.DetailDialog;
import com.obvetro.socialgram.widget.DraggableItemView;
import com.obvetro.socialgram.widget.DraggableSquareView;
import com.obvetro.socialgram.widget.NestRecyclerView;
import com.obvetro.socialgram.widget.NotCompleteDialog;
import com.obvetro.socialgram.widget.ProgressDialog;
import com.obvetro.socialgram.widget.RedPacketDialog;
import com.obvetro.socialgram.widget.SpinningDialog;
import com.obvetro.socialgram.widget.ToastUtils;
import com.obvetro.socialgram.widget.WarningDialog;
import com.obvetro.socialgram.widget.audio.AudioPlayer;
import com.obvetro.socialgram.widget.tag.TagAdapter;
import com.obvetro.socialgram.widget.tag.TagCloudLayout;
import com.qiniu.android.storage.UploadOptions;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is the click listener for the back area, the save text and the reward hint, each
 * wired in onCreate with this as the listener.
 */
public class EditInfoActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Request codes passed to startActivityForResult and dispatched in onActivityResult. REQ_CROP
	 * is started from both the album and the camera branches. REQ_QA_SELECT and REQ_QA_EDIT share
	 * one branch, where the "pos" extra decides between adding and editing.
	 */
	private static final int REQ_ALBUM = 0;
	private static final int REQ_CROP = 1;
	private static final int REQ_CAMERA = 2;
	private static final int REQ_NATURE_TEST = 3;
	private static final int REQ_QA_SELECT = 4;
	private static final int REQ_VID_INTERODUCE = 5;
	private static final int REQ_QA_EDIT = 6;

	/**
	 * Read from the launching intent's "target" extra, keeping 0 when it is absent, and passed to
	 * checkUserInfo and from there to NotCompleteDialog.
	 */
	private int target = 0;

	/**
	 * The profile as last loaded from the server. It is assigned on the executor thread in
	 * UserInfoLoadThread and replaced by the edited values after a successful save. It is the
	 * baseline for hasChange and is handed to every DatUserInfo built from the form.
	 */
	public DatUserInfo userInfo;
	/**
	 * The grid slot chosen by openAlbum or openCamera. The album, crop and camera results all fill
	 * this slot, so it has to be set before either picker is launched.
	 */
	private int pendingPosition;

	/**
	 * Shown by GoldInfoThread's constructor and dismissed by handler messages 6 and 7.
	 */
	private SpinningDialog loadingDialog;
	DraggableSquareView dragSquare;
	private NestRecyclerView recyclerView;
	MenuAdapter menuAdapter;
	private LinearLayoutManager layoutManager;
	/**
	 * Created in onCreate before any task is queued, because every worker task obtains its message
	 * from it.
	 */
	EditInfoHandler handler;
	private ProfileEditReceiver receiver;
	/**
	 * Single-thread executor. Loading, saving and the face-check tasks queue here and never run at
	 * the same time.
	 */
	ExecutorService executor;
	/**
	 * Input paths of grid videos sent to HandleService that are not yet reported as compressed.
	 * submitInfo creates or clears the list. When the receiver empties it, message 9 resumes the
	 * chain with processVoice.
	 */
	private ArrayList<Object> pendingVideoPaths;

	/**
	 * Created in onCreate with a size derived from the heap limit, then emptied and set to null in
	 * onDestroy. Once it is null, VidIntroAdapter no longer draws local thumbnails.
	 */
	public static LruCache<String, Bitmap> bitmapCache;

	private Bitmap cachedBitmap;
	private ProgressDialog progressDialog;
	/**
	 * Disk-cache options for ImageDownloader.display. onCreate sets the same rounded placeholder
	 * for both loading and failure, and onDestroy releases it.
	 */
	private com.imageloader.cache.DiskCache imageOptions;
	private TextView sendView;
	/**
	 * Reward hint. It stays hidden once "KEY_BOL_RECEIVED_INFO" is set.
	 */
	TextView hintView;

	ScrollView scrollView;
	/**
	 * Starts from the "hasFace" preference. uploadImage and uploadThumb overwrite it from face
	 * detection on slot 0, and message 4 sends it as 1 or 0 in IFUpdateUserInfo. A successful save
	 * writes the preference from the update's image audit value.
	 */
	boolean hasFace = PrefManager.getInstance().getBoolean("hasFace");

	/**
	 * Holds the activity only weakly, so messages still queued from worker tasks do not keep a
	 * finished activity in memory.
	 */
	static class EditInfoHandler extends Handler {
		private WeakReference<EditInfoActivity> activityRef;

		private EditInfoHandler(EditInfoActivity activity) {
			this.activityRef = new WeakReference<EditInfoActivity>(activity);
		}

		@Override
		@TargetApi(17)
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			EditInfoActivity activity = activityRef.get();
			// Drops messages once the activity is gone or closing. isDestroyed exists only from
			// API 17, so older devices rely on isFinishing alone.
			if (activity == null
					|| activity.isFinishing()
					|| (android.os.Build.VERSION.SDK_INT >= 17 && activity
							.isDestroyed())) {
				return;
			}
			switch (msg.what) {
			case 0: { // 解析成功
				// The "medias" bundle is present only when the profile has at least one media
				// item. For message 0, msg.obj always carries the menu values.
				Bundle bundle = msg.getData();
				if (bundle != null) {
					@SuppressWarnings("unchecked")
					final ArrayList<IFMedia> imgsNVids = (ArrayList<IFMedia>) bundle
							.getSerializable("medias");
					final ArrayList<String> imgPaths = new ArrayList<String>();
					if (imgsNVids != null && imgsNVids.size() > 0) {
						final HashMap<String, Integer> imgUrls = new HashMap<String, Integer>();
						// At most six items are placed, one per grid slot in server order. For
						// example, eight items fill slots 0 to 5 and the last two are ignored.
						for (int i = 0; i < Math.min(imgsNVids.size(), 6); i++) {
							IFMedia media = imgsNVids.get(i);
							final String url = StringUtil
									.buildSlimUrl(media.getImageUrl());
							int type = media.getMediaType();
							final int index = i;
							// The local cache path is derived from the slimmed image URL.
							// ImageDownloader fetches into it and reports to MediaUploadCallback,
							// which shares imgUrls and imgPaths across every item of this batch.
							String path = FileUtil.getCacheFile("media",
									url, String.valueOf(0), true)
									.getAbsolutePath();
							// Type 1 is an image whose URL is the media itself. Any other type is
							// a video: the grid shows its thumbnail, and its video URL is made
							// absolute against the "userResdomain" preference.
							if (type == 1) {
								activity.dragSquare.getItemViewByStatus(i)
										.setMediaUrl(url);
							} else {
								DraggableItemView itemView = activity.dragSquare
										.getItemViewByStatus(i);
								itemView.setThumbUrl(url); // 视频的缩略图Url
								String videoUrl = media.getVideoUrl();
								itemView.setMediaUrl(StringUtil.resolveUrl(
										videoUrl, PrefManager.getInstance()
												.getString("userResdomain")));
							}
							ImageDownloader.getInstance().download(path, url,
									true, false,
									new MediaUploadCallback(this, url,
											imgUrls, index, imgPaths, imgsNVids,
											activity));
						}
					}

				}

				@SuppressWarnings("unchecked")
				SparseArray<String> info = (SparseArray<String>) msg.obj;
				// The adapter is created and attached on the first successful load. Only from then
				// on does ItemSpacingDecoration receive rows to space. A later message 0 only
				// swaps the values and rebinds.
				if (activity.menuAdapter == null) {
					activity.menuAdapter = activity.new MenuAdapter(info);
					activity.recyclerView.setAdapter(activity.menuAdapter);
				} else {
					activity.menuAdapter.setInfo(info);
					activity.menuAdapter.notifyDataSetChanged();
				}
			}
				break;
			case 1: { // 无数据
				// Load failure. The text is a network error, a parse error or the server's own
				// message. finishWithResult sets a result only if userInfo was already assigned.
				String errStr = (String) msg.obj;
				ToastUtils.showWarning(errStr);
				activity.finishWithResult();
			}
				break;
			case 2: {// 上传失败
				// The save request failed. The dialog closes and the user stays on the screen,
				// where another save starts the whole chain again.
				activity.progressDialog.dismiss();
				String errStr = (String) msg.obj;
				ToastUtils.showWarning(errStr);
			}
				break;
			case 3: {// 保存成功
				activity.progressDialog.dismiss();
				// After the server accepts the change, the cached profile entries in preferences
				// are cleared. userInfo then takes the edited values, so finishWithResult returns
				// them to the caller.
				PrefManager.getInstance().remove("nickName");
				PrefManager.getInstance().remove("birthday");
				PrefManager.getInstance().remove("userSex");
				PrefManager.getInstance().remove("portraitinfo");

				DatUserInfo newInfo = activity.buildUserInfo();
				activity.userInfo = newInfo;
				activity.finishWithResult();
			}
				break;
			case 4: {// 上传视频简介成功
				// Every upload step has finished, so the form is rebuilt with the new URLs. If
				// nothing differs from the loaded profile, the save request is skipped and the
				// screen closes.
				DatUserInfo newInfo = activity.buildUserInfo();
				IFUpdateUserInfo info = new IFUpdateUserInfo(newInfo,
						activity.hasFace ? 1 : 0);
				if (!activity.userInfo.hasChange(newInfo)) {
					activity.progressDialog.dismiss();
					activity.finishWithResult();
					return;
				}
				activity.progressDialog.setMessageOnUiThread(activity
						.getString(R.string.progress_saving));
				// The save request runs on the executor, and its outcome comes back as message 2
				// or 3.
				activity.executor.execute(activity.new UserInfoSaveThread(
						info));
			}
				break;
			case 5: { // 上传图片失败
				// An upload failed, or the first photo was refused for having no face. The chain
				// stops here, and the next save starts again from slot 0.
				activity.progressDialog.dismiss();
				String err = (String) msg.obj;
				ToastUtils.showWarning(err);
			}
				break;
			case 6: {
				// The reward request failed. The text comes from GoldInfoThread.
				activity.loadingDialog.dismiss();
				String promptStr = (String) msg.obj;
				ToastUtils.showWarning(promptStr);
			}
				break;
			case 7: {
				// Reward granted. The flag keeps the hint hidden on later visits, and
				// RedPacketDialog shows the amounts. The amounts are then added to the stored
				// account (for example 10 beans plus 5 received gives 15) and PersonalFragment is
				// told the gold changed. Without a stored account, nothing is saved or broadcast.
				activity.loadingDialog.dismiss();
				PrefManager.getInstance().setBoolean(
						"KEY_BOL_RECEIVED_INFO", true);
				activity.hintView.setVisibility(View.GONE);
				Intent broadCastIntent = new Intent(
						PersonalFragment.ACTION_GOLD_CHANGED);
				Bundle args = msg.getData();
				int bean = args.getInt("goldBean");
				int coin = args.getInt("goldCoin");
				RedPacketDialog redDialog = new RedPacketDialog(
						activity, coin, bean);
				redDialog.show();
				DatAccount account = ConnectUtil.getInstance()
						.loadAccount();
				if (account != null) {
					int oldBean = account.getGoldBean();
					double oldCoin = account.getGoldCoin();
					account.setGoldBean(oldBean + bean);
					account.setGoldCoin(oldCoin + coin);
					ConnectUtil.getInstance().saveAccount(account);
					activity.sendBroadcast(broadCastIntent);
				}
			}
				break;
			case 8:
				// Sent 500 ms after the balance broadcast. The button label is recomputed from the
				// stored account.
				if (activity.menuAdapter != null) {
					activity.menuAdapter.updateNatureTestButton(null);
				}
				break;
			case 9: {
				// All queued video compressions have finished. The chain continues with the voice
				// clip and then the media uploads.
				activity.processVoice();
			}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Registered on the application context in onCreate and unregistered in onDestroy. It follows
	 * HandleService compression progress and the balance broadcast.
	 */
	private class ProfileEditReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent == null) {
				return;
			}
			String action = intent.getAction();
			if (action == null) {
				return;
			}
			if (action.equals(HandleService.ACTION_PROCESS_PROGRESS)) {
				VideoHandle videoHandle = (VideoHandle) intent
						.getSerializableExtra("vidhandle");
				if (videoHandle == null) {
					return;
				}
				int type = videoHandle.getType();
				// Only type 2 reports are handled, and only after submitInfo has created the
				// pending list and the menu exists.
				if (type == 2) {
					if (pendingVideoPaths == null
							|| EditInfoActivity.this.menuAdapter == null) {
						return;
					}
					int state = videoHandle.isCompleted();
					switch (state) {
					case 2: // 视频处理成功
					{
						String inputPath = videoHandle.getInputPath();
						// Finds the grid video that still has no URL and whose local path is the
						// compressed input. It points that video at the output file and removes
						// the input from the pending list. The scan stops at the first
						// non-draggable slot, as every slot walk in this class does.
						for (int i = 0; i < DraggableSquareView.allStatus.length; i++) {
							DraggableItemView itemView = EditInfoActivity.this.dragSquare
									.getItemViewByStatus(i);
							if (!itemView.isDraggable()) {
								break;
							}
							boolean isVideo = itemView.isVideo();
							String videoUrl = itemView.getMediaUrl();
							if (isVideo && TextUtils.isEmpty(videoUrl)) {
								String videoPath = itemView.getMediaPath();
								if (!TextUtils.isEmpty(videoPath)
										&& videoPath.equals(inputPath)) {
									String outputPath = videoHandle
											.getOutputPath();
									itemView.setMediaPath(outputPath);
									pendingVideoPaths.remove(inputPath);
								}
							}
						}
						// For example, with two videos queued, the first success leaves one path
						// and does nothing more. The second success empties the list, and message
						// 9 starts the uploads.
						if (pendingVideoPaths.size() <= 0) {
							EditInfoActivity.this.handler.sendEmptyMessage(9);
						}
					}
						break;
					case 3: // 视频处理失败
					{
						// A failed compression closes the progress dialog and warns. No message 9
						// is sent, so the save stops, and the pending list keeps its paths until
						// the next submitInfo clears it.
						EditInfoActivity.this.progressDialog.dismiss();
						String nativeFailStr = getString(R.string.customtoast_handle_vid_fail);
						ToastUtils.showWarning(nativeFailStr);
						return;
					}
					default:
						break;
					}
				}
			} else if (action.equals(ConnectUtil.balanceSucAction)) {
				// The nature-test button is refreshed through message 8 after a 500 ms delay.
				EditInfoActivity.this.handler.sendEmptyMessageDelayed(8, 500);
			}
		}
	}

	/**
	 * Rebuilds a DatUserInfo from what the screen currently shows. It returns null until the load
	 * has created the menu adapter, which onBackPressed treats as nothing to save.
	 */
	final DatUserInfo buildUserInfo() {
		if (menuAdapter == null) {
			return null;
		}
		ArrayList<IFMedia> medias = new ArrayList<IFMedia>();
		// Reads grid slots in order up to the first non-draggable one. Videos become type 2
		// entries carrying thumbnail and video URLs and paths; images become type 1. URLs lose
		// their host through stripHost.
		for (int i = 0; i < DraggableSquareView.allStatus.length; i++) {
			DraggableItemView itemView = dragSquare
					.getItemViewByStatus(i);
			if (!itemView.isDraggable()) {
				break;
			}
			boolean isVideo = itemView.isVideo();
			String url = itemView.getMediaUrl();
			url = StringUtil.stripHost(url);

			if (isVideo) {
				String thumbnailUrl = itemView.getThumbUrl();
				thumbnailUrl = StringUtil.stripHost(thumbnailUrl);
				String thumbnailPath = itemView.getThumbPath();
				String videoPath = itemView.getMediaPath();
				IFMedia media = new IFMedia();
				media.setMediaType(2);
				media.setImageUrl(thumbnailUrl);
				media.setVideoUrl(url);
				media.setImagePath(thumbnailPath);
				media.setVideoPath(videoPath);
				medias.add(media);
			} else {
				String imgPath = itemView.getMediaPath();
				IFMedia media = new IFMedia();
				media.setMediaType(1);
				media.setImageUrl(url);
				media.setImagePath(imgPath);
				medias.add(media);
			}
		}
		SparseArray<String> info = menuAdapter.getInfo();
		String hometown = info.get(R.string.editinfo_menu_hometown);
		String heightStr = info.get(R.string.editinfo_menu_height);
		// The load stores height as, for example, "170cm", whose digits give 170. Any value that
		// fails to parse leaves height at 0, the same value the load shows as an empty row.
		int height = 0;
		try {
			String numeric = StringUtil.extractDigits(heightStr);
			height = Integer.parseInt(numeric);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}

		String musicStr = info.get(R.string.editinfo_menu_music);
		List<String> musics = StringUtil.splitBySeparator(musicStr);
		String sportsStr = info.get(R.string.editinfo_menu_sports);
		List<String> sports = StringUtil.splitBySeparator(sportsStr);
		String foodStr = info.get(R.string.editinfo_menu_food);
		List<String> foods = StringUtil.splitBySeparator(foodStr);
		String filmStr = info.get(R.string.editinfo_menu_film);
		List<String> films = StringUtil.splitBySeparator(filmStr);
		// The voice row holds a JSON object with "url", "path" and "length". Unparsable text
		// leaves length 0 and an empty URL.
		String voiceJson = info.get(R.string.editinfo_menu_voice);
		int secondLength = 0;
		String audioPath = "";
		try {
			JSONObject json = new JSONObject(voiceJson);
			secondLength = json.optInt("length");
			audioPath = JsonUtils.getStringOrEmpty(json, "url");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String profession = info.get(R.string.editinfo_menu_workarea);
		String industry = info.get(R.string.editinfo_menu_industry);
		String sign = info.get(R.string.editinfo_menu_sign);
		String tagsStr = info.get(R.string.editinfo_menu_label);
		List<String> tags = StringUtil.splitBySeparator(tagsStr);

		String tagStr = "";
		// Joins the non-empty tags with commas. For example, the tags "a", "" and "b" give "a,b".
		for (int i = 0; i < tags.size(); i++) {
			String tag = tags.get(i);
			if (TextUtils.isEmpty(tag)) {
				continue;
			}
			tagStr += (TextUtils.isEmpty(tagStr) ? "" : ",") + tag;
		}

		String birthday = info.get(R.string.editinfo_menu_birth);
		String sexStr = info.get(R.string.editinfo_menu_sex);
		// The male label maps to 1 and any other text to 2. This mirrors the load, where 2 shows
		// as female and any other value as male.
		int sex = sexStr.equals(getString(R.string.editinfo_sex_male)) ? 1
				: 2;
		String nick = info.get(R.string.editinfo_menu_nick);
		String education = info.get(R.string.editinfo_menu_education);
		String monthlyIncome = info.get(R.string.editinfo_menu_revenue);
		String buyHouse = info.get(R.string.editinfo_menu_house);
		String buyCar = info.get(R.string.editinfo_menu_car);

		// Video introductions and Q&A entries are decoded from the separator-joined strings their
		// rows store.
		String tempStr = info.get(R.string.editinfo_menu_vid_introduce);
		List<String> temp = StringUtil.splitBySeparator(tempStr);
		ArrayList<IFVideoIntro> vidIntros = IFVideoIntro.toList(temp);

		String qasStr = info.get(R.string.editinfo_menu_q_and_a);
		List<String> qatemp = StringUtil.splitBySeparator(qasStr);
		ArrayList<DatQA> qas = IFVideoIntro.toQAList(qatemp);

		// The loaded profile goes in as the last argument, alongside the values read from the
		// screen.
		DatUserInfo userInfo = new DatUserInfo(nick, sex, birthday, medias,
				tagStr, sign, industry, profession, audioPath, secondLength,
				foods, sports, films, musics, height, hometown, education,
				monthlyIncome, buyHouse, buyCar, qas, vidIntros,
				this.userInfo);
		return userInfo;
	}

	@Override
	@TargetApi(21)
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.activity_editinfo);

		// The handler and executor must exist before the load task is queued below, because that
		// task uses both.
		handler = new EditInfoHandler(this);
		executor = Executors.newSingleThreadExecutor();

		int bgColor = ColorUtils.getProbeLineColor();
		loadingDialog = new SpinningDialog(this, bgColor, true, true);
		progressDialog = new ProgressDialog(this);
		imageOptions = AppUtil.createDiskCache();
		GradientDrawable drawable = ImageUtils
				.createRoundedColorDrawable(0xffe7e1e1, null);
		imageOptions.setLoadingDrawable(drawable);
		imageOptions.setFailedDrawable(drawable);

		target = getIntent().getIntExtra("target", target);

		// One eighth of the maximum heap, in kibibytes. For example, a 256 MiB limit gives 32768.
		// Every onCreate assigns a fresh cache to the shared static field.
		int cacheSize = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
		bitmapCache = new BitmapSizeCache(this, cacheSize);

		receiver = new ProfileEditReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(HandleService.ACTION_PROCESS_PROGRESS);
		filter.addAction(ConnectUtil.balanceSucAction);
		// Registered on the application context, so onDestroy unregisters it on that same context.
		getApplicationContext().registerReceiver(receiver, filter);

		RelativeLayout backLayout = (RelativeLayout) findViewById(R.id.rl_back);
		backLayout.setOnClickListener(this);
		ImageView backView = (ImageView) findViewById(R.id.iv_back);
		StateListDrawable backDrawable = ImageUtils.createImageStateDrawable(
				0x0, 0x00FFFFFF, R.drawable.share_back, R.drawable.share_back,
				android.R.attr.state_pressed);
		backView.setImageDrawable(backDrawable);

		TextView titleView = (TextView) findViewById(R.id.tv_title);
		this.hintView = (TextView) findViewById(R.id.tv_hint);
		// The hint stays visible until "KEY_BOL_RECEIVED_INFO" is set, which happens when the
		// reward is granted or the server answers with code 80001.
		boolean isedit = PrefManager.getInstance().getBoolean(
				"KEY_BOL_RECEIVED_INFO");
		if (isedit) {
			hintView.setVisibility(View.GONE);
		} else {
			hintView.setVisibility(View.VISIBLE);
		}
		hintView.setOnClickListener(this);

		sendView = (TextView) findViewById(R.id.tv_send);
		ColorStateList color = ImageUtils.createColorStateList(
				ColorUtils.getProbeLineColor(),
				ColorUtils.withAlpha(0, 0.5f),
				android.R.attr.state_pressed);
		sendView.setTextColor(color);
		sendView.setOnClickListener(this);

		dragSquare = (DraggableSquareView) findViewById(R.id.drag_square);
		scrollView = (ScrollView) findViewById(R.id.sv);
		recyclerView = (NestRecyclerView) findViewById(R.id.nestedRCV);

		// The decoration reads menuAdapter, which is still null at this point. It only gets rows
		// after message 0 attaches the adapter.
		recyclerView.addItemDecoration(new ItemSpacingDecoration());

		layoutManager = new LinearLayoutManager(this);
		// Nested scrolling is turned off only on API 21 and later.
		if (android.os.Build.VERSION.SDK_INT >= 21) {
			recyclerView.setNestedScrollingEnabled(false);
		}
		recyclerView.setHasFixedSize(true);
		recyclerView.setLayoutManager(layoutManager);

		// The load is queued only after every view it touches has been found, because message 0
		// writes to dragSquare and recyclerView.
		executor.execute(new UserInfoLoadThread());

		// When DisplayUtils.isHighDpi() is true, the smaller title, send and hint sizes are
		// chosen.
		boolean lowdpi = DisplayUtils.isHighDpi();
		float titleTextSize = getResources().getDimension(
				R.dimen.title_small);
		float titleTextSizeBig = getResources()
				.getDimension(R.dimen.title_large);
		float sendTextSize = getResources().getDimension(
				R.dimen.sub_title_small);
		float sendTextSizeBig = getResources().getDimension(
				R.dimen.sub_title_large);

		titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, lowdpi ? titleTextSize
				: titleTextSizeBig);
		sendView.setTextSize(TypedValue.COMPLEX_UNIT_PX, lowdpi ? sendTextSize
				: sendTextSizeBig);
		hintView.setTextSize(lowdpi ? 12 : 14);
	}

	/**
	 * Fetches the profile for the stored "userId" and parses it into userInfo. Each field becomes
	 * the display string its menu row expects, keyed by the row's string resource id. The task
	 * ends with message 0 carrying those values or message 1 carrying an error text.
	 */
	private class UserInfoLoadThread extends Thread {
		@Override
		public void run() {
			Message msg = handler.obtainMessage();
			try {
				long userId = PrefManager.getInstance().getLong("userId");
				String json = ConnectUtil.getInstance().getUserInfo(userId);

				// An empty response is treated as a network failure.
				if (TextUtils.isEmpty(json)) {
					msg.what = 1;
					msg.obj = getString(R.string.if_net_error);
				} else {
					JSONObject root = new JSONObject(json);
					String code = JsonUtils.getStringOrEmpty(root, "code");
					String errMsg = JsonUtils.getStringOrEmpty(root, "msg");
					// Only code "0" counts as success. Any other code is turned into text by
					// ConnectUtil.getErrorMessage.
					if (code.equals("0")) {
						JSONObject data = root.optJSONObject("data");
						if (data != null) {
							userInfo = new DatUserInfo();
							// resolve reports problems as a non-empty string rather than by
							// throwing.
							String errorStr = userInfo.resolve(data
									.toString());
							if (TextUtils.isEmpty(errorStr)) {
								SparseArray<String> info = new SparseArray<String>();

								ArrayList<IFVideoIntro> uiList = userInfo
										.getUserVideoTagList();
								// Video introductions are stored as one separator-joined string,
								// which buildUserInfo, showUploadProgress and the grid adapter
								// decode again.
								String uiStr = "";
								if (uiList != null
										&& uiList.size() > 0) {
									uiStr = StringUtil
											.joinWithSeparator(IFVideoIntro
													.toStrArray(uiList));
								}
								info.put(R.string.editinfo_menu_vid_introduce,
										uiStr);
								String nick = userInfo.getNickname();
								if (TextUtils.isEmpty(nick)) {
									nick = "";
								}
								info.put(R.string.editinfo_menu_nick,
										nick);

								String birthday = userInfo.getBirthdayTime();
								if (TextUtils.isEmpty(birthday)) {
									birthday = "";
								}
								// Birthdays that are not shaped like yyyy-MM-dd are shown blank.
								// For example, "1990-5-1" becomes empty, while "1990-05-01" is
								// kept.
								boolean matches = StringUtil
										.matches2(
												"\\d{4}-\\d{2}-\\d{2}",
												birthday);
								if (!matches) {
									birthday = "";
								}
								info.put(R.string.editinfo_menu_birth,
										birthday);

								int sex = userInfo.getSex();
								// Only sex 2 shows as female. 0, 1 or any other value shows as
								// male.
								String sexStr = sex == 2 ? getString(R.string.editinfo_sex_female)
										: getString(R.string.editinfo_sex_male);

								info.put(R.string.editinfo_menu_sex,
										sexStr);

								int sec = userInfo
										.getVoiceGreetingSeconds();
								String url = userInfo
										.getVoiceGreetingUrl();
								// The voice URL is made absolute against "userResdomain". The
								// empty "path" marks the clip as already on the server, so
								// processVoice will not upload it again.
								url = StringUtil
										.resolveUrl(
												url,
												PrefManager.getInstance()
														.getString(
																"userResdomain"));
								JSONObject ainfo = new JSONObject();
								ainfo.put("url", url);
								ainfo.put("path", "");
								ainfo.put("length", sec);
								info.put(R.string.editinfo_menu_voice,
										ainfo.toString());

								String sign = userInfo.getPersonalSign();
								if (TextUtils.isEmpty(sign)) {
									sign = "";
								}
								info.put(R.string.editinfo_menu_sign,
										sign);

								String proAndWork = userInfo
										.getProfession();
								if (TextUtils.isEmpty(proAndWork)) {
									proAndWork = "";
								}
								info.put(R.string.editinfo_menu_industry,
										proAndWork);

								String workArea = userInfo.getWorkArea();
								if (TextUtils.isEmpty(workArea)) {
									workArea = "";
								}
								info.put(R.string.editinfo_menu_workarea,
										workArea);

								// Income, education, house and car are stored as returned, without
								// the empty-string fallback the other text rows get.
								info.put(R.string.editinfo_menu_revenue,
										userInfo.getIncome());

								info.put(R.string.editinfo_menu_education,
										userInfo.getEducation());

								info.put(R.string.editinfo_menu_house,
										userInfo.getPurchase());

								info.put(R.string.editinfo_menu_car,
										userInfo.getBuyCar());

								int height = userInfo.getHeight();
								// For example, 170 becomes "170cm", and 0 or less becomes an empty
								// row.
								info.put(R.string.editinfo_menu_height,
										height > 0 ? height + "cm" : "");

								String hometown = userInfo.getHomeland();
								if (TextUtils.isEmpty(hometown)) {
									hometown = "";
								}
								info.put(R.string.editinfo_menu_hometown,
										hometown);

								List<String> sports = userInfo
										.getSports();
								// Each list row holds one separator-joined string. Empty or
								// missing lists become "".
								String str = "";
								if (sports != null && sports.size() > 0) {
									str = StringUtil
											.joinWithSeparator(sports
													.toArray(new String[sports
															.size()]));
								}
								info.put(R.string.editinfo_menu_sports, str);

								List<String> musics = userInfo.getMusics();
								str = "";
								if (musics != null && musics.size() > 0) {
									str = StringUtil
											.joinWithSeparator(musics
													.toArray(new String[musics
															.size()]));
								}
								info.put(R.string.editinfo_menu_music, str);

								List<String> foods = userInfo.getEating();
								str = "";
								if (foods != null && foods.size() > 0) {
									str = StringUtil
											.joinWithSeparator(foods
													.toArray(new String[foods
															.size()]));
								}
								info.put(R.string.editinfo_menu_food, str);

								List<String> films = userInfo.getMovies();
								str = "";
								if (films != null && films.size() > 0) {
									str = StringUtil
											.joinWithSeparator(films
													.toArray(new String[films
															.size()]));
								}
								info.put(R.string.editinfo_menu_film, str);

								ArrayList<DatQA> qaList = userInfo.getQa();
								str = "";
								if (qaList != null && qaList.size() > 0) {
									str = StringUtil
											.joinWithSeparator(IFVideoIntro
													.toQAStrArray(qaList));
								}
								info.put(R.string.editinfo_menu_q_and_a, str);

								// Comma-separated tags such as "a,b" are checked with a trailing
								// comma added ("a,b,"), then split and rejoined with the app's
								// separator. Text that does not match the pattern is stored as it
								// came.
								String tags = userInfo.getPersonalTags();
								if (!TextUtils.isEmpty(tags)
										&& StringUtil.matches2(
												"([\\s\\S]+,)+",
												tags.endsWith(",") ? tags
														: tags + ",")) {
									if (tags.endsWith(",")) {
										tags.substring(0,
												tags.length() - 1);
									}
									if (!TextUtils.isEmpty(tags)) {
										String[] temps = tags
												.split(",");
										tags = StringUtil
												.joinWithSeparator(temps);
									}
								}
								info.put(R.string.editinfo_menu_label, tags);

								ArrayList<IFMedia> taggedMedias = userInfo
										.getImgsAndVids();
								// The media bundle is attached only when the list is non-empty.
								// Without it, message 0 leaves the grid untouched.
								if (taggedMedias.size() > 0) {
									Bundle bundle = new Bundle();
									bundle.putSerializable("medias",
											taggedMedias);
									msg.setData(bundle);
								}
								msg.obj = info;
								msg.what = 0;
							} else {
								msg.obj = errorStr;
								msg.what = 1;
							}
						} else {
							msg.what = 1;
							msg.obj = getString(R.string.if_no_data);
						}
					} else {
						msg.what = 1;
						msg.obj = ConnectUtil.getErrorMessage(code,
								errMsg);
					}
				}
			} catch (JSONException e) {
				// A malformed response becomes message 1 carrying the parser's message.
				e.printStackTrace();
				msg.what = 1;
				msg.obj = getString(R.string.connectutil_resolve_fail,
						e.getMessage());
			}
			// Exactly one message is sent per run, whichever branch was taken.
			handler.sendMessage(msg);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (cachedBitmap != null && !cachedBitmap.isRecycled()) {
			cachedBitmap.recycle();
			System.gc();
		}
	}

	/**
	 * Releases what this screen set up: the audio player, the receiver, the shared bitmap cache
	 * (set to null so the grid adapter stops using it) and the executor. shutdown still lets tasks
	 * already queued run. The disk-cache options are released last.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		AudioPlayer.release();
		if (receiver != null) {
			getApplicationContext().unregisterReceiver(receiver);
			receiver = null;
		}
		if (bitmapCache != null) {
			bitmapCache.evictAll();
			bitmapCache = null;
		}
		if (executor != null) {
			executor.shutdown();
		}
		imageOptions.release();
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		// Only the first selection is used, and only while external storage is mounted.
		case REQ_ALBUM: {
			if (resultCode != RESULT_OK || data == null) {
				return;
			}

			List<MediaInfo> selections = (List<MediaInfo>) data
					.getSerializableExtra("selections");
			if (selections == null
					|| (selections != null && selections.size() <= 0)) {
				return;
			}
			String state = Environment.getExternalStorageState();
			if (!state.equals(Environment.MEDIA_MOUNTED)) {
				String noSDPrompt = getString(R.string.customtoast_sd_unmoun);
				ToastUtils.showWarning(noSDPrompt);
				return;
			}

			MediaInfo mediaInfo = selections.get(0);
			String mediaPath = mediaInfo.getPath();
			boolean video = mediaInfo.isVideo();
			String defExt = video ? "mp4" : "png";
			String ext = defExt;
			// Keeps the file's own extension when a dot has at least one character after it.
			// "a.jpg" gives "jpg", while "photo." or a name without a dot falls back to png or
			// mp4.
			int index = mediaPath.lastIndexOf(".");
			if (index >= 0 && index <= (mediaPath.length() - 2)) {
				ext = mediaPath.substring(index + 1);
			}
			// The crop target in the media cache is named after the current time in milliseconds.
			String cacheFileName = String.valueOf(System.currentTimeMillis());
			File file = FileUtil.getCacheFile("media", cacheFileName, ext,
					false);
			String cacheSavePath = file.getAbsolutePath();
			if (!video) {
				String imgSize = ImageUtils.getImageSizeString(mediaPath);
				int width = ImageUtils.parseImageWidth(imgSize);
				int height = ImageUtils.parseImageHeight(imgSize);
				// The crop side is the screen width capped at 540. Images larger than that side in
				// both dimensions go to a square crop of that side. For example, on a 720 px wide
				// screen the side is 540: 1080x800 is cropped to 540x540, 500x800 is refused as
				// unclear, and 0x0 is treated as unreadable.
				int min = Math.min(DisplayUtils.getScreenWidth(), 540);
				if (width > min && height > min) {
					Intent intent = new Intent(this, CropActivity.class);
					intent.putExtra("path", mediaPath);
					intent.putExtra("aspectRatioX", 1);
					intent.putExtra("aspectRatioY", 1);
					intent.putExtra("width", min);
					intent.putExtra("height", min);
					intent.putExtra("savePath", cacheSavePath);
					startActivityForResult(intent, REQ_CROP);
				} else if (width > 0 && height > 0) {
					String wrongDimenStr = getString(R.string.customtoast_pic_not_clear);
					ToastUtils.showWarning(wrongDimenStr);
				} else {
					String corruptFileString = getString(R.string.customtoast_wrongmediaformat);
					ToastUtils.showWarning(corruptFileString);
				}

			} else if (video) {
				// Videos are probed natively for their frame size. cleanup runs before the check,
				// so the native handle is released either way. A valid video fills the pending
				// slot with no URLs yet; they are added during the upload chain.
				NativeUtil util = new NativeUtil();
				long cover = util.createCover();
				util.init(cover, mediaPath);
				int vvidW = util.getWidth(cover);
				int vvidH = util.getHeight(cover);
				util.cleanup(cover);
				if (vvidW <= 0 || vvidH <= 0) {
					String corruptFileString = getString(R.string.customtoast_wrongmediaformat);
					ToastUtils.showWarning(corruptFileString);
					return;
				}
				dragSquare.fillItemImage(pendingPosition,
						mediaPath, "", "", "", true);
			}
		}
			break;
		// The cropped image fills the slot recorded by openAlbum or openCamera, as a photo.
		case REQ_CROP: {
			if (resultCode != RESULT_OK || data == null) {
				return;
			}
			try {
				String sdState = Environment.getExternalStorageState();
				String croppedMediaPath = data.getStringExtra("path");
				// With storage unmounted the result is dropped, with a warning only when a path
				// came back.
				if (!sdState.equals(Environment.MEDIA_MOUNTED)) {
					if (!TextUtils.isEmpty(croppedMediaPath)) {
						String noSDStr = getString(R.string.customtoast_sd_unmoun);
						ToastUtils.showWarning(noSDStr);
					}
					return;
				}
				if (TextUtils.isEmpty(croppedMediaPath)) {
					return;
				}
				dragSquare.fillItemImage(pendingPosition,
						croppedMediaPath, "", "", "", false);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
			break;
		case REQ_CAMERA: {
			if (resultCode != RESULT_OK || data == null) {
				return;
			}
			try {
				String sdState = Environment.getExternalStorageState();
				if (!sdState.equals(Environment.MEDIA_MOUNTED)) {
					String noSDStr = getString(R.string.customtoast_sd_unmoun);
					ToastUtils.showWarning(noSDStr);
					return;
				}
				String tempPath = data.getStringExtra("savePath");
				// resultType 1 marks a video; anything else is a photo.
				boolean isVideo = (data.getIntExtra("resultType", 0) == 1 ? true
						: false);
				String defExt = !isVideo ? "png" : "mp4";
				int index = tempPath.lastIndexOf(".");
				String ext = defExt;
				if (index >= 0 && index <= (tempPath.length() - 2)) {
					ext = tempPath.substring(index + 1);
				}
				if (!isVideo) {
					String cacheFileName = String.valueOf(System
							.currentTimeMillis());
					File file = FileUtil.getCacheFile("media",
							cacheFileName, ext, false);
					String cacheSavePath = file.getAbsolutePath();
					String imgSize = ImageUtils.getImageSizeString(tempPath);
					int width = ImageUtils.parseImageWidth(imgSize);
					int height = ImageUtils.parseImageHeight(imgSize);
					// Camera photos always go to crop, using the shorter side as the square size.
					// For example, 1920x1080 gives 1080x1080.
					int min = Math.min(height, width);

					if (width > 0 && height > 0) {
						Intent intent = new Intent(this, CropActivity.class);
						intent.putExtra("path", tempPath);
						intent.putExtra("aspectRatioX", 1);
						intent.putExtra("aspectRatioY", 1);
						intent.putExtra("width", min);
						intent.putExtra("height", min);
						intent.putExtra("savePath", cacheSavePath);
						startActivityForResult(intent, REQ_CROP);
					} else {
						String corruptFileString = getString(R.string.customtoast_wrongmediaformat);
						ToastUtils.showWarning(corruptFileString);
					}
				} else if (isVideo) { // video
					NativeUtil util = new NativeUtil();
					long cover = util.createCover();
					util.init(cover, tempPath);
					int vvidW = util.getWidth(cover);
					int vvidH = util.getHeight(cover);
					util.cleanup(cover);
					if (vvidW <= 0 || vvidH <= 0) {
						String corruptFileString = getString(R.string.customtoast_wrongmediaformat);
						ToastUtils.showWarning(corruptFileString);
						return;
					}
					dragSquare.fillItemImage(pendingPosition,
							tempPath, "", "", "", true);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
			break;
		case REQ_NATURE_TEST: {
			// A completed nature test refreshes the button label from the stored account.
			if (resultCode == RESULT_OK && menuAdapter != null) {
				menuAdapter.updateNatureTestButton(null);
			}
		}
			break;
		case REQ_QA_SELECT:
		case REQ_QA_EDIT: {
			if (resultCode != RESULT_OK || data == null) {
				return;
			}
			String ques = data.getStringExtra("ques");
			String answer = data.getStringExtra("answer");
			// A missing "pos" defaults to -1 and means a new entry added at the front. A
			// non-negative position edits that entry. Results with an empty question or answer are
			// ignored.
			int position = data.getIntExtra("pos", -1);
			if (TextUtils.isEmpty(ques) || TextUtils.isEmpty(answer)) {
				return;
			}
			if (position < 0) {
				menuAdapter.addQa(ques, answer);
			} else {
				menuAdapter.updateQa(ques, answer, position);
			}
		}
			break;
		case REQ_VID_INTERODUCE: {
			if (resultCode != RESULT_OK || data == null) {
				return;
			}
			// The chosen introductions are stored in the menu as one joined string, and the row is
			// rebound. An empty list stores "".
			ArrayList vidObjs = (ArrayList) data
					.getSerializableExtra("vids");
			if (vidObjs == null || menuAdapter == null) {
				return;
			}
			String vidIntroduceStr = "";
			if (vidObjs != null && vidObjs.size() > 0) {
				String[] strArr = IFVideoIntro.toStrArray(vidObjs);
				vidIntroduceStr = StringUtil.joinWithSeparator(strArr);
			}
			menuAdapter.updateItem(R.string.editinfo_menu_vid_introduce,
					vidIntroduceStr);
		}
			break;
		default:
			break;
		}
	}

	public void openAlbum(int position) {
		// The slot is remembered before the album opens, so the result lands in the right square.
		pendingPosition = position;
		Intent intent = new Intent(this, AlbumActivity.class);
		intent.putExtra("selectCount", 0);
		startActivityForResult(intent, REQ_ALBUM);
	}

	public void openCamera(int position) {
		// As with openAlbum, the slot is remembered first. The camera's photo or video then
		// arrives under REQ_CAMERA.
		pendingPosition = position;
		Intent intent = new Intent(this, CameraActivity.class);
		intent.putExtra("type", 1);
		startActivityForResult(intent, REQ_CAMERA);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_back: {
			// rl_back goes through onBackPressed, so leaving with unsaved edits still asks first.
			onBackPressed();
		}
			break;
		case R.id.tv_send: {
			// checkUserInfo returns 0 when the profile is incomplete, and in that case has already
			// shown its own dialog. Any other value starts the save.
			int complete = checkUserInfo(1, target);
			if (complete != 0) {
				submitInfo();
			}
		}
			break;
		case R.id.tv_hint: {
			// The reward requires the loaded profile to be complete (flag 1) and not yet claimed.
			// ExecuteTaskCallback handles the dialog's result.
			int complete = checkUserInfo(2, 0);
			if (complete != 1) { // 资料不完整
				return;
			}
			boolean isedit = PrefManager.getInstance().getBoolean(
					"KEY_BOL_RECEIVED_INFO");
			if (isedit) {
				return;
			}

			DetailDialog dialog = new DetailDialog(this, 3);
			dialog.show();
			dialog.setListener(new ExecuteTaskCallback(this));
		}
			break;
		default:
			break;
		}
	}

	private int checkUserInfo(int sendOrReceive, int target) {
		DatUserInfo info = null;
		// A sendOrReceive of 1 checks the values currently on screen; any other value checks the
		// loaded profile. Callers pass 1 for save, 2 for the reward hint and 0 for back.
		if (sendOrReceive == 1) {
			info = buildUserInfo();
		} else {
			info = userInfo;
		}
		int complete = CardFragment.computeInfoCompleteFlag(info,
				sendOrReceive == 1 ? true : false);
		// Flag 0 opens NotCompleteDialog with the figures read from the profile and an
		// ActionDialogCallback. The flag itself is returned in every case.
		if (complete == 0) {
			boolean hasVoice = info.isFirVideo();
			boolean hasAir = info.isAboveTwo();
			int voiceTime = info.getVoiceGreetingSeconds();
			float friendship = info.getDegree();
			NotCompleteDialog promptDialog = new NotCompleteDialog(this,
					sendOrReceive, target, hasVoice, hasAir, voiceTime,
					friendship);
			promptDialog.show();
			promptDialog
					.setCallback(new ActionDialogCallback(this, sendOrReceive));
		}
		return complete;
	}

	// Counts the media that still have to be uploaded and shows the progress dialog
	/**
	 * @see EditInfoActivity#uploadMedia(int, String)
	 * @see EditInfoActivity#uploadVideoIntro(int, ArrayList)
	 */
	private void showUploadProgress() {
		// A grid slot counts when an image lacks its URL or a video lacks its thumbnail or video
		// URL. An introduction counts when a URL is missing but both local files exist. For
		// example, two new photos and one newly recorded introduction give 3.
		int counter = 0;
		for (int i = 0; i < DraggableSquareView.allStatus.length; i++) {
			DraggableItemView itemView = dragSquare
					.getItemViewByStatus(i);
			if (!itemView.isDraggable()) {
				break;
			}
			boolean isVideo = itemView.isVideo();
			String url = itemView.getMediaUrl();
			if (isVideo) {
				String thumbnailUrl = itemView.getThumbUrl();

				if (TextUtils.isEmpty(thumbnailUrl)
						|| TextUtils.isEmpty(url)) {
					counter++;
				}
			} else if (TextUtils.isEmpty(url)) {
				counter++;
			}
		}
		if (menuAdapter != null) {
			SparseArray<String> info = menuAdapter.getInfo();
			String tempStr = info.get(R.string.editinfo_menu_vid_introduce);
			List<String> temp = StringUtil.splitBySeparator(tempStr);
			ArrayList<IFVideoIntro> vidIntros = IFVideoIntro
					.toList(temp);
			for (int i = 0; i < vidIntros.size(); i++) {
				IFVideoIntro intro = vidIntros.get(i);
				String videoUrl = intro.getVideoUrl();
				String imageUrl = intro.getImageUrl();

				String videoPath = intro.getVideoPath();
				String imagePath = intro.getThumPath();
				if ((TextUtils.isEmpty(imageUrl) || TextUtils
						.isEmpty(videoUrl))
						&& !TextUtils.isEmpty(videoPath)
						&& !TextUtils.isEmpty(imagePath)) {
					counter++;
				}
			}
		}
		progressDialog.setProgress(counter);
		progressDialog.show();
	}

	final void submitInfo() {
		// Saving needs the loaded menu, a nickname and a filled first slot. Each missing
		// requirement shows a warning and stops before any upload starts.
		if (menuAdapter == null) {
			ToastUtils.showWarning(getString(R.string.editinfo_loading));
			return;
		}
		String nick = menuAdapter.getInfo().get(
				R.string.editinfo_menu_nick);
		if (TextUtils.isEmpty(nick)) {
			ToastUtils.showWarning(getString(R.string.editinfo_nick_null));
			return;
		}
		boolean hasAvatar = dragSquare.getItemViewByStatus(
				DraggableSquareView.allStatus[0]).isDraggable();
		if (!hasAvatar) {
			ToastUtils.showWarning(getString(R.string.editinfo_at_least_one));
			return;
		}
		showUploadProgress();
		// The pending list is reset for this attempt before the new video paths are added.
		if (pendingVideoPaths == null) {
			pendingVideoPaths = new ArrayList<Object>();
		} else {
			pendingVideoPaths.clear();
		}
		ArrayList<String> videoPaths = new ArrayList<String>();
		// Grid videos without a URL must be compressed first. Their input paths are tracked so the
		// receiver can tell when all of them are done.
		for (int i = 0; i < DraggableSquareView.allStatus.length; i++) {
			DraggableItemView itemView = dragSquare
					.getItemViewByStatus(i);
			if (!itemView.isDraggable()) {
				break;
			}
			boolean isVideo = itemView.isVideo();
			String videoUrl = itemView.getMediaUrl();
			if (isVideo && TextUtils.isEmpty(videoUrl)) {
				String videoPath = itemView.getMediaPath();
				videoPaths.add(videoPath);
				pendingVideoPaths.add(videoPath);
			}
		}
		ArrayList<String> outputPaths = new ArrayList<String>();
		boolean validVCodeArg = true;
		for (int i = 0; i < videoPaths.size(); i++) {
			// Each video gets its own output file. The "_i" suffix keeps the names distinct when
			// several are created within the same millisecond.
			File file = FileUtil.getCacheFile("media",
					String.valueOf(System.currentTimeMillis()) + "_" + i, "mp4", false);

			if (file == null) {
				validVCodeArg = false;
				break;
			}
			outputPaths.add(file.getAbsolutePath());
		}
		// run handle vid service
		if (validVCodeArg && videoPaths.size() > 0) {
			progressDialog
					.setMessageOnUiThread(getString(R.string.progress_upload_compress));
			// One HandleService start per video. Results return through ProfileEditReceiver, which
			// sends message 9 when the last one succeeds.
			for (int i = 0; i < videoPaths.size(); i++) {
				String inPath = videoPaths.get(i);
				String outPath = outputPaths.get(i);
				Intent intent = new Intent(this, HandleService.class);
				VideoHandle vidHandle = new VideoHandle(inPath, outPath);
				intent.putExtra("vidhandle", vidHandle);
				startService(intent);
			}
		}
		// upload medias or save info
		if (videoPaths.size() <= 0) {
			processVoice();
		}
	}

	private void processVoice() {
		// 语音处理接口
		SparseArray<String> info = menuAdapter.getInfo();
		// The voice clip is uploaded first only when it has a length, no URL and a local path, as
		// in {"url":"","path":"a.amr","length":8}. Otherwise the grid uploads start at slot 0 with
		// an empty URL list.
		String voiceJson = info.get(R.string.editinfo_menu_voice);
		String netPath = "";
		String localPath = "";
		int length = 0;
		try {
			JSONObject json = new JSONObject(voiceJson);
			length = json.optInt("length");
			netPath = JsonUtils.getStringOrEmpty(json, "url");
			localPath = JsonUtils.getStringOrEmpty(json, "path");
		} catch (JSONException e) {
			e.printStackTrace();
			localPath = "";
		}
		if (length > 0 && TextUtils.isEmpty(netPath)
				&& !TextUtils.isEmpty(localPath)) {
			uploadVoice(5, localPath, length);
		} else {
			uploadMedia(0, "");
		}
	}

	private void uploadVoice(final int uploadType, String path, final int length) {
		// Uploads the local clip with a progress listener and a cancel check. Both voice callbacks
		// receive the clip length.
		progressDialog
		.setMessageOnUiThread(getString(R.string.progress_upload_voice));
		String netPath = FileUtil.generateFileName(3, 1, "mp3");
		File file = new File(path);
		VoiceUploadResultCallback vurcb = new VoiceUploadResultCallback(this, length);
		VoiceUploadCallback vucb = new VoiceUploadCallback(this, length);
		UploadOptions voiceOptions = new UploadOptions(
				null, null, false, new UploadProgressListener(this),
				new UploadCancelCheck(this));
		MediaUploader.getInstance().upload(uploadType, netPath,
				file.getAbsolutePath(), vurcb, vucb, voiceOptions);
	}

	// Entry point for the upload callbacks
	static void continueUploadMedia(EditInfoActivity activity, int position,
			String uploadedUrls) {
		// Lets the upload callbacks move the grid chain to the given slot, carrying the URLs
		// gathered so far.
		activity.uploadMedia(position, uploadedUrls);
	}

	void uploadMedia(final int position, final String uploadedUrls) {
		// Each step first closes the progress dialog. A missing or empty slot marks the end of the
		// grid, and the chain moves on to the video introductions from index 0. Videos upload
		// their thumbnail and then their file; images upload directly.
		progressDialog.dismissOnUiThread();
		DraggableItemView item = dragSquare
				.getItemViewByStatus(position);
		if (item == null || !item.isDraggable()) {
			ArrayList<IFVideoIntro> list = null;
			if (menuAdapter != null) {
				SparseArray<String> info = menuAdapter.getInfo();
				String tempStr = info
						.get(R.string.editinfo_menu_vid_introduce);
				List<String> temp = StringUtil.splitBySeparator(tempStr);
				list = IFVideoIntro.toList(temp);
			}
			uploadVideoIntro(0, list);
		} else if (item.isVideo()) { // 视频
			uploadThumb(position, uploadedUrls);
		} else { // 图片
			uploadImage(position, uploadedUrls);
		}
	}

	// Entry point for the upload callbacks
	@SuppressWarnings("unchecked")
	static void continueUploadVideoIntro(EditInfoActivity activity,
			int position, ArrayList list) {
		// Used by upload callbacks to continue the introduction chain at the given index.
		activity.uploadVideoIntro(position, list);
	}

	void uploadVideoIntro(final int position,
			final ArrayList<IFVideoIntro> vidIntroList) {
		progressDialog.dismissOnUiThread();
		// A null or empty list, or an index past the end, ends all uploads with message 4. For
		// example, a list of three ends on reaching position 3.
		if (vidIntroList == null || vidIntroList.size() <= 0
				|| position >= vidIntroList.size()) {
			Message msg = handler.obtainMessage();
			msg.what = 4;
			handler.sendMessage(msg);
			return;
		}
		IFVideoIntro intro = vidIntroList.get(position);
		String imageUrl = intro.getImageUrl();
		String videoUrl = intro.getVideoUrl();

		String imagePath = intro.getThumPath();
		String videoPath = intro.getVideoPath();
		// An entry is processed when it has both URLs or both local files; others are skipped.
		// Entries that already have both URLs pass through the image and video steps without
		// uploading anything.
		if ((!TextUtils.isEmpty(imageUrl) && !TextUtils.isEmpty(videoUrl))
				|| (!TextUtils.isEmpty(imagePath) && !TextUtils
						.isEmpty(videoPath))) {
			uploadVideoIntroImage(position, vidIntroList);
		} else { // 上传下一个
			uploadVideoIntro(position + 1, vidIntroList);
		}
	}

	void uploadVideoIntroImage(final int position,
			final ArrayList<IFVideoIntro> introList) {
		IFVideoIntro intro = introList.get(position);
		String imageUrl = intro.getImageUrl();
		// The thumbnail is uploaded first when its URL is missing, and CoverUploadCallback and
		// ImageUploadCallback continue from there. Otherwise the video step follows directly.
		if (TextUtils.isEmpty(imageUrl)) {
			String path = intro.getThumPath();
			ImageUploadCallback iucb = new ImageUploadCallback(this,
					introList, position);
			CoverUploadCallback vcucb = new CoverUploadCallback(
					this, introList, position);
			String netPath = FileUtil.generateFileName(4, intro.getTagId(),
					"jpg");
			MediaUploader.getInstance().upload(4, netPath,
					path, vcucb, iucb, null);
		} else {
			uploadVideoIntroVideo(position, introList);
		}
	}

	// Entry point for the upload callbacks
	@SuppressWarnings("unchecked")
	static void continueUploadVideoIntroVideo(EditInfoActivity activity,
			int position, ArrayList list) {
		// Used by upload callbacks to continue with the video file of the introduction at the
		// given index.
		activity.uploadVideoIntroVideo(position, list);
	}

	private void uploadVideoIntroVideo(final int position,
			final ArrayList<IFVideoIntro> introList) {
		IFVideoIntro intro = introList.get(position);
		String videoUrl = intro.getVideoUrl();
		// Unless it is already there, the local video is copied into the media cache under the
		// same file name, and the introduction's path is updated. The cached copy is the one
		// uploaded.
		if (TextUtils.isEmpty(videoUrl)) {
			String path = intro.getVideoPath();
			String fileName = new File(path).getName();
			File cacheFile = FileUtil.getCacheFile("media", fileName, "",
					false);
			String cacheFilePath = cacheFile.getAbsolutePath();
			if (!cacheFilePath.equals(path)) {
				FileUtil.copyFile(path, cacheFilePath);
				intro.setVideoPath(cacheFilePath);
			}
			VideoUploadCallback vucb = new VideoUploadCallback(this,
					introList, position);
			VideoCoverUploadCallback viurcb = new VideoCoverUploadCallback(
					this, introList, position);
			String netPath = FileUtil.generateFileName(4, intro.getTagId(),
					"mp4");
			MediaUploader.getInstance().upload(6, netPath,
					cacheFilePath, vucb, viurcb, null);
		} else {
			// The video already has a URL, so the next introduction follows.
			uploadVideoIntro(position + 1, introList);
		}
	}

	private void uploadImage(final int position, final String uploadedUrls) {
		DraggableItemView itemView = dragSquare
				.getItemViewByStatus(position);
		String url = itemView.getMediaUrl();
		// A slot without a URL uploads its local file. For slot 0, the displayed bitmap is first
		// run through FaceTracker, which updates hasFace before the upload starts.
		if (TextUtils.isEmpty(url)) {
			String path = itemView.getMediaPath();
			if (position == 0) {
				FaceTracker ft = FaceTracker.getInstance();
				if (ft != null) {
					Drawable imgDraw = itemView.getImageView()
							.getDrawable();
					if (imgDraw != null) {
						BitmapDrawable bitmapDrawable = (BitmapDrawable) imgDraw;
						Bitmap bmp = bitmapDrawable.getBitmap();
						if (bmp != null) {
							if (ft.findFaces(bmp, false) == null) {
								hasFace = false;
							} else {
								hasFace = true;
							}
						}
					}
				}
			}
			PicUploadCallback pucb = new PicUploadCallback(this, uploadedUrls,
					position);
			PicUploadResultCallback purcb = new PicUploadResultCallback(this,
					position);
			String netPath = FileUtil.generateFileName(3, position, "jpg");
			MediaUploader.getInstance().upload(4, netPath,
					path, purcb, pucb, null);
		} else if (position == 0) {
			FaceTracker ft = FaceTracker.getInstance();
			if (ft != null) {
				Drawable imgDraw = itemView.getImageView()
						.getDrawable();
				if (imgDraw != null) {
					BitmapDrawable bitmapDrawable = (BitmapDrawable) imgDraw;
					Bitmap bmp = bitmapDrawable.getBitmap();
					if (ft.findFaces(bmp, false) == null) {
						hasFace = false;
					} else {
						hasFace = true;
					}
				}
			}
			if (!hasFace) {
				boolean open = PrefManager.getInstance().getBoolean(
						"KEY_BOL_OPEN_QINIU_FACE_DETECT");
				if (!open) {
					String promptStr = getString(R.string.editinfo_first_be_face);
					Message msg = handler.obtainMessage();
					msg.what = 5;
					msg.obj = promptStr;
					handler.sendMessage(msg);
				} else {
					PicFaceCheckThread task = new PicFaceCheckThread(this,
							position, uploadedUrls);
					executor.execute(task);
				}

			} else {
				// The URL is appended comma-separated before the next slot: "" plus "u0" gives
				// "u0", then "u0,u1".
				uploadMedia(position + 1, TextUtils.isEmpty(uploadedUrls) ? (url)
						: (uploadedUrls + "," + url));
			}
		} else {
			uploadMedia(position + 1, TextUtils.isEmpty(uploadedUrls) ? (url)
					: (uploadedUrls + "," + url));
		}
	}

	private void uploadThumb(final int position, final String uploadedUrls) {
		DraggableItemView videoItem = dragSquare
				.getItemViewByStatus(position);
		// Mirrors uploadImage for a video's thumbnail: it uploads the thumbnail when missing,
		// checks slot 0 for a face, then continues to uploadVideo.
		String url = videoItem.getThumbUrl();

		if (TextUtils.isEmpty(url)) {
			String path = videoItem.getThumbPath();

			if (position == 0) {
				FaceTracker ft = FaceTracker.getInstance();
				if (ft != null) {
					Drawable imgDraw = videoItem.getImageView()
							.getDrawable();
					if (imgDraw != null) {
						BitmapDrawable bitmapDrawable = (BitmapDrawable) imgDraw;
						Bitmap bmp = bitmapDrawable.getBitmap();
						if (bmp != null) {
							if (ft.findFaces(bmp, false) == null) {
								hasFace = false;
							} else {
								hasFace = true;
							}
						}
					}
				}
			}
			ThumbUploadCallback tucb = new ThumbUploadCallback(this,
					uploadedUrls, position);
			ThumbUploadResultCallback turcb = new ThumbUploadResultCallback(
					this, position);
			String netPath = FileUtil.generateFileName(3, position, "jpg");
			MediaUploader.getInstance().upload(4, netPath,
					path, turcb, tucb, null);
		} else if (position == 0) {
			FaceTracker ft = FaceTracker.getInstance();
			if (ft != null) {
				Drawable imgDraw = videoItem.getImageView()
						.getDrawable();
				if (imgDraw != null) {
					BitmapDrawable bitmapDrawable = (BitmapDrawable) imgDraw;
					Bitmap bmp = bitmapDrawable.getBitmap();
					if (ft.findFaces(bmp, false) == null) {
						hasFace = false;
					} else {
						hasFace = true;
					}
				}
			}
			if (!hasFace) {
				boolean open = PrefManager.getInstance().getBoolean(
						"KEY_BOL_OPEN_QINIU_FACE_DETECT");
				if (!open) {
					String promptStr = getString(R.string.editinfo_first_be_face);
					Message msg = handler.obtainMessage();
					msg.what = 5;
					msg.obj = promptStr;
					handler.sendMessage(msg);
				} else {
					ThumbFaceCheckThread task = new ThumbFaceCheckThread(this,
							position, uploadedUrls);
					executor.execute(task);
				}
			} else {
				// Continues with the same slot, not the next, because the slot's video file still
				// has to be handled.
				uploadVideo(position, TextUtils.isEmpty(uploadedUrls) ? (url)
						: (uploadedUrls + "," + url));
			}
		} else {
			uploadVideo(position, TextUtils.isEmpty(uploadedUrls) ? (url)
					: (uploadedUrls + "," + url));
		}
	}

	final void uploadVideo(final int position, final String uploadedUrls) {
		DraggableItemView videoItem = dragSquare
				.getItemViewByStatus(position);

		String url = videoItem.getMediaUrl();
		// Uploads from a copy in the media cache, updating the slot's path when a copy was made.
		// MediaUrlUploadCallback receives the URLs gathered so far.
		if (TextUtils.isEmpty(url)) {
			String path = videoItem.getMediaPath();
			String fileName = new File(path).getName();
			File cacheFile = FileUtil.getCacheFile("media", fileName, "",
					false);
			String cacheFilePath = cacheFile.getAbsolutePath();
			if (!cacheFilePath.equals(path)) {
				FileUtil.copyFile(path, cacheFilePath);
				videoItem.setMediaPath(cacheFilePath);
			}
			MediaUrlUploadCallback mucb = new MediaUrlUploadCallback(this,
					uploadedUrls, position);
			MediaUploadResultCallback murcb = new MediaUploadResultCallback(
					this, position);
			String netPath = FileUtil.generateFileName(3, position, "mp4");
			MediaUploader.getInstance().upload(6, netPath,
					cacheFilePath, murcb, mucb, null);
		} else {
			// A video already on the server is appended after "|" and the next slot follows. For
			// example, "u0,t1" becomes "u0,t1|v1". With no URLs gathered at all, this step reports
			// an upload failure through message 5.
			if (!TextUtils.isEmpty(uploadedUrls)) {
				uploadMedia(position + 1, uploadedUrls + "|" + url);
			} else {
				Message msg = handler.obtainMessage();
				msg.what = 5;
				msg.obj = getString(
						R.string.editinfo_upload_pic_fail,
						getString(R.string.if_unknown_error));
				handler.sendMessage(msg);
			}
		}
	}

	/**
	 * Posts the update on the executor thread and always ends with message 2 (failure) or message
	 * 3 (success). On success it also refreshes the stored account and shows a level, experience
	 * or plain success toast.
	 */
	class UserInfoSaveThread extends Thread {
		final EditInfoActivity activity = EditInfoActivity.this;
		private IFUpdateUserInfo updateInfo;

		private UserInfoSaveThread(IFUpdateUserInfo updateInfo) {
			this.updateInfo = updateInfo;
		}

		@Override
		public void run() {

			String json = ConnectUtil.getInstance()
					.editUserInfo(updateInfo);
			Message msg = handler.obtainMessage();
			try {
				if (TextUtils.isEmpty(json)) {
					msg.what = 2;
					msg.obj = getString(R.string.if_net_error);
				} else {
					JSONObject root = new JSONObject(json);
					String code = JsonUtils.getStringOrEmpty(root, "code");
					String errMsg = JsonUtils.getStringOrEmpty(root, "msg");
					if (code.equals("0")) {
						msg.what = 3;
						// The stored "hasFace" preference follows the update's image audit value,
						// where 1 means true.
						boolean ret = updateInfo.getImageAudit() == 1 ? true
								: false;
						PrefManager.getInstance().setBoolean("hasFace", ret);
						String nick1 = updateInfo.getNickname();
						String nick2 = userInfo.getNickname();
						ArrayList<IFMedia> imagesNVids1 = updateInfo
								.getImgsAndVids();
						String ret2 = "";
						if (imagesNVids1 != null && imagesNVids1.size() > 0) {
							IFMedia media = imagesNVids1.get(0);
							if (media.canIntoInfoImageAndVideoUrls()) {
								ret2 = media.getImageUrl();
							}
						}

						ArrayList<IFMedia> imagesNVids2 = userInfo
								.getImgsAndVids();
						String ret3 = "";
						if (imagesNVids2 != null && imagesNVids2.size() > 0) {
							IFMedia media = imagesNVids2.get(0);
							if (media.canIntoInfoImageAndVideoUrls()) {
								ret3 = media.getImageUrl();
							}
						}
						DatAccount account = ConnectUtil.getInstance()
								.loadAccount();
						boolean needSave = false;
						// Nickname and first media image are compared with the loaded profile.
						// Only a change where both values are non-empty updates the stored
						// account. The balance broadcast then sent is also caught by this screen's
						// receiver, which refreshes the nature-test button.
						if (!TextUtils.isEmpty(nick1)
								&& !TextUtils.isEmpty(nick2)
								&& !nick1.equals(nick2)) {
							if (account != null) {
								account.setNickname(nick1);
								needSave = true;
							}
						}
						if (!TextUtils.isEmpty(ret2)
								&& !TextUtils.isEmpty(ret3) && !ret2.equals(ret3)) {
							if (account != null) {
								account.setImageUrl(ret2);
								needSave = true;
							}
						}
						if (needSave) {
							ConnectUtil.getInstance().saveAccount(account);
							Intent intent = new Intent(
									ConnectUtil.balanceSucAction);
							sendBroadcast(intent);
						}
						int exValue = 0;
						int success = 0;
						int upgrade = 0;
						String newTitle = "";
						String newLevel = "";
						JSONObject userLevelJson = root
								.optJSONObject("userLevelInfo");
						if (userLevelJson != null) {
							success = userLevelJson.optInt("isSuccess");
							exValue = userLevelJson.optInt("ex");
							upgrade = userLevelJson.optInt("upgrade");
							newTitle = JsonUtils.getStringOrEmpty(
									userLevelJson, "newTitle");
							newLevel = JsonUtils.getStringOrEmpty(
									userLevelJson, "newLevel");
						}
						// An upgrade with a title and level takes precedence. For example,
						// isSuccess 1 and ex 20 without an upgrade show the experience toast;
						// anything else shows a plain success toast.
						if (upgrade == 1 && !TextUtils.isEmpty(newTitle)
								&& !TextUtils.isEmpty(newLevel)) {
							runOnUiThread(new SaveSuccessToast(this));
						} else if (exValue > 0 && success == 1) {
							runOnUiThread(new ToastRunnable(this, exValue));
						} else {
							runOnUiThread(new SaveSuccessRunnable(this));
						}
						// Other screens learn of the change through this broadcast before message
						// 3 closes this one.
						Intent intent = new Intent(
								PersonalFragment.ACTION_INFO_CHANGED);
						sendBroadcast(intent);
					} else {
						msg.what = 2;
						msg.obj = ConnectUtil.getErrorMessage(code, errMsg);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				msg.what = 2;
				msg.obj = getString(R.string.connectutil_resolve_fail,
						e.getMessage());
			}
			handler.sendMessage(msg);
		}
	}

	/**
	 * Title rows get no offset, the nature-test row gets a 15 dp gap above it, and every other row
	 * gets a 1 px gap below. It runs only for laid-out rows, which exist only after message 0 has
	 * attached menuAdapter.
	 */
	public class ItemSpacingDecoration extends RecyclerView.ItemDecoration {

		@Override
		public void getItemOffsets(Rect outRect, View view,
				RecyclerView parent, RecyclerView.State state) {
			int viewPosition = parent.getChildAdapterPosition(view);
			if (menuAdapter.getItemViewType(viewPosition) != MenuAdapter.VIEW_TITLE) {
				if (menuAdapter.getItemViewType(viewPosition) == MenuAdapter.VIEW_NATURE_TEST) {
					outRect.set(0, DisplayUtils.dpToPx(15), 0, 0);
				} else {
					outRect.set(0, 0, 0, 1);
				}
			}
		}
	}

	/**
	 * Rows are fixed by menuItemIds, whose order is the on-screen order. Each id picks its row
	 * type in getItemViewType and is also the key of that row's value in info, which buildUserInfo
	 * and the upload chain read.
	 */
	class MenuAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
		final EditInfoActivity activity = EditInfoActivity.this;
		SparseArray<String> info;
		/**
		 * View types returned by getItemViewType and switched on when holders are created and
		 * bound.
		 */
		private final static int VIEW_TITLE = 0;
		private final static int VIEW_ITEM = 1;
		private final static int VIEW_AUDIO_TRIGGER = 2;
		private final static int VIEW_TAG_SELECT = 3;
		private final static int VIEW_NATURE_TEST = 4;
		private final static int VIEW_VID_INTRODUCE = 5;
		private final static int VIEW_Q_AND_A = 6;

		public SparseArray<String> getInfo() {
			return info;
		}

		public void setInfo(SparseArray<String> info) {
			this.info = info;
		}

		/**
		 * Created on the first bind of the Q&A row and kept afterwards. Until that row has been
		 * shown, addQa and updateQa do nothing.
		 */
		QaAdapter qaAdapter;

		/**
		 * Section title ids sit between the value rows. Reordering this array reorders the screen
		 * and the positions that updateItem and updateNatureTestButton look up.
		 */
		private int[] menuItemIds = new int[] {
				R.string.editinfo_menu_vid_introduce,
				R.string.editinfo_menu_nature_test,
				R.string.editinfo_menu_baseinfo,
				R.string.editinfo_menu_nick,
				R.string.editinfo_menu_birth,
				R.string.editinfo_menu_sex,
				R.string.editinfo_menu_voice,
				R.string.editinfo_menu_sign,
				R.string.editinfo_menu_workinfo,
				R.string.editinfo_menu_industry,
				R.string.editinfo_menu_workarea,
				R.string.editinfo_menu_height,
				R.string.editinfo_menu_hometown,
				R.string.editinfo_menu_education,
				R.string.editinfo_menu_revenue,
				R.string.editinfo_menu_house,
				R.string.editinfo_menu_car,
				R.string.editinfo_menu_interest,
				R.string.editinfo_menu_sports,
				R.string.editinfo_menu_music,
				R.string.editinfo_menu_food,
				R.string.editinfo_menu_film,
				R.string.editinfo_menu_character,
				R.string.editinfo_menu_label,
				R.string.editinfo_menu_q_and_a };

		private MenuAdapter(SparseArray<String> info) {
			this.info = info;
		}

		/**
		 * Rebinds every row after values were put into info directly.
		 */
		void refresh() {
			notifyDataSetChanged();
		}

		public void updateItem(int itemId, String itemValue) {
			// Stores the value, then rebinds its row. An id not found in menuItemIds falls back to
			// row 0.
			info.put(itemId, itemValue);
			int position = 0;
			for (int i = 0; i < menuItemIds.length; i++) {
				if (menuItemIds[i] == itemId) {
					position = i;
					break;
				}
			}
			notifyItemChanged(position);
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			// The row's string id serves as its title text and as its key in info.
			int menuStr = menuItemIds[position];
			switch (getItemViewType(position)) {
			case VIEW_TITLE: {
				TitleHolder h = (TitleHolder) holder;
				h.titleText.setText(menuStr);
			}
				break;
			case VIEW_ITEM: {
				ClickItemHolder h = (ClickItemHolder) holder;
				h.menuText.setText(menuStr);
				// Plain rows show their value beside the title. MenuClickListener receives the id
				// to edit that value.
				String subStr = info.get(menuStr);
				h.subText.setText(subStr);
				h.itemView.setOnClickListener(new MenuClickListener(this,
						menuStr));
			}
				break;
			case VIEW_AUDIO_TRIGGER: {
				VoiceHolder h = (VoiceHolder) holder;
				h.menuText.setText(menuStr);
				String voiceJson = info.get(menuStr);
				String url = "";
				String path = "";
				int length = 0;
				try {
					JSONObject json = new JSONObject(voiceJson);
					length = json.optInt("length");
					url = JsonUtils.getStringOrEmpty(json, "url");
					path = JsonUtils.getStringOrEmpty(json, "path");
				} catch (JSONException e) {
					e.printStackTrace();
					path = "";
				}
				boolean lowDpi = DisplayUtils.isHighDpi();
				int dotWidth = DisplayUtils.dpToPx(lowDpi ? 9 : 12);
				int dotHeight = DisplayUtils.dpToPx(lowDpi ? 11.7f : 15.7f);
				// The length is shown in seconds followed by a quote mark. For example, 8 shows as
				// 8".
				h.subText.setText(length + "\"");
				boolean isPlaying;
				// A clip on the server is checked against its cache file, and a local clip against
				// its path. The playing clip gets the animated icon, which is started right after
				// it is set.
				if (!TextUtils.isEmpty(url)) {
					String cacheFilePath = FileUtil.getCacheFile("media",
							url, "", true).getAbsolutePath();
					isPlaying = AudioPlayer.isPlaying(cacheFilePath);

				} else {
					isPlaying = AudioPlayer.isPlaying(path);
				}
				if (isPlaying) {
					Drawable pen = VersionCompat
							.getDrawable2(R.drawable.chatdetail_playself_anim);
					pen.setBounds(0, 0, dotWidth, dotHeight);
					h.subText.setCompoundDrawables(null, null, pen, null);
					AnimationDrawable ad = (AnimationDrawable) h.subText
							.getCompoundDrawables()[2];
					ad.start();
				} else {
					Drawable drawable = VersionCompat
							.getDrawable2(R.drawable.chatdetail_playself);
					drawable.setBounds(0, 0, dotWidth, dotHeight);
					h.subText.setCompoundDrawables(null, null, drawable, null);
				}
				h.subText.setOnClickListener(new AudioRecordClickListener(
						this, menuStr, h, dotWidth, dotHeight));
			}
				break;
			case VIEW_TAG_SELECT: {
				TagHolder h = (TagHolder) holder;
				h.menuText.setText(menuStr);
				String tagstr = info.get(menuStr);
				int txtColor = 0;
				// Each tag section gets its own colours. The first background element stays 1, and
				// the second is the section's colour; both go to TagAdapter with the text colour.
				int[] bgColor = new int[2];
				bgColor[0] = 1;
				switch (menuStr) {
				case R.string.editinfo_menu_film:
					bgColor[1] = 0xFF72E5AC;
					txtColor = 0xFF000000;
					break;
				case R.string.editinfo_menu_food:
					bgColor[1] = 0xFFFFCDCC;
					txtColor = 0xFF000000;
					break;
				case R.string.editinfo_menu_label:
					bgColor[1] = 0xFFE57272;
					txtColor = 0xFFFFFFFF;
					break;
				case R.string.editinfo_menu_music:
					bgColor[1] = 0xFFE2FFCF;
					txtColor = 0xFF000000;
					break;
				case R.string.editinfo_menu_sports:
					bgColor[1] = 0xFF7FD8D6;
					txtColor = 0xFF000000;
					break;
				default:
					break;
				}
				TagAdapter adapter = new TagAdapter(
						EditInfoActivity.this, StringUtil
								.splitBySeparator(tagstr), new int[] { txtColor },
						bgColor);
				h.tagCloud.setAdapter(adapter);
				h.itemView.setOnClickListener(new MultiChoiceClickListener(
						this, menuStr, tagstr));
			}
				break;
			case VIEW_NATURE_TEST: {
				NatureTestHolder h = (NatureTestHolder) holder;
				h.menuText.setText(menuStr);
				h.actionText.setOnClickListener(new CoverClickListener(this));
				updateNatureTestButton(h);
			}
				break;
			case VIEW_VID_INTRODUCE: {
				// A new grid adapter is built on every bind, from the current joined string.
				String tempStr = info.get(menuStr);
				List<String> temp = StringUtil.splitBySeparator(tempStr);
				ArrayList<IFVideoIntro> vidIntros = IFVideoIntro
						.toList(temp);
				VidIntroSectionHolder sectionHolder = (VidIntroSectionHolder) holder;
				VidIntroAdapter adapter = new VidIntroAdapter(vidIntros);
				sectionHolder.gridView.setAdapter(adapter);
			}
				break;
			case VIEW_Q_AND_A: {
				QaSectionHolder qaHolder = (QaSectionHolder) holder;
				String qaStr = info.get(menuStr);
				ArrayList<DatQA> qas = IFVideoIntro
						.toQAList(StringUtil.splitBySeparator(qaStr));
				// The list keeps one adapter, and later binds only refresh it. The layout manager
				// lays entries out in reverse order.
				if (qaAdapter == null) {
					qaAdapter = new QaAdapter(qas, qaHolder.qaList);
					qaHolder.qaList.setHasFixedSize(true);
					LinearLayoutManager lm = new NoScrollLayoutManager(this,
							EditInfoActivity.this);
					lm.setOrientation(LinearLayoutManager.VERTICAL);
					lm.setReverseLayout(true);
					qaHolder.qaList.setLayoutManager(lm);
					qaHolder.qaList.setAdapter(qaAdapter);
				} else {
					qaAdapter.notifyDataSetChanged();
				}
				qaHolder.addLayout.setOnClickListener(new QaSelectClickListener(this));
			}
				break;
			default:
				break;
			}
		}

		private void addQa(String ques, String ans) {
			if (qaAdapter == null) {
				return;
			}
			ArrayList<DatQA> qas = qaAdapter.getQaList();
			if (qas == null) {
				qas = new ArrayList<DatQA>();
			}
			// New entries go to the front. Existing entries are renumbered 1, 2, and so on, and
			// the new one takes 0. For example, two entries become 1 and 2, with the new one at 0.
			for (int i = 0; i < qas.size(); i++) {
				qas.get(i).setIndex(i + 1);
			}
			DatQA qa = new DatQA();
			qa.setIndex(0);
			qa.setKey(ques);
			qa.setValue(ans);
			qas.add(0, qa);
			qaAdapter.setQaList(qas);
			qaAdapter.notifyDataSetChanged();

			// LayoutScrollListener runs on the list's next layout. The joined list is then written
			// back into info so buildUserInfo sees the new entry.
			qaAdapter.getRecyclerView().getViewTreeObserver()
					.addOnGlobalLayoutListener(new LayoutScrollListener(this));
			String qasStr = "";
			if (qas != null && qas.size() > 0) {
				qasStr = StringUtil.joinWithSeparator(IFVideoIntro
						.toQAStrArray(qas));
			}
			info.put(R.string.editinfo_menu_q_and_a, qasStr);
		}

		private void updateQa(String ques, String ans, int index) {
			if (qaAdapter == null) {
				return;
			}
			ArrayList<DatQA> qas = qaAdapter.getQaList();
			if (qas == null) {
				qas = new ArrayList<DatQA>();
			}
			// Out-of-range positions are ignored. Otherwise the entry is changed in place and the
			// joined string is rewritten.
			if (index >= qas.size() || index < 0) {
				return;
			}
			DatQA qa = qas.get(index);
			qa.setKey(ques);
			qa.setValue(ans);
			qaAdapter.notifyItemChanged(index);
			String qasStr = "";
			if (qas != null && qas.size() > 0) {
				qasStr = StringUtil.joinWithSeparator(IFVideoIntro
						.toQAStrArray(qas));
			}
			info.put(R.string.editinfo_menu_q_and_a, qasStr);
		}

		private void updateNatureTestButton(NatureTestHolder h) {
			// Without a stored account nothing changes. A null holder is replaced by the row's
			// current holder, and nothing happens if that row is not on screen. Completion values
			// 0, 1 and 2 show start, continue and edit; other values leave the text as it was.
			DatAccount account = ConnectUtil.getInstance().loadAccount();
			if (account != null) {
				int position = 0;
				for (int i = 0; i < menuItemIds.length; i++) {
					if (menuItemIds[i] == R.string.editinfo_menu_nature_test) {
						position = i;
						break;
					}
				}
				if (h == null) {
					RecyclerView.ViewHolder viewHolder = recyclerView.findViewHolderForAdapterPosition(position);
					if (viewHolder != null && viewHolder instanceof NatureTestHolder) {
						h = (NatureTestHolder) viewHolder;
					}
				}
				if (h == null) {
					return;
				}
				switch (account.getQaIsComplete()) {
				case 0:
					h.actionText
							.setText(R.string.editinfo_start_naturetest);
					break;
				case 1:
					h.actionText
							.setText(R.string.editinfo_continue_naturetest);
					break;
				case 2:
					h.actionText.setText(R.string.editinfo_edit_naturetest);
					break;
				default:
					break;
				}
			}
		}

		@Override
		public int getItemViewType(int position) {
			// Title ids map to VIEW_TITLE, the five tag sections to VIEW_TAG_SELECT, and any id
			// not listed to a plain clickable row.
			int menuInt = menuItemIds[position];
			int type = VIEW_ITEM;
			switch (menuInt) {
			case R.string.editinfo_menu_vid_introduce: {
				type = VIEW_VID_INTRODUCE;
			}
				break;
			case R.string.editinfo_menu_nature_test: {
				type = VIEW_NATURE_TEST;
			}
				break;
			case R.string.editinfo_menu_baseinfo:
			case R.string.editinfo_menu_workinfo:
			case R.string.editinfo_menu_interest:
			case R.string.editinfo_menu_character:
				type = VIEW_TITLE;
				break;
			case R.string.editinfo_menu_sports:
			case R.string.editinfo_menu_music:
			case R.string.editinfo_menu_food:
			case R.string.editinfo_menu_film:
			case R.string.editinfo_menu_label:
				type = VIEW_TAG_SELECT;
				break;
			case R.string.editinfo_menu_voice:
				type = VIEW_AUDIO_TRIGGER;
				break;
			case R.string.editinfo_menu_q_and_a:
				type = VIEW_Q_AND_A;
				break;
			default:
				type = VIEW_ITEM;
				break;
			}
			return type;
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
				int viewType) {
			RecyclerView.ViewHolder holder = null;
			Context cxt = parent.getContext();
			// When isHighDpi is true, the smaller text sizes are chosen.
			boolean isSmallTextSize = DisplayUtils.isHighDpi();
			switch (viewType) {
			case VIEW_TITLE: {
				View view = View.inflate(cxt, R.layout.recycler_editinfo_title,
						null);
				holder = new TitleHolder(view);
				((TitleHolder) holder).titleText
						.setTextSize(isSmallTextSize ? 13 : 15);

			}
				break;
			case VIEW_ITEM: {
				View view = View.inflate(cxt, R.layout.recycler_editinfo_click,
						null);
				holder = new ClickItemHolder(view);
				((ClickItemHolder) holder).menuText
						.setTextSize(isSmallTextSize ? 13 : 15);
				((ClickItemHolder) holder).subText
						.setTextSize(isSmallTextSize ? 13 : 15);
				StateListDrawable drawable = ImageUtils
						.createImageStateDrawable(0x0, 0x00FFFFFF,
								R.drawable.sysmsg_next,
								R.drawable.sysmsg_next,
								android.R.attr.state_pressed);
				((ClickItemHolder) holder).nextIcon
						.setImageDrawable(drawable);
			}
				break;
			case VIEW_AUDIO_TRIGGER: {
				View view = View.inflate(cxt,
						R.layout.recycler_editinfo_voice, null);
				holder = new VoiceHolder(view);
				((VoiceHolder) holder).menuText
						.setTextSize(isSmallTextSize ? 13 : 15);
				((VoiceHolder) holder).subText
						.setTextSize(isSmallTextSize ? 13 : 15);
				int radius = DisplayUtils.dpToPx(5f);
				GradientDrawable drawable = ImageUtils
						.createRoundedColorDrawable(0xffe0e0e0,
								new float[] { radius, radius, radius, radius,
										radius, radius, radius, radius });
				VersionCompat.setViewBackground(((VoiceHolder) holder).subText,
						drawable);
				((VoiceHolder) holder).subText.setText("0\"");

			}
				break;
			case VIEW_TAG_SELECT: {
				View view = View.inflate(cxt, R.layout.recycler_editinfo_tag,
						null);
				holder = new TagHolder(view);
				((TagHolder) holder).menuText
						.setTextSize(isSmallTextSize ? 13 : 15);
			}
				break;
			case VIEW_NATURE_TEST: {
				View view = View.inflate(cxt,
						R.layout.recycler_editinfo_naturetest, null);
				holder = new NatureTestHolder(view);
				((NatureTestHolder) holder).menuText
						.setTextSize(isSmallTextSize ? 13 : 15);
				((NatureTestHolder) holder).hintText
						.setTextSize(isSmallTextSize ? 10 : 12);
				((NatureTestHolder) holder).actionText.setTextSize(12);
				((NatureTestHolder) holder).actionText.measure(
						ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);
				// The action text is measured before layout so its background radius can be half
				// its height. For example, 40 px tall gives a radius of 20, a pill shape.
				int measuredHeight = ((NatureTestHolder) holder).actionText
						.getMeasuredHeight();
				int radius = (int) (measuredHeight / 2.f);
				float[] radii = new float[] { radius, radius, radius, radius,
						radius, radius, radius, radius };
				int baseColor = ColorUtils.getProbeLineColor();
				int pressedColor = ColorUtils.withAlpha(baseColor, 0.5f);
				StateListDrawable drawable = ImageUtils
						.createRoundRectStateDrawable(baseColor, pressedColor,
								radii, android.R.attr.state_pressed);
				VersionCompat.setViewBackground(((NatureTestHolder) holder).actionText,
						drawable);
				((NatureTestHolder) holder).actionText
						.setText(getString(R.string.editinfo_start_naturetest));
			}
				break;
			case VIEW_VID_INTRODUCE: {
				LayoutInflater inflater = getLayoutInflater();
				// These two section types inflate against the parent, so their layout params come
				// from the RecyclerView, unlike the rows inflated with a null root.
				View view = inflater.inflate(
						R.layout.recycler_editinfo_vidintro, parent, false);
				holder = new VidIntroSectionHolder(view);
				((VidIntroSectionHolder) holder).titleText
						.setTextSize(isSmallTextSize ? 13 : 15);
				GradientDrawable drawable = ImageUtils
						.createCircleDrawable(ColorUtils.getProbeLineColor());
				VersionCompat.setViewBackground(
						((VidIntroSectionHolder) holder).hintIcon, drawable);
				((VidIntroSectionHolder) holder).hintIcon
						.setOnClickListener(new VidIntroHintClickListener(this));
			}
				break;
			case VIEW_Q_AND_A: {
				LayoutInflater inflater = getLayoutInflater();
				View view = inflater.inflate(
						R.layout.recycler_editinfo_q_and_a, parent, false);
				holder = new QaSectionHolder(view);
				((QaSectionHolder) holder).titleText
						.setTextSize(isSmallTextSize ? 13 : 15);
				((QaSectionHolder) holder).menuText
						.setTextSize(isSmallTextSize ? 13 : 15);
				int baseColor = ColorUtils.getProbeLineColor();
				int pressedColor = ColorUtils.withAlpha(baseColor, 0.5f);
				StateListDrawable drawable = ImageUtils
						.createCircleStateDrawable(baseColor, pressedColor,
								android.R.attr.state_pressed);
				VersionCompat.setViewBackground(
						((QaSectionHolder) holder).addSignLayout, drawable);
				StateListDrawable nextDrawable = ImageUtils
						.createImageStateDrawable(0x0, 0x00FFFFFF,
								R.drawable.sysmsg_next,
								R.drawable.sysmsg_next,
								android.R.attr.state_pressed);
				((QaSectionHolder) holder).nextIcon
						.setImageDrawable(nextDrawable);
			}
				break;
			default:
				break;
			}
			// An unknown view type returns null, but getItemViewType produces only the seven
			// handled types.
			return holder;
		}

		@Override
		public int getItemCount() {
			return menuItemIds.length;
		}

		/**
		 * Shows the Q&A entries in qaList order. addQa and updateQa change qaList directly and
		 * then notify this adapter.
		 */
		class QaAdapter extends RecyclerView.Adapter<QaAdapter.QaItemHolder> {
			final MenuAdapter menuAdapter = MenuAdapter.this;
			ArrayList<DatQA> qaList;
			RecyclerView recyclerView;

			public RecyclerView getRecyclerView() {
				return recyclerView;
			}

			void refresh() {
				notifyDataSetChanged();
			}

			public ArrayList<DatQA> getQaList() {
				return qaList;
			}

			public void setQaList(ArrayList<DatQA> qaList) {
				this.qaList = qaList;
			}

			private QaAdapter(ArrayList<DatQA> qaList,
					RecyclerView recyclerView) {
				this.qaList = qaList;
				this.recyclerView = recyclerView;
			}

			@Override
			public QaItemHolder onCreateViewHolder(ViewGroup parent,
					int viewType) {
				View view = getLayoutInflater().inflate(
						R.layout.recycler_editinfo_qalist, parent, false);
				QaItemHolder holder = new QaItemHolder(view);
				boolean isSmallTextSize = DisplayUtils.isHighDpi();
				holder.answerText.setTextSize(isSmallTextSize ? 13 : 15);
				holder.questionText.setTextSize(isSmallTextSize ? 13 : 15);
				return holder;
			}

			@Override
			public void onBindViewHolder(QaItemHolder holder,
					int position) {
				DatQA qa = qaList.get(position);
				// Labels are 1-based. For example, the first entry shows as "1." followed by its
				// question.
				String question = (position + 1) + "." + qa.getKey();
				holder.questionText.setText(question);
				String answer = qa.getValue();
				holder.answerText.setText(answer);
				holder.itemView.setOnClickListener(new QaItemClickListener(this));
			}

			@Override
			public int getItemCount() {
				return qaList.size();
			}

			private class QaItemHolder extends RecyclerView.ViewHolder {
				private TextView questionText;
				private TextView answerText;

				public QaItemHolder(View view) {
					super(view);
					questionText = (TextView) view.findViewById(R.id.tv_ques);
					answerText = (TextView) view.findViewById(R.id.tv_answer);
				}
			}
		}

		/**
		 * Always shows five cells, one per label. Introductions are matched to cells by tagId,
		 * with cell i taking tagId i + 1.
		 */
		class VidIntroAdapter extends BaseAdapter {
			final MenuAdapter menuAdapter = MenuAdapter.this;
			private ArrayList<String> labels = new ArrayList<String>();
			ArrayList<IFVideoIntro> videoIntros = new ArrayList<IFVideoIntro>();

			private VidIntroAdapter(ArrayList<IFVideoIntro> videoIntros) {
				if (videoIntros != null) {
					// A null list keeps the empty default, so every cell shows the record prompt.
					this.videoIntros = videoIntros;
				}
				labels.add(getString(R.string.editinfo_vid_introduce_one));
				labels.add(getString(R.string.editinfo_vid_introduce_two));
				labels.add(getString(R.string.editinfo_vid_introduce_three));
				labels.add(getString(R.string.editinfo_vid_introduce_four));
				labels.add(getString(R.string.editinfo_vid_introduce_five));
			}

			@Override
			public int getCount() {
				return labels.size();
			}

			@Override
			public Object getItem(int position) {
				return labels.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(final int position, View convertView,
					ViewGroup parent) {
				VidGridHolder holder = null;
				// Views are reused through the holder stored as their tag. The background
				// drawables are set only once, when a view is first inflated.
				if (convertView == null) {
					holder = new VidGridHolder();
					convertView = View.inflate(EditInfoActivity.this,
							R.layout.gridview_editinfo_vid_introduce, null);
					holder.vidImage = (ImageView) convertView
							.findViewById(R.id.iv_vid);
					holder.vidTitle = (TextView) convertView
							.findViewById(R.id.tv_vid);
					holder.recordButton = (ImageView) convertView
							.findViewById(R.id.iv_record);
					holder.playButton = (ImageView) convertView
							.findViewById(R.id.iv_play);
					holder.hintText = (TextView) convertView
							.findViewById(R.id.tv_hint);
					holder.hintText
							.setText(R.string.editinfo_vid_introduce_to_complete);
					holder.edgeView = convertView.findViewById(R.id.view_edge);
					convertView.setTag(holder);
					GradientDrawable drawable = ImageUtils
							.createStrokedRectDrawable(Color.WHITE, DisplayUtils
									.dpToPx(5), DisplayUtils.dpToPx(5));
					VersionCompat.setViewBackground(holder.edgeView, drawable);
					convertView.setTag(holder);
					StateListDrawable playDrawable = ImageUtils
							.createCircleStateDrawable(0xffffffff, 0x44ffffff,
									android.R.attr.state_pressed);
					VersionCompat.setViewBackground(holder.playButton,
							playDrawable);
					StateListDrawable recordDrawable = ImageUtils
							.createCircleStateDrawable(0xffffffff, 0x44ffffff,
									android.R.attr.state_pressed);
					VersionCompat.setViewBackground(holder.recordButton,
							recordDrawable);
				} else {
					holder = (VidGridHolder) convertView.getTag();
				}
				holder.vidTitle.setText(labels.get(position));
				IFVideoIntro vi = null;
				// Only the first introduction with the cell's tagId is considered. It shows as
				// recorded only if it has a server or local video; otherwise the cell shows the
				// record prompt.
				for (int i = 0; i < videoIntros.size(); i++) {
					IFVideoIntro videoIntro = videoIntros.get(i);
					int tagId = videoIntro.getTagId();
					if (tagId == position + 1) {
						if (videoIntro.hasNetVid() || videoIntro.hasLocalVid()) {
							vi = videoIntro;
						}
						break;
					}
				}
				if (vi != null) {
					holder.playButton.setVisibility(View.VISIBLE);
					holder.recordButton.setVisibility(View.GONE);
					holder.hintText.setVisibility(View.GONE);
					String thumPath = vi.getThumPath();
					if (!TextUtils.isEmpty(thumPath)) {
						// Local thumbnails are decoded at scale 5.0 and cached under the
						// thumbnail path. Only bitmaps that needed rotation are stored in the cache.
						if (bitmapCache != null) {
							Bitmap bm = bitmapCache
									.get(thumPath);
							if (bm == null) {

								bm = ImageUtils.decodeScaledFile(thumPath,
										5.0f);
								int degree = ImageUtils.readExifAttribute(
										thumPath, ExifInterface.TAG_ORIENTATION);
								if (degree % 360 != 0) {
									bm = ImageUtils.rotateBitmap(bm, degree);
									bitmapCache.put(thumPath, bm);
								}
							}
							holder.vidImage.setImageBitmap(bm);
						}
					} else {
						// Server thumbnails are requested resized to 60 by 70 dp.
						String imageUrl = vi.getImageUrl();
						String rsz = StringUtil.buildThumbnailUrl(
								DisplayUtils.dpToPx(60),
								DisplayUtils.dpToPx(70), imageUrl);
						ImageDownloader.getInstance().display(imageOptions,
								holder.vidImage, rsz, null);
					}
				} else {
					GradientDrawable drawable = ImageUtils
							.createRoundRectDrawable(0xffe7e1e1, (float) DisplayUtils
									.dpToPx(2));
					holder.vidImage.setImageDrawable(drawable);
					holder.playButton.setVisibility(View.GONE);
					holder.recordButton.setVisibility(View.VISIBLE);
					holder.hintText.setVisibility(View.VISIBLE);
				}
				// Each cell gets its own listener carrying its position.
				convertView.setOnClickListener(new VidIntroClickListener(this, position));
				return convertView;
			}

			private class VidGridHolder {
				private ImageView vidImage;
				private TextView vidTitle;
				private ImageView playButton;
				private ImageView recordButton;
				private TextView hintText;
				private View edgeView;
			}
		}

		/**
		 * These holders only look up their views. All styling happens in onCreateViewHolder.
		 */
		private class ClickItemHolder extends RecyclerView.ViewHolder {
			private TextView menuText;
			private TextView subText;
			private LinearLayout subLayout;
			private ImageView nextIcon;

			public ClickItemHolder(View view) {
				super(view);
				menuText = (TextView) view.findViewById(R.id.tv_menu);
				subText = (TextView) view.findViewById(R.id.tv_subMenu);
				subLayout = (LinearLayout) view.findViewById(R.id.ll_subMenu);
				nextIcon = (ImageView) view.findViewById(R.id.iv_next);
			}
		}

		private class NatureTestHolder extends RecyclerView.ViewHolder {
			private TextView menuText;
			private TextView hintText;
			private TextView actionText;

			public NatureTestHolder(View view) {
				super(view);
				menuText = (TextView) view.findViewById(R.id.tv_menu);
				hintText = (TextView) view.findViewById(R.id.tv_hint);
				actionText = (TextView) view.findViewById(R.id.tv_subMenu);
			}
		}

		private class QaSectionHolder extends RecyclerView.ViewHolder {
			private TextView titleText;
			private RecyclerView qaList;
			private RelativeLayout addSignLayout;
			private LinearLayout addLayout;
			private TextView menuText;
			private ImageView nextIcon;

			public QaSectionHolder(View view) {
				super(view);
				titleText = (TextView) view.findViewById(R.id.tv_title);
				qaList = (RecyclerView) view.findViewById(R.id.rcv_ques);
				addSignLayout = (RelativeLayout) view
						.findViewById(R.id.rl_addsign);
				addLayout = (LinearLayout) view.findViewById(R.id.ll_add);
				menuText = (TextView) view.findViewById(R.id.tv_menu);
				nextIcon = (ImageView) view.findViewById(R.id.iv_next);
			}
		}

		private class TagHolder extends RecyclerView.ViewHolder {
			private TextView menuText;
			private TagCloudLayout tagCloud;

			public TagHolder(View view) {
				super(view);
				menuText = (TextView) view.findViewById(R.id.tv_menu);
				tagCloud = (TagCloudLayout) view.findViewById(R.id.tag);
			}
		}

		private class TitleHolder extends RecyclerView.ViewHolder {
			private TextView titleText;

			public TitleHolder(View view) {
				super(view);
				titleText = (TextView) view.findViewById(R.id.tv_title);
			}
		}

		private class VidIntroSectionHolder extends RecyclerView.ViewHolder {
			private TextView titleText;
			private ImageView hintIcon;
			private GridView gridView;

			public VidIntroSectionHolder(View view) {
				super(view);
				titleText = (TextView) view.findViewById(R.id.tv_title);
				hintIcon = (ImageView) view.findViewById(R.id.iv_hint);
				gridView = (GridView) view.findViewById(R.id.gv_vidintro);
			}
		}

		class VoiceHolder extends RecyclerView.ViewHolder {
			private TextView menuText;
			TextView subText;

			public VoiceHolder(View view) {
				super(view);
				menuText = (TextView) view.findViewById(R.id.tv_menu);
				subText = (TextView) view.findViewById(R.id.tv_subMenu);
			}
		}
	}

	@Override
	public void onBackPressed() {
		// Before the profile loads there is nothing to compare, so the screen simply closes.
		// Otherwise an incomplete profile shows its dialog, and a complete one goes to
		// confirmSave.
		DatUserInfo info = buildUserInfo();
		if (info == null) {
			finishWithResult();
			return;
		}
		int edited = checkUserInfo(0, target);
		if (edited != 0) {
			confirmSave(info);
		}
	}

	public void confirmSave(DatUserInfo newInfo) {
		// Unchanged profiles close without asking. Otherwise a dialog offers save or discard,
		// handled by OkClickCallback and ConfirmCallback.
		if (!userInfo.hasChange(newInfo)) {
			finishWithResult();
			return;
		}
		String title = getString(R.string.warning_hint);
		String message = getString(R.string.warning_save_edit_info);

		String okText = getString(R.string.warning_save);
		String cancelText = getString(R.string.warning_discard);
		boolean canceledOnTouchOutside = true;
		boolean cancelable = true;
		boolean isShowDivider = true;
		int width = 260;
		int titleColor = ColorUtils.getProbeLineColor();
		boolean isScaleView = true;
		boolean isTitleGaussian = true;
		WarningDialog promptDialog = new WarningDialog(this, title, message,
				okText, cancelText, canceledOnTouchOutside, cancelable,
				isShowDivider, width, titleColor, isScaleView, isTitleGaussian);
		promptDialog.show();
		promptDialog.setOkCallback(new OkClickCallback(this));
		promptDialog.setCancelCallback(new ConfirmCallback(this));
	}

	public void finishWithResult() {
		// The caller receives the completeness flag, the video introductions and the profile only
		// when a profile was loaded. Finishing and the slide-down animation happen either way.
		if (userInfo != null) {
			int complete = CardFragment.computeInfoCompleteFlag(userInfo,
					false);
			ArrayList<IFVideoIntro> vidintros = userInfo.getUserVideoTagList();
			// The launching intent is reused as the result intent.
			Intent result = getIntent();
			result.putExtra("isComplete", complete);
			result.putExtra("vidintro", vidintros);
			result.putExtra("userinfo", userInfo);
			setResult(RESULT_OK, result);
		}
		finish();
		overridePendingTransition(R.anim.filter_bottom_in,
				R.anim.filter_bottom_out);
	}

	/**
	 * Requests the reward and reports message 7 with the amounts, or message 6 with an error. The
	 * constructor shows loadingDialog on whichever thread creates the task, so it has to be built
	 * on the UI thread.
	 */
	class GoldInfoThread extends Thread {
		final EditInfoActivity activity = EditInfoActivity.this;
		GoldInfoThread() {
			loadingDialog.show();
		}

		@Override
		public void run() {
			Message msg = handler.obtainMessage();
			String json = ConnectUtil.getInstance().getGoldActivity(102);
			if (TextUtils.isEmpty(json)) {
				msg.what = 6;
				msg.obj = getString(R.string.if_net_error);
			} else {
				try {
					JSONObject ro = new JSONObject(json);
					String code = ro.optString("code");
					if (code.equals("0")) {
						msg.what = 7;
						JSONObject bean = ro.optJSONObject("data");
						// A "data" object supplies both amounts. When both are 0, "data" is read
						// as a plain number of beans, so {"code":"0","data":5} gives 5 beans and 0
						// coins.
						int goldBean = bean != null ? bean.optInt("goldBean") : 0;
						int gold = bean != null ? bean.optInt("goldCoin") : 0;
						if (goldBean == 0 && gold == 0) {
							goldBean = ro.optInt("data");
						}
						Bundle args = new Bundle();
						args.putInt("goldBean", goldBean);
						args.putInt("goldCoin", gold);
						msg.setData(args);
					} else {
						// Code 80001 marks the reward as already claimed and hides the hint, while
						// still reporting the server's message.
						if (code.equals("80001")) {
							PrefManager.getInstance().setBoolean(
									"KEY_BOL_RECEIVED_INFO", true);
							runOnUiThread(new HideViewRunnable(this));
						}
						msg.what = 6;
						msg.obj = ConnectUtil
								.getErrorMessage(code, ro.optString("msg"));
					}
				} catch (JSONException je) {
					je.printStackTrace();
					msg.what = 6;
					msg.obj = getString(R.string.connectutil_resolve_fail,
							je.getMessage());
				}
			}
			handler.sendMessage(msg);
		}
	}
}

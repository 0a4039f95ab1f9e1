/*
 * Builds a dialog for the other user in the stored message record found by matchId. It shows both
 * users' avatars, a hint, close and chat buttons, three share rows and an ad banner. If the record
 * is missing, the constructor returns early and leaves dialog null, so show and dismiss do
 * nothing. AdFetchTask runs on a single-thread executor and posts AdImageLoadTask to the main
 * thread, which fills bannerView through imageLoader and AdImageCallback. Every button and share
 * row routes to onClick, which dismisses the dialog, opens chat, or builds a ShareContent for
 * SharePopup.
 */
package com.obvetro.socialgram.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.imageloader.cache.DiskCache;
import com.obvetro.socialgram.R;
import com.obvetro.socialgram.db.DBAdapter;
import com.obvetro.socialgram.model.DatAccount;
import com.obvetro.socialgram.model.SCMessage;
import com.obvetro.socialgram.model.ShareContent;
import com.obvetro.socialgram.service.BaseService;
import com.obvetro.socialgram.ui.ChatDetailActivity;
import com.obvetro.socialgram.utils.AppUtil;
import com.obvetro.socialgram.utils.ColorUtils;
import com.obvetro.socialgram.utils.ConnectUtil;
import com.obvetro.socialgram.utils.DisplayUtils;
import com.obvetro.socialgram.utils.FileUtil;
import com.obvetro.socialgram.utils.ImageDownloader;
import com.obvetro.socialgram.utils.ImageUtils;
import com.obvetro.socialgram.utils.PrefManager;
import com.obvetro.socialgram.utils.StringUtil;
import com.obvetro.socialgram.utils.VersionCompat;

import java.io.File;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BothLikeDialog implements View.OnClickListener {

	/**
	 * Package-private like imageLoader and bannerView, so the ad helper classes can reach it
	 * through AdFetchTask. It stays null when the constructor returns early.
	 */
	Context context;
	/**
	 * Options for the banner download and for the cached-file lookup when sharing. Unlike
	 * displayOptions, these get no circular or placeholder settings here.
	 */
	DiskCache imageLoader;
	private Dialog dialog;
	private ExecutorService executor;
	/**
	 * Avatar options: circular, showing the same light grey circle while loading and on failure.
	 */
	private DiskCache displayOptions;
	private SCMessage matchMessage;
	/**
	 * Avatar edge length in pixels (70dp). onClick reuses it so the share thumbnail URL is built
	 * the same way as the avatar URL shown here.
	 */
	private int avatarSize;
	RoundCornerImageView bannerView;
	
	
	public BothLikeDialog(Context context, String matchId) {
		this.matchMessage = new DBAdapter(context).getMessageByMsgid(matchId);
		// A missing record stops construction here, before any view or listener is set up. Every
		// later field stays null, which is why show and dismiss check dialog.
		if (matchMessage == null) {
			return;
		}
		this.context = context;
		executor = Executors.newSingleThreadExecutor();
		displayOptions = AppUtil.createDiskCache();
		GradientDrawable drawable = ImageUtils.createCircleDrawable(0xfff4f4f4);
		displayOptions.setLoadingDrawable(drawable);
		displayOptions.setFailedDrawable(drawable);
		displayOptions.setCircular(true);
		imageLoader = AppUtil.createDiskCache();
		dialog = new Dialog(context, R.style.MyDialog);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(true);
		Window window = dialog.getWindow();
		window.setContentView(R.layout.dialog_bothlike);
		window.setWindowAnimations(R.style.DialogWindowAnim);
		WindowManager.LayoutParams params = window.getAttributes();
		// The dialog width is the screen width minus 70dp. For example, a 1080px screen at 3x
		// density gives 1080 - 210 = 870px. This width also sizes the banner and the top image.
		params.width = DisplayUtils.getScreenWidth() - DisplayUtils.dpToPx(70);
		window.setAttributes(params);
		window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
		bannerView = (RoundCornerImageView) window.findViewById(R.id.iv_banner);
		final int imageW = params.width;
		// The ad is only requested when pickByWeights returns "self" for these arguments.
		if (StringUtil.pickByWeights("self:100", StringUtil.SELF_ONLY)
				.equals("self")) {
			// The dialog width is passed along so AdImageCallback can scale the ad image to fit
			// it.
			executor.execute(new AdFetchTask(this, imageW));
		}
		// shutdown still lets an already queued ad request run to completion, but the executor
		// accepts no new tasks after this.
		executor.shutdown();
		ImageView topBG = (ImageView) window.findViewById(R.id.iv_topBG);
		ViewGroup.LayoutParams imageP = topBG.getLayoutParams();
		imageP.width = params.width;
		// The top image keeps a 750:183 ratio to the dialog width. An 870px width gives 870 / 750
		// * 183 = 212.28, which the cast truncates to 212.
		imageP.height = (int)((float)imageP.width / 750 * 183);
		topBG.setLayoutParams(imageP);
		
		LinearLayout bottomLayout = (LinearLayout) window.findViewById(R.id.ll_bottom);
		VersionCompat.setViewBackground(bottomLayout, ImageUtils.createRoundedColorDrawable(0xffffffff, new float[] {0, 0, 0, 0, 40, 40, 40, 40}));

		ImageView youImageView = (ImageView) window.findViewById(R.id.iv_you);
		DatAccount account = ConnectUtil.getInstance().loadAccount();
		// With no loaded account, an empty URL is handed to the downloader for the user's own
		// avatar.
		String youImageUrl = (account != null) ? StringUtil.buildThumbnailUrl(DisplayUtils.dpToPx(70),
				DisplayUtils.dpToPx(70), account.getImageUrl()) : "";
		ImageDownloader.getInstance().display(displayOptions, youImageView, youImageUrl,
				null);

		ImageView taImageView = (ImageView) window.findViewById(R.id.iv_ta);
		avatarSize = DisplayUtils.dpToPx(70);
		String taImageUrl = StringUtil.buildThumbnailUrl(avatarSize,
				avatarSize, matchMessage.getHeadUrl());
		ImageDownloader.getInstance().display(displayOptions, taImageView, taImageUrl,
				null);
		final TextView hintTextView = (TextView) window.findViewById(R.id.tv_hint);
		// The hint resource takes the other user's nick as its format argument.
		hintTextView.setText(context.getString(R.string.dialog_bothlike_hint, matchMessage.getNick()));
		TextView closeTextView = (TextView) window.findViewById(R.id.tv_close);

		// This 5dp radius is shared by both buttons and the banner background.
		int cornerRadius = DisplayUtils.dpToPx(5);
		int mainColor = ColorUtils.getProbeLineColor();
		int strokeColor = ColorUtils.withAlpha(mainColor, 0.5f);

		// The close button gets a 0.5dp stroked rounded shape that changes in the pressed state.
		// The chat button below uses a filled rounded shape with the same colours.
		VersionCompat.setViewBackground(closeTextView, ImageUtils.createStrokedRoundStateDrawable(
				mainColor, strokeColor, cornerRadius, DisplayUtils.dpToPx(0.5f),
				android.R.attr.state_pressed));
		closeTextView.setOnClickListener(this);

		TextView chatTextView = (TextView) window.findViewById(R.id.tv_chat);
		VersionCompat.setViewBackground(chatTextView,
				ImageUtils.createRoundRectStateDrawable(mainColor, strokeColor
						, new float[] { cornerRadius },
						android.R.attr.state_pressed));
		chatTextView.setOnClickListener(this);

		LinearLayout momentLL = (LinearLayout) window.findViewById(R.id.ll_moment);
		TextView momentTV = (TextView) window.findViewById(R.id.tv_moment);
		// All three share rows go to one onClick case, which uses the view id only to pick the
		// share label.
		momentLL.setOnClickListener(this);
		LinearLayout qzoneLL = (LinearLayout) window.findViewById(R.id.ll_qqzone);
		TextView qzoneTV = (TextView) window.findViewById(R.id.tv_qqzone);
		qzoneLL.setOnClickListener(this);
		LinearLayout weiboLL = (LinearLayout) window.findViewById(R.id.ll_weibo);
		TextView weiboTV = (TextView) window.findViewById(R.id.tv_weibo);
		weiboLL.setOnClickListener(this);
		
		GradientDrawable background = ImageUtils.createRoundedColorDrawable(
				0xfff4f4f4,
				new float[] { 0, 0, 0, 0, cornerRadius, cornerRadius, cornerRadius, cornerRadius });
		// The banner shows this light grey drawable until an ad image is displayed. It keeps it if
		// no ad is fetched.
		bannerView.setImageDrawable(background);
		
		boolean isHighDpi = DisplayUtils.isHighDpi();
		// setTextSize uses sp, so high-density screens get text 2sp smaller: 12 instead of 14 for
		// the hint and share labels, and 13 instead of 15 for the buttons.
		hintTextView.setTextSize(isHighDpi ? 12 : 14);
		closeTextView.setTextSize(isHighDpi ? 13 : 15);
		chatTextView.setTextSize(isHighDpi ? 13 : 15);
		momentTV.setTextSize(isHighDpi ? 12 : 14);
		qzoneTV.setTextSize(isHighDpi ? 12 : 14);
		weiboTV.setTextSize(isHighDpi ? 12 : 14);
		
	}
	
	public void show() {
		// Any exception from showing, such as a window that is no longer valid, is printed and
		// swallowed rather than thrown to the caller.
		try {
			if (dialog != null) {
				dialog.show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void dismiss() {
		// The close button calls this too. Like show, it does nothing when construction stopped
		// early.
		try {
			if (dialog != null) {
				dialog.dismiss();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.tv_close: {
			dismiss();
			break;
		}
		case R.id.tv_chat: {
			// Opens the chat screen with the friend's id, nick and head URL under
			// ChatDetailActivity's keys. The dialog itself stays open.
			Intent intent = new Intent(context, ChatDetailActivity.class);
			long fid = matchMessage.getFriendId();
			String nick = matchMessage.getNick();
			String url = matchMessage.getHeadUrl();
			intent.putExtra(ChatDetailActivity.friendIdKey, fid);
			intent.putExtra(ChatDetailActivity.friendNickKey, nick);
			intent.putExtra(ChatDetailActivity.friendUrlKey, url);
			context.startActivity(intent);
			break;
		}
		case R.id.ll_moment:
		case R.id.ll_weibo:
		case R.id.ll_qqzone: {
			
			// tipMap may be null or lack a template key. In either case, the text and title below
			// fall back to string resources.
			HashMap<String, String> tipMap = BaseService.parseParams("");
			ShareContent content = new ShareContent();
			long userId = PrefManager.getInstance().getLong("userId");
			long mId = matchMessage.getFriendId();
			// The share link is shareRecommendUrl formatted with the current user id from
			// preferences and the friend id, both as decimal strings. The same link fills all
			// three URL fields.
			String retUrl = String.format(ConnectUtil.shareRecommendUrl, 
					String.valueOf(userId), String.valueOf(mId));
			content.setOriginTitleUrl(retUrl);
			content.setSiteUrl(retUrl);
			content.setTitleUrl(retUrl);
			boolean withImage = false;
			String headImgUrl = matchMessage.getHeadUrl();
			// The thumbnail URL is built the same way as the other user's avatar URL in the
			// constructor, so the cache lookup uses a matching key. A cached file is shared
			// directly.
			String thumbnailUrl = StringUtil.buildThumbnailUrl(avatarSize,
					avatarSize, headImgUrl);
			File thumbnailImage = imageLoader
					.getCachedFile(thumbnailUrl);
			if (thumbnailImage != null) {
				content.setImagePath(thumbnailImage.getAbsolutePath());
				withImage = true;
			}
			// Fallback image: the logo is saved as a PNG into one cache file and reused. The file
			// is only rewritten when it is missing or empty.
			if (!withImage) {
				Bitmap bitmap = ImageUtils.decodeResourceScaled(
						R.drawable.logo, 1);
				String imagePath = FileUtil.getCacheFile("media",
						"share", "png", false)
						.getAbsolutePath();
				File cacheFile = new File(imagePath);
				if (cacheFile == null || !cacheFile.exists()
						|| cacheFile.length() <= 0) {
					FileUtil.saveBitmap(Bitmap.CompressFormat.PNG, bitmap, imagePath);
				}
				content.setImagePath(imagePath);
			}

			String text = "";
			if (tipMap != null
					&& tipMap.containsKey("SHARE_LIKE_MATCHED_CONTENT")) {
				// The template gets the friend's nick as the second value. An empty result also
				// falls back to the resource text built from the app name and the nick.
				text = StringUtil.fillPlaceholders(
						tipMap.get("SHARE_LIKE_MATCHED_CONTENT"),
						"", matchMessage.getNick(), "", "", -1);
			}
			if (TextUtils.isEmpty(text)) {
				String friendsNick = matchMessage.getNick();
				text = context.getString(R.string.sharepopup_when_match,
						context.getString(R.string.app_name), friendsNick);
			}
			content.setText(text);
			content.setSite(context.getString(R.string.app_name));
			String title = "";
			if (tipMap != null
					&& tipMap.containsKey("SHARE_COMMON_TITLE")) {
				title = StringUtil.fillPlaceholders(
						tipMap.get("SHARE_COMMON_TITLE"),
						"", matchMessage.getNick(), "", "", -1);
			}
			if (TextUtils.isEmpty(title)) {
				title = context.getString(R.string.sharepopup_sharetitle,
						context.getString(R.string.app_name));
			}
			content.setTitle(title);	
			// ll_moment and ll_qqzone get their own labels, and every other id, here ll_weibo,
			// gets the third string.
			String label = (id == R.id.ll_moment) ? context.getString(R.string.sharepopup_wechat_moment) :
								((id == R.id.ll_qqzone) ? context.getString(R.string.sharepopup_qq_moment) : context.getString(R.string.sharepopup_weibo));
			// The dialog is not dismissed when sharing starts. The result callback only keeps a
			// reference to this dialog.
			SharePopup.share(content, context, new ShareResultCallback(this), label);
			
			break;
		}
		default:
			break;
		}
	}
	
}

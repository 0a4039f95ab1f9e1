/*
 * Builds a swipeable profile card from one RTNearBy record: a cover image, an optional looping
 * video, sex and age, level and title, location, a recommender line and a voice greeting. The
 * constructor inflates widget_card_item once and sizes the card, image, video and mask from the
 * screen size. bind then fills those views and attaches click listeners each time a record is
 * shown. Video playback goes through the shared GSYVideoManager, so bind stores a play tag that
 * resumeVideo rebuilds to tell whether the shared player still holds this card's clip. resumeVideo
 * does nothing until bind has set nearBy.
 */
package com.obvetro.socialgram.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.imageloader.cache.DiskCache;
import com.obvetro.socialgram.R;
import com.obvetro.socialgram.model.RTNearBy;
import com.obvetro.socialgram.utils.AppUtil;
import com.obvetro.socialgram.utils.ColorUtils;
import com.obvetro.socialgram.utils.DisplayUtils;
import com.obvetro.socialgram.utils.ImageDownloader;
import com.obvetro.socialgram.utils.ImageUtils;
import com.obvetro.socialgram.utils.PrefManager;
import com.obvetro.socialgram.utils.StringUtil;
import com.obvetro.socialgram.utils.VersionCompat;
import com.obvetro.socialgram.widget.gsy.GSYVideoManager;
import com.obvetro.socialgram.widget.gsy.StandardGSYVideoPlayer;

import tv.danmaku.ijk.media.player.AbstractMediaPlayer;

/**
 * Card view whose views are public or package fields so that the click listener classes given
 * "this" can reach them.
 */
public class CardItemView extends LinearLayout {

    public RoundCornerImageView cardImage;
    public TextView nickNameText;
    public TextView sexAgeText;
    public TextView titleText;
    public TextView locAndDisText;
    private LinearLayout picNumLayout;
    private TextView picNumText;
    private LinearLayout recommendLayout;
    private TextView recommendText;
    private ImageView recommendIcon;
    private ImageView giftIcon;
    private ImageView shareIcon;
    private RelativeLayout detailLayout;

    /**
     * All three image loaders are created in the constructor and freed together by release().
     */
    private DiskCache cardLoader;
    DiskCache coverLoader;
    private DiskCache avatarLoader;
    Context context;
    RTNearBy nearBy;

    /**
     * Shared by avatarLoader as its loading image and by bind as the recommender icon background
     * when there is no thumbnail URL.
     */
    private GradientDrawable placeholderDrawable;
    TextView voiceText;

    private RelativeLayout videoLayout;
    private StandardGSYVideoPlayer videoPlayer;
    private RoundMask roundMask;
    RelativeLayout playLayout;

    public CardItemView(Context context) {
        this(context, null);
    }

    /**
     * Sizing example: on a 1080 px wide screen at 3x density, width is 1080 - 120 = 960 and
     * padding is 30. The card, image, video and mask then get 960 + 60 = 1020, while the detail
     * and recommend rows get 960.
     */
    public CardItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        cardLoader = AppUtil.createDiskCache();
        coverLoader = AppUtil.createDiskCache();

        // Create placeholder drawable for image view
        GradientDrawable placeholder = ImageUtils.createRoundRectDrawable(Color.WHITE, 0);

        // Only coverLoader gets a loading drawable here; avatarLoader gets the circular one below.
        coverLoader.setLoadingDrawable(placeholder);

        avatarLoader = AppUtil.createDiskCache();
        avatarLoader.setCircular(true);
        placeholderDrawable = ImageUtils.createCircleDrawable(Color.WHITE);
        avatarLoader.setLoadingDrawable(placeholderDrawable);

        // Must run before any findViewById call below, since every child comes from this layout.
        inflate(context, R.layout.widget_card_item, this);

        picNumLayout = (LinearLayout) findViewById(R.id.ll_picNum);
        int picNumRadius = DisplayUtils.dpToPx(10);
        VersionCompat.setViewBackground(
            picNumLayout,
            ImageUtils.createRoundedColorDrawable(
                0x4C646464,
                new float[]{picNumRadius, picNumRadius, picNumRadius, picNumRadius,
                    picNumRadius, picNumRadius, picNumRadius, picNumRadius}));
        picNumText = (TextView) findViewById(R.id.tv_picNum);
        sexAgeText = (TextView) findViewById(R.id.tv_sexAndAge);
        titleText = (TextView) findViewById(R.id.tv_title);
        locAndDisText = (TextView) findViewById(R.id.tv_locAndDis);
        nickNameText = (TextView) findViewById(R.id.tv_nickName);
        recommendText = (TextView) findViewById(R.id.tv_recommend);
        voiceText = (TextView) findViewById(R.id.tv_voice);

        // setTextSize(float) is in sp. High-density screens get every size 2 sp smaller, for
        // example 14 becomes 12.
        boolean highDpi = DisplayUtils.isHighDpi();
        sexAgeText.setTextSize(highDpi ? 12 : 14);
        titleText.setTextSize(highDpi ? 12 : 14);
        locAndDisText.setTextSize(highDpi ? 12 : 14);
        nickNameText.setTextSize(highDpi ? 13 : 15);
        recommendText.setTextSize(highDpi ? 13 : 15);
        voiceText.setTextSize(highDpi ? 13 : 15);
        picNumText.setTextSize(highDpi ? 14 : 16);

        cardImage = (RoundCornerImageView) findViewById(R.id.iv_card);
        detailLayout = (RelativeLayout) findViewById(R.id.rl_detail);
        ViewGroup.LayoutParams detailParams = detailLayout.getLayoutParams();

        // The detail area is measured before layout so that the image height can leave room for
        // it.
        detailLayout.measure(-1, -2);
        int detailHeight = detailLayout.getMeasuredHeight();

        int width = DisplayUtils.getScreenWidth() - DisplayUtils.dpToPx(40);
        int screenHeight = DisplayUtils.getScreenHeight();
        // Example: with a 1920 px screen, a 300 px detail height and 160 dp = 480 px, bodyHeight
        // is 1920 - 300 - 480 = 1140.
        int bodyHeight = screenHeight - detailHeight - DisplayUtils.dpToPx(160);
        int padding = DisplayUtils.dpToPx(10);

        ViewGroup.LayoutParams params = cardImage.getLayoutParams();
        params.width = width + padding * 2;
        params.height = bodyHeight;

        videoLayout = (RelativeLayout) findViewById(R.id.rl_video);
        videoPlayer = (StandardGSYVideoPlayer) findViewById(R.id.gsyVideoPlayer);
        ViewGroup.LayoutParams videoParams = videoLayout.getLayoutParams();
        videoParams.width = width + padding * 2;
        videoParams.height = bodyHeight;
        // The player is one padding shorter than its container, for example 1110 px inside 1140
        // px.
        videoPlayer.setSize(width + padding * 2, bodyHeight - padding);
        roundMask = (RoundMask) findViewById(R.id.roundMask);
        ViewGroup.LayoutParams maskParams = roundMask.getLayoutParams();
        maskParams.width = width + padding * 2;
        playLayout = (RelativeLayout) findViewById(R.id.rl_play);
        // The selected state switches the play icon between its two drawables. pauseVideo sets it
        // true and resumeVideo sets it false.
        playLayout.setSelected(Boolean.FALSE);
        ImageView playIcon = (ImageView) findViewById(R.id.iv_play);
        playIcon.setImageDrawable(ImageUtils.createImageStateDrawable(0, 0,
            R.drawable.otherinfo_pause, R.drawable.otherinfo_play, android.R.attr.state_selected));

        View cardView = findViewById(R.id.cardView);
        ViewGroup.LayoutParams cardParams = cardView.getLayoutParams();
        cardParams.width = width + padding * 2;
        // The card's height covers both the media area and the measured detail area.
        cardParams.height = bodyHeight + detailHeight;
        VersionCompat.setViewBackground(
            cardView,
            ImageUtils.createStrokedRoundDrawable(
                Color.WHITE,
                0x33000000, 1,
                new float[]{padding, padding, padding, padding,
                    padding, padding, padding, padding}));

        // These params were fetched before measuring and are changed only now. The detail row
        // stays at the inner width without the side padding.
        detailParams.width = width;

        recommendLayout = (LinearLayout) findViewById(R.id.ll_recommend);
        ViewGroup.LayoutParams recommendParams = recommendLayout.getLayoutParams();
        recommendParams.width = width;
        recommendIcon = (ImageView) findViewById(R.id.iv_recommend);

        shareIcon = (ImageView) findViewById(R.id.iv_share);
        giftIcon = (ImageView) findViewById(R.id.iv_gift);
    }

    /**
     * Overwrites every field and listener on each call, so the view can be rebound to a new
     * record. fragment is passed on to the listeners that need it.
     */
    public void bind(RTNearBy nearBy, Fragment fragment) {
        this.nearBy = nearBy;
        final int picNum = nearBy.getImageCount();
        if (picNum > 0) {
            String strNum = String.valueOf(picNum);
            // Counts from 100 upward show as "99+": 150 shows "99+" and 99 shows "99". A count of
            // zero or less hides the badge.
            if (picNum >= 100) {
                strNum = "99+";
            }
            picNumLayout.setVisibility(View.VISIBLE);
            picNumText.setText(strNum);
        } else {
            picNumLayout.setVisibility(View.GONE);
        }
        String coverUrl = nearBy.getImageUrl();
        coverUrl = StringUtil.buildSlimUrl(coverUrl);

        ImageDownloader.getInstance().display(coverLoader, cardImage, coverUrl, null);
        cardImage.setOnClickListener(new OpenProfileClickListener(this, fragment));
        // The same preference value serves as the base for both the video and the voice greeting
        // URLs.
        final String USER_RES_DOMAIN_KEY = "userResdomain";
        String videoUrl = StringUtil.resolveUrl(nearBy.getVideoUrl(), PrefManager.getInstance().getString(USER_RES_DOMAIN_KEY));
        // INVISIBLE rather than GONE keeps the media area's space when there is no video. setUp
        // below still runs with the empty URL.
        if (TextUtils.isEmpty(videoUrl)) {
            roundMask.setVisibility(View.INVISIBLE);
            videoLayout.setVisibility(View.INVISIBLE);
            playLayout.setVisibility(View.INVISIBLE);
        } else {
            roundMask.setVisibility(View.VISIBLE);
            videoLayout.setVisibility(View.VISIBLE);
            playLayout.setVisibility(View.VISIBLE);
        }
        videoPlayer.setUp(videoUrl, true, null, "这是title");
        // The tag identifies this card's video in the shared player
        videoPlayer.setPlayTag(getTag() + videoUrl);
        videoPlayer.setLooping(true);
        videoPlayer.setPlayPosition(0);
        videoPlayer.setStandardVideoAllCallBack(new ProfileSampleListener(this, fragment));
        playLayout.setOnClickListener(new ToggleClickListener(this));

        int sex = nearBy.getSex();
        // Only sex 1 gives the male symbol; any other value gives the female one. With sex 1 and
        // age 25 the text is "♂ 25".
        String strSex = (sex == 1) ? "♂" : "♀";
        strSex = strSex + " " + nearBy.getAge();
        sexAgeText.setText(strSex);
        String title = nearBy.getTitle();
        String level = nearBy.getLevel();
        // Both parts are required: level "3" with title "X" shows "Lv3 X". The listener is
        // attached even when the view is hidden.
        if (!TextUtils.isEmpty(title) && !TextUtils.isEmpty(level)) {
            titleText.setText("Lv" + level + " " + title);
            titleText.setVisibility(View.VISIBLE);
        } else {
            titleText.setVisibility(View.GONE);
        }
        titleText.setOnClickListener(new OpenTitleClickListener(this, title, level, fragment));
        int recommendSex = nearBy.getRecSex();
        // Only recSex 2 picks the card_she string; any other value picks card_he.
        boolean female = recommendSex == 2;
        String recommendNickName = nearBy.getRecNick();
        String recommendIconUrl = nearBy.getRecIconUrl();
        if (TextUtils.isEmpty(recommendNickName)) {
            recommendLayout.setVisibility(View.GONE);
        } else {
            recommendLayout.setVisibility(View.VISIBLE);
            int select = VersionCompat.getColorRes(R.color.probe_line_color);
            String strSexRecommend = female ? getResources().getString(R.string.card_she)
                : getResources().getString(R.string.card_he);
            // The format receives the line color as an int and the nickname; the result is parsed
            // as HTML.
            recommendText.setText(VersionCompat.fromHtml(getContext().getString(R.string.card_recommend, select, recommendNickName, strSexRecommend)));
            String strIconUrl = StringUtil.buildThumbnailUrl(DisplayUtils.dpToPx(28), DisplayUtils.dpToPx(28), recommendIconUrl);
            // With no thumbnail URL, the old image is cleared and the circular placeholder is
            // shown as the background.
            if (TextUtils.isEmpty(strIconUrl)) {
                recommendIcon.setImageDrawable(null);
                VersionCompat.setViewBackground(recommendIcon, placeholderDrawable);
            } else {
                ImageDownloader.getInstance().display(avatarLoader, recommendIcon, strIconUrl, null);
            }
        }

        boolean isFemale = nearBy.getSex() == 2;
        int r = DisplayUtils.dpToPx(5);
        // Eight values give x and y radii for all four corners, all 5 dp.
        float[] radii = new float[]{r, r, r, r, r, r, r, r};
        if (isFemale) {
            GradientDrawable saxBorderDrawable = ImageUtils.createRoundedColorDrawable(ColorUtils.getProbeLineColor(),
                    radii);
            VersionCompat.setViewBackground(sexAgeText, saxBorderDrawable);

            int color = 0xFFFF6C00;
            // The pressed state uses the same color at half alpha, for example 0xFFFF6C00 at 0.5.
            int alpha = ColorUtils.withAlpha(color, 0.5F);
            StateListDrawable stateListDrawable = ImageUtils
                .createRoundRectStateDrawable(color, alpha, radii, android.R.attr.state_pressed);
            VersionCompat.setViewBackground(titleText, stateListDrawable);
        } else {
            GradientDrawable saxBorderDrawable = ImageUtils.createRoundedColorDrawable(
                ColorUtils.addBrightness(0xFF10D72E, -10),
                radii
            );
            VersionCompat.setViewBackground(sexAgeText, saxBorderDrawable);

            int color = 0xFF42BFFA;
            int alpha = ColorUtils.withAlpha(color, 0.5F);
            StateListDrawable stateListDrawable = ImageUtils.createRoundRectStateDrawable(color, alpha, radii, android.R.attr.state_pressed);
            VersionCompat.setViewBackground(titleText, stateListDrawable);
        }

        String descLoc = nearBy.getDesc();
        String descDis = nearBy.getDistance();
        String desc = descLoc;
        // The distance is shown only when the location description is empty; the two are never
        // combined.
        if (TextUtils.isEmpty(descLoc)) {
            desc = descDis;
        }

        locAndDisText.setText(desc);
        nickNameText.setText(nearBy.getNickName());
        // The share and gift icons follow the same female check as the backgrounds above.
        shareIcon.setImageResource(isFemale ? R.drawable.card_girl_share : R.drawable.card_boy_share);
        shareIcon.setOnClickListener(new ShareClickListener(this));
        giftIcon.setImageResource(isFemale ? R.drawable.card_girl_gift : R.drawable.card_boy_gift);
        giftIcon.setOnClickListener(new ChatClickListener(this));

        int voiceLen = nearBy.getVoiceGreetingSeconds();
        String resDomain = PrefManager.getInstance().getString(USER_RES_DOMAIN_KEY);
        String voiceUrl = nearBy.getVoiceGreetingUrl();
        voiceUrl = StringUtil.resolveUrl(voiceUrl, resDomain);
        // Needs both a positive length and a URL. For example, 8 seconds shows 8" followed by two
        // spaces.
        if (voiceLen <= 0 || TextUtils.isEmpty(voiceUrl)) {
            voiceText.setVisibility(View.INVISIBLE);
        } else {
            voiceText.setVisibility(View.VISIBLE);
            voiceText.setText(voiceLen + "\"" + "  ");
            GradientDrawable voiceDrawable = ImageUtils.createRoundedColorDrawable(
                    0xFFE0E0E0,
                    radii);
            VersionCompat.setViewBackground(voiceText, voiceDrawable);
            boolean highDpi = DisplayUtils.isHighDpi();
            // The play icon is sized in dp and gets explicit bounds, because setCompoundDrawables
            // draws only drawables that have bounds.
            int imageWidth = DisplayUtils.dpToPx(highDpi ? 11.7f : 15.7f);
            int imageHeight = DisplayUtils.dpToPx(highDpi ? 9 : 12);
            Drawable drawable = VersionCompat.getDrawable2(R.drawable.chatdetail_playself);
            drawable.setBounds(0, 0, imageWidth, imageHeight);
            voiceText.setCompoundDrawables(null, null, drawable, null);
            // The listener gets the resolved URL and the icon size in pixels.
            voiceText.setOnClickListener(new CardVoiceClickListener(this, voiceUrl, imageWidth, imageHeight));
        }
    }

    /**
     * Each check skips a loader that is null; the constructor sets all three.
     */
    public void release() {
        if (avatarLoader != null) {
            avatarLoader.release();
        }
        if (coverLoader != null) {
            coverLoader.release();
        }
        if (cardLoader != null) {
            cardLoader.release();
        }
    }

    /**
     * Only these four image views are passed to the recycle helper; the voice icon and
     * placeholders are not.
     */
    public void recycleImages() {
        ImageUtils.recycleImageViewBitmap(cardImage);
        ImageUtils.recycleImageViewBitmap(giftIcon);
        ImageUtils.recycleImageViewBitmap(recommendIcon);
        ImageUtils.recycleImageViewBitmap(shareIcon);
    }

    /**
     * Returns early when the card has no video, since the play control is then invisible, or when
     * bind has not run yet.
     */
    public void resumeVideo() {
        if (playLayout == null || playLayout.getVisibility() != View.VISIBLE
                || nearBy == null) {
            return;
        }
        playLayout.setSelected(Boolean.FALSE);
        AbstractMediaPlayer player = GSYVideoManager.instance().getMediaPlayer();
        boolean hasResumed = false;
        if (player != null) {
            String playTag = GSYVideoManager.instance().getPlayTag();
            String videoUrl = StringUtil.resolveUrl(nearBy.getVideoUrl(), PrefManager.getInstance().getString("userResdomain"));
            // Rebuilt the same way as in bind, so it equals the tag only while the shared player
            // still serves this card.
            videoUrl = getTag() + videoUrl;
            // Resume only if the shared player still holds this card's paused video
            if (videoUrl.equals(playTag) && !player.isPlaying()) {
                hasResumed = true;
                videoPlayer.onVideoResume();
            }
        }
        if (!hasResumed) {
            videoPlayer.playWithWifi();
        }
    }

    /**
     * Marks the control as paused even when nothing is playing. Only the shared player's playing
     * state is checked, not the play tag.
     */
    public void pauseVideo() {
        playLayout.setSelected(Boolean.TRUE);
        AbstractMediaPlayer player = GSYVideoManager.instance().getMediaPlayer();
        if (player != null && player.isPlaying()) {
            videoPlayer.onVideoPause();
        }
    }

}

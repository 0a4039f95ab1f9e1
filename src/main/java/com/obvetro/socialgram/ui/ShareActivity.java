/*
 * Runs the compose screen for a post of chosen pictures or one video. onCreate checks the media
 * handle passed in the launching intent, fills the form from it and wires the controls. The form
 * covers description, topics, mentions, location, reward, privacy and share platforms. The next
 * button calls submit to write the form back into the same handle, then hands the handle on and
 * returns it as the result. A video handle goes to ShareService as soon as the screen opens, while
 * a picture handle goes only on send. A receiver on the application context tracks video
 * completion and re-runs the reward check until onDestroy unregisters it.
 */
package com.obvetro.socialgram.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.obvetro.socialgram.R;
import com.obvetro.socialgram.model.DatAccount;
import com.obvetro.socialgram.model.PicHandle;
import com.obvetro.socialgram.model.VideoHandle;
import com.obvetro.socialgram.service.BaseService;
import com.obvetro.socialgram.service.ShareService;
import com.obvetro.socialgram.utils.ColorUtils;
import com.obvetro.socialgram.utils.ConnectUtil;
import com.obvetro.socialgram.utils.DisplayUtils;
import com.obvetro.socialgram.utils.FileUtil;
import com.obvetro.socialgram.utils.ImageUtils;
import com.obvetro.socialgram.utils.VersionCompat;
import com.obvetro.socialgram.widget.AtEditText;
import com.obvetro.socialgram.widget.CustomToggleButton;
import com.obvetro.socialgram.widget.PayConditionDialog;
import com.obvetro.socialgram.widget.PreviewDialog;
import com.obvetro.socialgram.widget.ToastUtils;
import com.obvetro.socialgram.widget.WarningDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ShareActivity extends BaseActivity implements View.OnClickListener {
    private TextView positionText;
    private AtEditText describeInput;
    /**
     * Stays null unless the handle carries a non-empty subject list or TopicActivity returns a
     * result; submit passes it on unchanged, null included.
     */
    private ArrayList<String> topics;

    private ArrayList<String> atNames = new ArrayList<String>();
    /**
     * In onCreate this may be replaced by the list object the handle returns, so later mentions
     * are appended to that list rather than to a fresh one.
     */
    ArrayList<Long> atIds = new ArrayList<Long>();
    /**
     * Latitude, longitude and address keep their defaults (0, 0, null) until PositionActivity
     * returns; a cancelled pick sets -1, -1 and "".
     */
    private double latitude;
    private double longitude;
    private String address;

    LinearLayout rewardLayout;
    EditText rewardInput;
    private CustomToggleButton lockToggle;
    ScrollView scrollView;
    /**
     * Used both as the length filter on the description and as the denominator of the counter
     * text, e.g. "37/100".
     */
    int maxTextLength = 100;

    private LinearLayout weiboLayout;
    private LinearLayout qqZoneLayout;
    private View momentLayout;

    TextView limitText;

    /**
     * Decides which of picHandle and videoHandle is filled in; nearly every branch below reads
     * only the one this flag selects.
     */
    boolean isVideo;
    PicHandle picHandle;
    VideoHandle videoHandle;
    /**
     * For pictures it is built on the first preview click and reused; for video a new one replaces
     * it on every click.
     */
    private PreviewDialog previewDialog;
    private ShareReceiver receiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);
        Intent intent = getIntent();
        // The extra defaults to false, so an intent without it goes down the picture path.
        isVideo = intent.getBooleanExtra("isVideo", false);
        if (!isVideo) {
            picHandle = (PicHandle)intent.getSerializableExtra("picHandle");
            if (picHandle != null) {
                List<String> paths = picHandle.getPaths();
                if (paths != null) {
                    if (paths.size() > 0) {
                    	// 过滤掉不是图片的文件
                    	List<String> tmp = new ArrayList<String>();
                        // A path is marked for removal when its file is missing or empty, or when
                        // ImageUtils cannot report a positive width for it.
                        for (int i = 0; i < paths.size(); i++) {
							String path = paths.get(i);
							File file = new File(path);
							if (file != null && file.exists() && file.length() > 0) {
								String imageSizeString = ImageUtils.getImageSizeString(path);
								int w = ImageUtils.parseImageWidth(imageSizeString);
								if (w <= 0) {
									// 不是图片
									tmp.add(path);
				        		}
							} else {
								tmp.add(path);
							}
						}
                        // Removal happens after the scan because removing inside the index loop
                        // would shift later entries and skip some. Example: [a.jpg, notes.txt]
                        // with no width for notes.txt leaves [a.jpg].
                        for (int i = 0; i < tmp.size(); i++) {
							String tmpS = tmp.get(i);
							paths.remove(tmpS);
						}
                        // If every path was dropped the screen closes; the return keeps the rest
                        // of onCreate from calling get(0) on an empty list.
                        if (paths.size()<=0) {
                        	ToastUtils.showWarning(getString(R.string.warning_pic_not_found));
                        	finish();
                        	return;
						}
					} else {
                    	// An empty list, a null list and a null handle each end the screen with
                    	// the same warning.
                    	ToastUtils.showWarning(getString(R.string.warning_pic_select));
                    	finish();
                    	return;
					}
				} else {
                	ToastUtils.showWarning(getString(R.string.warning_pic_select));
                	finish();
                	return;
				}
			} else {
            	ToastUtils.showWarning(getString(R.string.warning_pic_select));
            	finish();
            	return;
			}
        } else {
            videoHandle = (VideoHandle)intent.getSerializableExtra("vidHandle");
            String inputPath = videoHandle.getInputPath();
            String coverPath = videoHandle.getCoverPath();
            // A video needs both an input path and a cover path before the files themselves are
            // checked.
            if (TextUtils.isEmpty(inputPath) || TextUtils.isEmpty(coverPath)) {
                ToastUtils.showWarning(getString(R.string.warning_vid_select));
                finish();
                return;
            }
			// 判断文件是否已经删除。
			File file = new File(inputPath);
			if (file != null && file.exists() && file.length() > 0) {

			} else {
				ToastUtils.showWarning(getString(R.string.warning_vid_not_found));
				finish();
				return;
			}

			file = new File(coverPath);
			if (file != null && file.exists() && file.length() > 0) {
              
			} else {
                ToastUtils.showWarning(getString(R.string.warning_cover_set));
                finish();
                return;
			}
            // The video handle is handed to ShareService right away; pressing next later only
            // broadcasts a click action to it.
            Intent service = new Intent(this, ShareService.class);
            service.putExtra("data", videoHandle);
            startService(service);
        }

        // Registered on the application context, so it outlives this activity unless onDestroy
        // unregisters it from that same context.
        receiver = new ShareReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.obvetro.socialgram.service.ShareService.ACTION_SOME_OVER");
        filter.addAction(BaseService.ACTION_LOAD_SYS_SUC);
        filter.addAction(ConnectUtil.balanceSucAction);
		getApplicationContext().registerReceiver(receiver, filter);

        TextView title = (TextView) findViewById(R.id.tv_title);
        TextView next = (TextView) findViewById(R.id.tv_next);
        next.setTextColor(ImageUtils.createColorStateList(getResources().getColor(R.color.probe_line_color),  
        		getResources().getColor(R.color.title_color_selected), android.R.attr.state_pressed)); 
        next.setOnClickListener(this); 
        
        RelativeLayout rl_back = (RelativeLayout)findViewById(R.id.rl_back);
        rl_back.setOnClickListener(this);
        
        ImageView back = (ImageView) findViewById(R.id.iv_back);
		Drawable backDraw = ImageUtils.createImageStateDrawable(0x0, 0xffffff,
				R.drawable.share_back, R.drawable.share_back, android.R.attr.state_pressed);

        back.setImageDrawable(backDraw);

        scrollView = (ScrollView) findViewById(R.id.sv);
		scrollView.getViewTreeObserver().addOnGlobalLayoutListener(new ShareLayoutListener(this));

        ImageView preview = (ImageView) findViewById(R.id.iv_preview);
        preview.setOnClickListener(this);
        Bitmap previewBit = null;
        // The thumbnail is the video cover or the first picture left after filtering.
        previewBit = isVideo ? ImageUtils.decodeScaledFile(videoHandle.getCoverPath(), 3.0f) : ImageUtils.decodeScaledFile(picHandle.getPaths().get(0),
                3.0f);
            preview.setImageBitmap(previewBit);
        View shader1 = findViewById(R.id.view_shader1);
        View shader2 = findViewById(R.id.view_shader2);
        // The two shader views are shown only for more than one picture, e.g. three pictures show
        // both and a single picture or a video hides both.
        int num = isVideo ? 1 : picHandle.getPaths().size();
        if (isVideo || num == 1) {
            shader1.setVisibility(View.GONE);
            shader2.setVisibility(View.GONE);
        } else {
            shader1.setVisibility(View.VISIBLE);
            shader2.setVisibility(View.VISIBLE);
        }
        
        limitText = (TextView) findViewById(R.id.tv_limit);
        limitText.setText("0" + "/" + maxTextLength);
        
       describeInput = (AtEditText) findViewById(R.id.atet_describe);
       // The length filter caps typed text at maxTextLength characters, so the counter cannot pass
       // e.g. 100/100 while typing.
       InputFilter[] filters = { new InputFilter.LengthFilter(maxTextLength) };
       describeInput.setFilters(filters);

       int color = ColorUtils.withAlpha(ColorUtils.getProbeLineColor(), 0.2f);
       describeInput.setHighlightColor(color);
       describeInput.setMentionTextColor(Color.BLACK);
       describeInput.setCustomListener(new ShareAtListener(this));
		describeInput.setOnEditorActionListener(new ShareEditorActionListener(this));

		// Text from the handle is put back into the box, and the counter is set from that text's
		// length.
		String textContent = isVideo ? videoHandle.getTextContent() : picHandle.getTextContent();
        if (!TextUtils.isEmpty(textContent)) {
        	describeInput.setText(textContent);
            limitText.setText(textContent.length() + "/" + maxTextLength);
        }
        
        RelativeLayout rl_topic = (RelativeLayout)findViewById(R.id.rl_topic);
        rl_topic.setOnClickListener(this);
        int defaultColor = 0xffeeeeee;
        // The pressed state of the three rounded rows uses the same light grey as the normal
        // state, at half alpha.
        color = ColorUtils.withAlpha(defaultColor, 0.5f);
        float[] outerRadii = { DisplayUtils.dpToPx(10) };
        VersionCompat.setViewBackground(rl_topic, ImageUtils.createRoundRectStateDrawable(defaultColor, color,
                outerRadii, android.R.attr.state_pressed));

        TextView topicText = (TextView) findViewById(R.id.tv_topic);
        List<String> subject_list = isVideo ? videoHandle.getSubject_list() : picHandle.getSubject_list();
        if (subject_list != null&&subject_list.size()>0) {
            // An empty subject list is not assigned, so topics stays null in that case.
            topics= (ArrayList<String>) subject_list;
		}
        
        RelativeLayout rl_atFriend = (RelativeLayout)findViewById(R.id.rl_atFriend);
        rl_atFriend.setOnClickListener(this);
        VersionCompat.setViewBackground(rl_atFriend, ImageUtils.createRoundRectStateDrawable(defaultColor,
                color, outerRadii, android.R.attr.state_pressed));

        TextView atFriendText = (TextView) findViewById(R.id.tv_atFriend);
        List<Long> ats_list = isVideo ? videoHandle.getAtSomeOne_list() : picHandle.getAtSomeOne_list();
        if (ats_list != null&&ats_list.size()>0) {
        	// Mentions saved in the handle are kept, so new picks from FriendsActivity are added
        	// after them.
        	atIds = (ArrayList<Long>) ats_list;
        }
        
        RelativeLayout rl_pos = (RelativeLayout)findViewById(R.id.rl_pos);
        rl_pos.setOnClickListener(this);
        VersionCompat.setViewBackground(rl_pos, ImageUtils.createRoundRectStateDrawable(defaultColor,
                color, outerRadii, android.R.attr.state_pressed));

        positionText = (TextView) findViewById(R.id.tv_pos);
        String location = isVideo ? videoHandle.getLocation() : picHandle.getLocation();
        // Only the label is filled in from the handle; the coordinate and address fields are set
        // only by the position picker.
        if (!TextUtils.isEmpty(location)) {
        	positionText.setText(location);
		}
        
        rewardLayout = (LinearLayout) findViewById(R.id.ll_reward);

        ImageView minus = (ImageView) findViewById(R.id.iv_minus);
        minus.setOnClickListener(this);
        ImageView add = (ImageView) findViewById(R.id.iv_add);
        add.setOnClickListener(this);

        TextView rewardText = (TextView) findViewById(R.id.tv_reward);
        rewardInput = (EditText) findViewById(R.id.et_reward);
        // "0" is set before the watcher is attached, so it is not seen by the watcher, while the
        // stored price set below is.
        rewardInput.setText("0");
		rewardInput.addTextChangedListener(new ShareCountWatcher(this));
        int price = isVideo ? videoHandle.getPrice() : picHandle.getPrice();
        if (price > 0) {
            rewardInput.setText(String.valueOf(price));
        }

        TextView lockText = (TextView) findViewById(R.id.tv_lock);
        lockToggle = (CustomToggleButton) findViewById(R.id.ctb_lock);
        lockToggle.setOnButtonCheckChangedListener(new ShareToggleListener(this));
        color = ColorUtils.withAlpha(ColorUtils.getProbeLineColor(), 0.8f);
        lockToggle.setBgOnColor(color);
        int isPublic = isVideo ? videoHandle.getIsPublic() : picHandle.getIsPublic();
        // Checked means locked: isPublic 0 gives checked and any other value gives unchecked, and
        // submit maps checked back to 0.
        lockToggle.setChecked(!(isPublic != 0), false);

        TextView synchroText = (TextView) findViewById(R.id.tv_synchro);
        momentLayout = (LinearLayout) findViewById(R.id.ll_moment);
        momentLayout.setOnClickListener(this);
        ImageView momentImage = (ImageView) findViewById(R.id.iv_moment);
		Drawable momentDraw = ImageUtils.createImageStateDrawable(0xffd0d0d0, 0, R.drawable.sharepopup_moment,
				R.drawable.sharepopup_moment, android.R.attr.state_selected);
        momentImage.setImageDrawable(momentDraw);
        TextView momentText = (TextView) findViewById(R.id.tv_moment);
        qqZoneLayout = (LinearLayout) findViewById(R.id.ll_qqzone);
        qqZoneLayout.setOnClickListener(this);
        ImageView qqZoneImage = (ImageView) findViewById(R.id.iv_qqzone);
        qqZoneImage.setImageDrawable(ImageUtils.createImageStateDrawable(0xffd0d0d0, 0,
        		R.drawable.sharepopup_qqzone, R.drawable.sharepopup_qqzone,
                android.R.attr.state_selected));
        TextView qqZoneText = (TextView) findViewById(R.id.tv_qqzone);
        weiboLayout = (LinearLayout) findViewById(R.id.ll_weibo);
        weiboLayout.setOnClickListener(this);
        ImageView weiboImage = (ImageView) findViewById(R.id.iv_weibo);
        weiboImage.setImageDrawable(ImageUtils.createImageStateDrawable(0xffd0d0d0, 0, R.drawable.sharepopup_weibo,
                R.drawable.sharepopup_weibo, android.R.attr.state_selected));
        TextView weiboText = (TextView) findViewById(R.id.tv_weibo);

	 	// A DEFAULT_SHARE_PLATFORM value of exactly "1" in the stored system parameters
	 	// pre-selects the moment target; a missing key, an empty value or anything else leaves it
	 	// off.
	 	String content = FileUtil.readString("system");
    	HashMap<String, String> params = BaseService.parseParams(content);
    	boolean defaultSelect = false;
    	if (params.size() > 0) {
    		if (params.containsKey("DEFAULT_SHARE_PLATFORM")){
    			String string = params.get("DEFAULT_SHARE_PLATFORM");
    			if (!TextUtils.isEmpty(string)) {
    				defaultSelect = string.equals("1");
				}
    		}
    	}

        
        momentLayout.setSelected(defaultSelect);
        qqZoneLayout.setSelected(false);
        weiboLayout.setSelected(false);
        // The handle's platforms are matched against the same localized strings that submit
        // writes, so saved choices are selected again on the next visit.
        List<String> platforms = isVideo ? videoHandle.getPlatforms() : picHandle.getPlatforms();
        if (platforms != null&&platforms.size()>0) {
        	if (platforms.contains(getResources().getString(R.string.sharepopup_wechat_moment))) {
            	momentLayout.setSelected(true);
   			}
           	if (platforms.contains(getResources().getString(R.string.sharepopup_qq_moment))) {
           		qqZoneLayout.setSelected(true);
   			}
           	if (platforms.contains(getResources().getString(R.string.sharepopup_weibo))) {
           		weiboLayout.setSelected(true);
   			}
		}
		
		boolean highDpi = DisplayUtils.isHighDpi();
         
		float statusSmall = getResources().getDimension(R.dimen.title_small);
		float statusLarge = getResources().getDimension(R.dimen.title_large);
		float subTitleSmall = getResources().getDimension(R.dimen.sub_title_small);
		float subTitleLarge = getResources().getDimension(R.dimen.sub_title_large);
		
		float largeSize = statusLarge;
		float smallSize = statusSmall;
		// Plain numbers passed to TextView.setTextSize(float) are read as scaled pixels, unlike
		// the title and next sizes, which are pixel dimensions from resources.
		float mediumSize = highDpi ? 14 : 16;

		title.setTextSize(TypedValue.COMPLEX_UNIT_PX, highDpi ? smallSize : largeSize);

		next.setTextSize(TypedValue.COMPLEX_UNIT_PX, highDpi ? subTitleSmall : subTitleLarge);

		describeInput.setTextSize(mediumSize);
		rewardInput.setTextSize(mediumSize);

		rewardText.setTextSize(mediumSize);
		lockText.setTextSize(mediumSize);
		synchroText.setTextSize(mediumSize);
		largeSize = highDpi ? 10 : 12;
		atFriendText.setTextSize(largeSize);
		topicText.setTextSize(largeSize);
		positionText.setTextSize(largeSize);
		smallSize = highDpi ? 12 : 14;
		limitText.setTextSize(smallSize);
		momentText.setTextSize(smallSize);
		qqZoneText.setTextSize(smallSize);
		weiboText.setTextSize(smallSize);
		if (highDpi) {
			// High-dpi screens get a smaller toggle.
			lockToggle.setSize(35, 17);
		}
    }
    
    /**
     * Copies the current form state into the active handle; it does not send anything, which is
     * left to the next-button branch of onClick.
     */
    final void submit() {
        // An unchecked lock toggle means public (1), a checked one means private (0).
        int isPublic = lockToggle.isChecked() ? 0 : 1;
        int price = 0;
        // Empty or non-numeric reward text leaves price at 0, e.g. "" gives 0 and "12" gives 12.
        try {
            price = Integer.parseInt(rewardInput.getText().toString());
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        // Platform names are added in a fixed order: moment, then QQ zone, then weibo, whatever
        // order they were picked in.
        List<String> share_platform = new ArrayList<String>();
        if (momentLayout.isSelected()) {
        	share_platform.add(getResources().getString(R.string.sharepopup_wechat_moment));
        }
        if (qqZoneLayout.isSelected()) {
        	share_platform.add(getResources().getString(R.string.sharepopup_qq_moment));
        }
        if (weiboLayout.isSelected()) {
        	share_platform.add(getResources().getString(R.string.sharepopup_weibo));
        }

        String describe = describeInput.getText().toString();
        if (isVideo) {
            // Both handle types get the same values, including the location fields, which may
            // still be 0, 0 and null if no position was picked.
            videoHandle.updatePostContent(describe, topics, atIds, isPublic, price, share_platform, latitude, longitude, address);
        } else {
        	picHandle.update(describe, topics, atIds, isPublic, price, share_platform, latitude, longitude, address);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_back:
                onBackPressed();
                break;
            case R.id.iv_preview:
                // A picture preview dialog is built once and reused; a video dialog is rebuilt so
                // it sees the latest output path and completion state.
                if (isVideo || previewDialog != null) {

                } else {
                    List<String> paths = picHandle.getPaths();
					previewDialog = new PreviewDialog(ShareActivity.this, paths);
                }
                if (isVideo) {
                    String outputPath = videoHandle.getOutputPath();
					String coverPath = videoHandle.getCoverPath();
					// Only a completion value of 2 counts as finished; the receiver sets that
					// value when the matching output is reported.
					boolean completed = videoHandle.isCompleted() == 2 ? true : false;
					previewDialog = new PreviewDialog(ShareActivity.this, outputPath, coverPath, completed);
                }
                previewDialog.show();
                break;
            case R.id.tv_next:
                // submit must run first so the handle sent or broadcast carries the current form
                // values.
                submit();
                if (isVideo) {
                    videoHandle.setUserOperation(2);
                    // The service already holds this video from onCreate, so only a click
                    // broadcast carrying the updated handle is sent.
                    Intent click = new Intent("com.obvetro.socialgram.service.ShareService.ACTION_CLICK_SEND_VID");
                    click.putExtra("data", videoHandle);
                    sendBroadcast(click);
                } else {
                    Intent service = new Intent(ShareActivity.this, ShareService.class);
                    service.putExtra("data", picHandle);
                    startService(service);
                }
                // The result carries the updated handle plus the isVideo flag, so the caller can
                // tell which handle type is in "data".
                Intent intent = new Intent();
                if (!isVideo) {
                    intent.putExtra("data", picHandle);
                }
                if (isVideo) {
                    intent.putExtra("data", videoHandle);
                }
                intent.putExtra("isVideo", isVideo);
                setResult(RESULT_OK, intent);
                finishWithAnimation();
                break;
            case R.id.rl_topic:
                Intent topic = new Intent(ShareActivity.this, TopicActivity.class);
                // Topics chosen so far are handed to TopicActivity; an empty or null list sends no
                // extra.
                if (topics != null && topics.size() > 0) {
                    topic.putStringArrayListExtra("topic", topics);
                }
                // Request codes 1 (topics), 0 (friends) and 2 (position) must match the cases in
                // onActivityResult.
                startActivityForResult(topic, 1);
                overridePendingTransition(R.anim.topic_right_in, R.anim.topic_right_out);
                break;
            case R.id.rl_atFriend:
                Intent atFriend = new Intent(ShareActivity.this, FriendsActivity.class);
                startActivityForResult(atFriend, 0);
                overridePendingTransition(R.anim.topic_right_in, R.anim.topic_right_out);
                break;
            case R.id.rl_pos:
                Intent position = new Intent(ShareActivity.this, PositionActivity.class);
                // The extra key is spelled "longtitude", matching the key read back for the result
                // in onActivityResult.
                position.putExtra("longtitude", 1);
                startActivityForResult(position, 2);
                overridePendingTransition(R.anim.topic_right_in, R.anim.topic_right_out);
                break;
            // Empty text counts as 0 and the value never goes below 0, e.g. "0" becomes -1 and is
            // clamped back to 0. Non-numeric text is left unchanged.
            case R.id.iv_minus:
                try {
                    String countStr = rewardInput.getText().toString();
                    if (TextUtils.isEmpty(countStr)) {
                        countStr = "0";
                    }
                    int count = Integer.parseInt(countStr);
                    count = count - 1;
                    if (count < 0) {
                        count = 0;
                    }
                    String countSr = String.valueOf(count);
                    rewardInput.setText(countSr);
                    // The cursor is moved to the end after each change so further typing appends
                    // to the number.
                    rewardInput.setSelection(countSr.length());
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                break;
            case R.id.iv_add:
                try {
                    String countStr = rewardInput.getText().toString();
                    if (TextUtils.isEmpty(countStr)) {
                        countStr = "0";
                    }
					int count = Integer.parseInt(countStr);
					count = count + 1;
					// The new value is applied only if it is positive and checkQuota passes. "2"
					// becomes "3" on a pass, while "-5" or an int overflow to a negative is
					// ignored. A failed check may show a toast or a condition dialog instead.
					if (count > 0) {
						if (checkQuota()) {
							String countSr = String.valueOf(count);
							rewardInput.setText(countSr);
							rewardInput.setSelection(countSr.length());
						}
					}
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
                break;
            case R.id.ll_moment:
                // Each target row just flips its selected state; submit reads the state back to
                // build the platform list.
                if (momentLayout.isSelected()) {
                	momentLayout.setSelected(false);
				} else {
					momentLayout.setSelected(true);
				}
                break;
            case R.id.ll_qqzone:
                if (qqZoneLayout.isSelected()) {
                	qqZoneLayout.setSelected(false);
				} else {
					qqZoneLayout.setSelected(true);
				}
                break;
            case R.id.ll_weibo:
                if (weiboLayout.isSelected()) {
                	weiboLayout.setSelected(false);
				} else {
					weiboLayout.setSelected(true);
				}
                break;
            default:
                break;
        }
    }

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		switch (requestCode) {
		// Names and ids arrive as parallel string lists with the same index, and ids are parsed
		// with Long.parseLong.
		case 0:
			if (resultCode == RESULT_OK) {
				ArrayList<String> tmpNames = intent.getStringArrayListExtra("names");
				ArrayList<String> tmpIds = intent.getStringArrayListExtra("ids");
				ArrayList<Long> tmpIds2 = new ArrayList<Long>();
				if (tmpNames != null&&tmpNames.size()>0) {
					atNames = tmpNames;
					for (int i = 0; i < atNames.size(); i++) {
						String name = atNames.get(i);
						// Every name gets a leading " @" and only the last also gets a trailing
						// space, e.g. ["amy","bo"] becomes [" @amy", " @bo "].
						if (i != atNames.size() - 1) {
							name = " @" + name;
						} else {
							name = " @" + name + " ";
						}
						atNames.set(i, name);
						long tmpUserId = Long.parseLong(tmpIds.get(i));
						tmpIds2.add(tmpUserId);
					}
					describeInput.insertMentions(atNames, tmpIds2);
					// New ids are appended, so picking friends again adds to the mentions rather
					// than replacing them.
					atIds.addAll(tmpIds2);
				}
			}
			break;
		case 1:
			if (resultCode == RESULT_OK) {
				// A confirmed topic pick replaces the whole list.
				topics = intent.getStringArrayListExtra("topic");
			}
			break;
		case 2:
			if (resultCode == RESULT_OK) {
				latitude = intent.getDoubleExtra("latitude", 0);
				longitude = intent.getDoubleExtra("longtitude", 0);
				address = intent.getStringExtra("address");
				if (TextUtils.isEmpty(address)) {
					address = "";
				}
			} else {
				// Cancelling the picker sets the -1 coordinates and an empty address, which also
				// clears any earlier pick.
				latitude = -1;
				longitude = -1;
				address = "";
			}
			// With no address the label goes back to the default position prompt.
			positionText.setText(TextUtils.isEmpty(address) ? getString(R.string.share_position) : address);
			break;
		}
	}

    @Override
	public void onBackPressed() {
		String content1 = getString(R.string.warning_save_hint);
		String leftBtnTxt = getString(R.string.warning_to_draft);
		String rightBtnTxt = getString(R.string.warning_notsave);
		WarningDialog dialog = new WarningDialog(this, getString(R.string.warning_hint), content1, leftBtnTxt,
				rightBtnTxt, true, true, true, 260, ColorUtils.getProbeLineColor(), true, true);
		dialog.show();
		// Callbacks are attached after show; both get this activity so they can act on it.
		dialog.setOkCallback(new ShareConfirmListener(this));
		dialog.setCancelCallback(new ShareCancelListener(this));
	}
    
	public void finishWithAnimation() {
		finish();
		// The transition is set right after finish so the closing uses the bottom-in animation
		// instead of the default.
		overridePendingTransition(R.anim.filter_bottom_in, 0);
	}

	/**
	 * Handles the three actions registered in onCreate; actions that match none of the branches
	 * are ignored.
	 */
	private class ShareReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null) {
				String action = intent.getAction();
				if (!TextUtils.isEmpty(action)) {
					// Only a report whose outPath equals the current handle's output path counts;
					// it marks the video finished and plays it if the preview dialog is open.
					if (action.equals("com.obvetro.socialgram.service.ShareService.ACTION_SOME_OVER") && videoHandle != null) {
						String outPath = intent.getStringExtra("outPath");
						String videoOutputPath = videoHandle.getOutputPath();
						if (outPath != null && outPath.equals(videoOutputPath)) {
							videoHandle.setCompleted(2);
							if (previewDialog != null && previewDialog.isShowing()) {
								previewDialog.playVideo(videoOutputPath);
							}
						}
					} else if (action.equals(BaseService.ACTION_LOAD_SYS_SUC)) {
						// After system parameters or the account balance load, the reward
						// conditions are checked again, which may show a toast or dialog.
						checkQuota();
					} else if (action.equals(ConnectUtil.balanceSucAction)){
						checkQuota();
					}
				}
			}
		}
	}
	
	// Checks whether the account meets the server-configured thresholds for setting a reward.
	final boolean checkQuota() {
		Context context = getApplicationContext();
		DatAccount user = ConnectUtil.getInstance().loadAccount();
		String string = "";
		HashMap<String, String> params = BaseService.parseParams(string);
		// Every combination of account and parameters presence ends in its own toast, and true is
		// returned only when both are present and all four thresholds are met.
		if (user != null && params.size() > 0) {
			int momentTotalCount = user.getPublicMomentCount();
			int momentLikedTotalCount = user.getMomentLikedTotalCount();
			int momentSeenTotalCount = user.getMomentSeenTotalCount();
			int likeMeCount = user.getLikeMeCount();
			// Fraction of views that turned into likes, e.g. 30 liked out of 200 seen gives 0.15.
			// It is 0 when nothing was seen, avoiding division by zero. PAY_VIDEO_ALLOW_A_VALUE is
			// this rate in percent, so it is compared with likeRate * 100.
			float likeRate = momentSeenTotalCount == 0 ? 0 : 1.0F * momentLikedTotalCount / momentSeenTotalCount;
			int payConMomentCount = 0;
			int payConLikeCount = 0;
			int payConLikeMeCount = 0;
			int payConLikeRate = 0;
			// A missing or non-numeric value throws NumberFormatException, which stops parsing at
			// that key and leaves it and every later threshold at 0.
			try {
				payConMomentCount = Integer.valueOf(params.get("PAY_VIDEO_ALLOW_POSTS"));
				payConLikeCount = Integer.valueOf(params.get("PAY_VIDEO_ALLOW_PRAISE"));
				payConLikeMeCount = Integer.valueOf(params.get("PAY_VIDEO_ALLOW_LIKED"));
				payConLikeRate = Integer.valueOf(params.get("PAY_VIDEO_ALLOW_A_VALUE"));
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
			// With no views at all the check fails before the thresholds are compared.
			if (momentSeenTotalCount == 0) {
				ToastUtils.showWarning(context.getString(R.string.customtoast_getbalance_fail));
				return false;
			}
			// A threshold of 0 counts as parameters not loaded; it is also the divisor in the
			// dialog ratios below.
			if (payConMomentCount == 0 || payConLikeCount == 0 || payConLikeRate == 0 || payConLikeMeCount == 0 ) {
				ToastUtils.showWarning(context.getString(R.string.customtoast_getsys_fail));
				return false;
			}
			// Example thresholds: 10 posts, 50 likes, 20 like-me and 5 percent. A user with 12
			// posts, 30 likes out of 200 views (15%) and 25 like-me fails only on likes (30 < 50).
			// The dialog then gets the ratios 3.0, 1.2, 0.6 and 1.25.
			boolean canNotPay = likeRate * 100 < payConLikeRate || likeMeCount < payConLikeMeCount
					|| momentTotalCount < payConMomentCount || momentLikedTotalCount < payConLikeCount;
			if (canNotPay) {
				PayConditionDialog payConditionDialog = new PayConditionDialog(this, likeRate * 100 / payConLikeRate, momentTotalCount*1.0f/payConMomentCount, momentLikedTotalCount*1.0f/payConLikeCount, likeMeCount*1.0f/payConLikeMeCount);
				payConditionDialog.show();
				return false;
			}
			return true;
		} else if (user == null && params.size() > 0) {
			ToastUtils.showWarning(context.getString(R.string.customtoast_getbalance));
		} else if (user == null && params.size() <= 0) {
			ToastUtils.showWarning(context.getString(R.string.customtoast_getbalance_sys));
		} else if (user != null && params.size() <= 0) {
			ToastUtils.showWarning(context.getString(R.string.customtoast_getsys));
		}
		return false;
	}

	@Override
    protected void onDestroy() {
        super.onDestroy();
        // The receiver is unregistered from the application context it was registered on, and
        // nulling it keeps a second onDestroy from unregistering it twice.
        if (receiver != null) {
            getApplicationContext().unregisterReceiver(receiver);
            receiver = null;
        }
    }
}

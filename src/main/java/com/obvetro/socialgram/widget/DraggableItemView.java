package com.obvetro.socialgram.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.facebook.rebound.Spring;
import com.facebook.rebound.SpringConfig;
import com.facebook.rebound.SpringSystem;
import com.obvetro.socialgram.R;
import com.obvetro.socialgram.ui.EditInfoActivity;
import com.obvetro.socialgram.utils.FileUtil;
import com.obvetro.socialgram.utils.ImageUtils;

import java.io.File;
import java.io.FileOutputStream;

/**
 * One slot of a DraggableSquareView: an image or a video's thumbnail, or a "+" while empty.
 * Tapping it opens a menu; a filled one can be dragged to another slot. Springs move it to the
 * place of its slot.
 */
public class DraggableItemView extends FrameLayout {

	private static final int IMAGE_SIZE = 540;

	/** The slot this item stands in, 0 being the large one. */
	int status;
	String mediaPath;
	String thumbPath;
	String mediaUrl;
	private String thumbUrl;
	boolean isVideo;
	boolean hasSetCurrentSpringValue;
	ImageView imageView;
	View view_add1;
	View view_add2;
	View rl_play;
	View maskView;
	DraggableSquareView parentView;
	private final Spring springX;
	private final Spring springY;

	public DraggableItemView(Context context, DraggableSquareView parentView, int status) {
		super(context);
		this.parentView = parentView;
		this.status = status;
		inflate(context, R.layout.drag_item, this);
		imageView = (ImageView) findViewById(R.id.drag_item_imageview);
		view_add1 = findViewById(R.id.drag_item_add1);
		view_add2 = findViewById(R.id.drag_item_add2);
		rl_play = findViewById(R.id.drag_item_play);
		maskView = findViewById(R.id.drag_item_mask_view);
		maskView.setOnClickListener(new ItemMenuClickListener(this));
		SpringSystem springSystem = SpringSystem.create();
		SpringConfig config = SpringConfig.fromOrigamiTensionAndFriction(140, 7);
		springX = springSystem.createSpring().setSpringConfig(config);
		springY = springSystem.createSpring().setSpringConfig(config);
		springX.addListener(new DragItemSpringListener(this));
		springY.addListener(new DragItemSpringListenerAlt(this));
		getViewTreeObserver().addOnGlobalLayoutListener(new ItemLayoutListener(this));
	}

	/** A filled slot holds an image or a video and can be dragged. */
	public boolean isDraggable() {
		return !TextUtils.isEmpty(mediaPath) || !TextUtils.isEmpty(thumbPath);
	}

	public boolean isVideo() {
		return isVideo;
	}

	public String getMediaPath() {
		return mediaPath;
	}

	public void setMediaPath(String mediaPath) {
		this.mediaPath = mediaPath;
	}

	public String getMediaUrl() {
		return mediaUrl;
	}

	public void setMediaUrl(String mediaUrl) {
		this.mediaUrl = mediaUrl;
	}

	public String getThumbPath() {
		return thumbPath;
	}

	public void setThumbPath(String thumbPath) {
		this.thumbPath = thumbPath;
	}

	public String getThumbUrl() {
		return thumbUrl;
	}

	public void setThumbUrl(String thumbUrl) {
		this.thumbUrl = thumbUrl;
	}

	public ImageView getImageView() {
		return imageView;
	}

	/** Puts the item in its slot's place at once, without springing there. */
	public void adjustImageView() {
		springX.setCurrentValue(parentView.getSlotLeft(status), true);
		springY.setCurrentValue(parentView.getSlotTop(status), true);
		setTranslationX(parentView.getSlotLeft(status));
		setTranslationY(parentView.getSlotTop(status));
	}

	/** Springs to the place of its slot. */
	void animateToSlot() {
		springX.setEndValue(parentView.getSlotLeft(status));
		springY.setEndValue(parentView.getSlotTop(status));
	}

	/** Follows a drag by dx, dy pixels. */
	void dragBy(float dx, float dy) {
		float x = getTranslationX() + dx;
		float y = getTranslationY() + dy;
		springX.setCurrentValue(x, true);
		springY.setCurrentValue(y, true);
		setTranslationX(x);
		setTranslationY(y);
	}

	/** Lifts the item under the finger before it is dragged. */
	public void startAnchorAnimation() {
		bringToFront();
		animate().scaleX(1.1f).scaleY(1.1f).alpha(0.8f).setDuration(150).start();
	}

	/** Sets the item down again after a drag. */
	void endAnchorAnimation() {
		animate().scaleX(1f).scaleY(1f).alpha(1f).setDuration(150).start();
	}

	public void pickImage() {
		((EditInfoActivity) getContext()).openAlbum(status);
	}

	public void useCamara() {
		((EditInfoActivity) getContext()).openCamera(status);
	}

	/**
	 * Shows the media: an image from mediaPath, a video from thumbPath or, without one, from a
	 * thumbnail taken from the video and kept as thumbPath.
	 */
	void fillImage(String mediaPath, String mediaUrl, String thumbPath, String thumbUrl, boolean isVideo) {
		this.mediaPath = mediaPath;
		this.mediaUrl = mediaUrl;
		this.thumbPath = thumbPath;
		this.thumbUrl = thumbUrl;
		this.isVideo = isVideo;
		Bitmap bitmap;
		if (!isVideo) {
			bitmap = ImageUtils.decodeFileWithinBounds(mediaPath, IMAGE_SIZE, IMAGE_SIZE);
		} else if (!TextUtils.isEmpty(thumbPath)) {
			bitmap = ImageUtils.decodeFileWithinBounds(thumbPath, IMAGE_SIZE, IMAGE_SIZE);
		} else {
			bitmap = ThumbnailUtils.createVideoThumbnail(mediaPath, MediaStore.Images.Thumbnails.MINI_KIND);
			if (bitmap != null) {
				this.thumbPath = saveThumb(bitmap);
			}
		}
		imageView.setImageBitmap(bitmap);
		view_add1.setVisibility(View.GONE);
		view_add2.setVisibility(View.GONE);
		rl_play.setVisibility(isVideo ? View.VISIBLE : View.GONE);
	}

	/** Empties the slot. */
	void clear() {
		mediaPath = null;
		thumbPath = null;
		mediaUrl = null;
		thumbUrl = null;
		isVideo = false;
		imageView.setImageBitmap(null);
		view_add1.setVisibility(View.VISIBLE);
		view_add2.setVisibility(View.VISIBLE);
		rl_play.setVisibility(View.GONE);
	}

	private static String saveThumb(Bitmap bitmap) {
		File file = FileUtil.getCacheFile("media", String.valueOf(System.currentTimeMillis()), "jpg", false);
		try {
			FileOutputStream out = new FileOutputStream(file);
			try {
				bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			} finally {
				out.close();
			}
			return file.getAbsolutePath();
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

}

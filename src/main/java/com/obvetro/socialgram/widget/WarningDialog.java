/*
 * Builds and shows a styled warning dialog in one of two layouts. One is a text warning with
 * optional OK and Cancel buttons and a close icon, sized as a fraction of the screen width. The
 * other is an image card whose picture is loaded from a source string and sized from the screen
 * width. The constructors do all of the view setup, so a caller only sets callbacks and calls
 * show(). The callback fields are package-private because the listener classes in this package
 * read them at click or dismiss time, so a callback takes effect as long as it is set before the
 * user acts.
 */
package com.obvetro.socialgram.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.imageloader.cache.DiskCache;
import com.obvetro.socialgram.R;
import com.obvetro.socialgram.utils.AppUtil;
import com.obvetro.socialgram.utils.ColorUtils;
import com.obvetro.socialgram.utils.DisplayUtils;
import com.obvetro.socialgram.utils.ImageDownloader;
import com.obvetro.socialgram.utils.ImageUtils;
import com.obvetro.socialgram.utils.VersionCompat;

/**
 * 统一通用处理warning dialog
 */
public class WarningDialog
{
    /**
     * The Android dialog behind this wrapper; every constructor assigns it, and show and dismiss
     * delegate to it.
     */
    Dialog dialog = null;
    /**
     * Each callback stays null until it is set, and each listener that reads one checks for null
     * first, so any of them may be left unset.
     */
    OkCallback okCallback = null;
    ViewCallback viewCallback = null;
    CancelCallback cancelCallback = null;
    DismissCallback dismissCallback = null;

    public interface OkCallback
    {
        public void onClickOkBtn();
    }
    public void setOkCallback(OkCallback callback){
    	okCallback = callback;
    }
    
    public interface ViewCallback
    {
        public void onViewClick(View view);
    }
    /**
     * This setter and the ViewCallback overload of setOkCallback write the same field, so
     * whichever call runs last wins. Because setOkCallback is overloaded on two interface types, a
     * bare null argument does not compile without a cast.
     */
    public void setViewCallback(ViewCallback callback){
    	viewCallback = callback;
    }
    /**
     * A view callback handed in as the OK action runs when OK is tapped.
     */
    public void setOkCallback(ViewCallback callback){
    	viewCallback = callback;
    }
    
    public interface CancelCallback
    {
        public void onCancel();
    }
    /**
     * In the text layout, cancelCallback runs from the Cancel button but not from back, an outside
     * tap or the close icon; those paths only dismiss.
     */
    public void setCancelCallback(CancelCallback callback){
    	cancelCallback = callback;
    }
    
    public interface DismissCallback
    {
        public void onDismiss();
    }
    public void setDismissCallback(DismissCallback callback){
    	dismissCallback = callback;
    }
    
    public WarningDialog(Context context, String title, String msg, String ok, String cancel){
    	// Defaults are both buttons shown, a centered message, width 260 (which takes the narrower
    	// screen fraction below), the probe-line color, and closing by back and by outside tap.
    	this(context, title, msg, ok, cancel, true, true, true, 260, ColorUtils.getProbeLineColor(), true, true);
    	// FLAG_TRANSLUCENT_STATUS exists from API 19 on. It is added only in this convenience
    	// constructor, after the full constructor has built the window, so callers of the
    	// 12-argument form do not get it.
    	if (android.os.Build.VERSION.SDK_INT >= 19){
			dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
    }

    /**
     * Builds the text layout. message must be non-null because its newlines are replaced before
     * parsing, width matters only as to whether it equals 300, and color tints the close circle
     * and both buttons.
     */
    public WarningDialog(Context context, String title, String message, String ok, String cancel, boolean showOk, boolean showCancel, boolean centerMessage, int width, int color, boolean cancelOutSide, boolean cancellable)
    {
        dialog = new Dialog(context, R.style.MyDialog);
        dialog.setCanceledOnTouchOutside(cancelOutSide);
        dialog.setCancelable(cancellable);
        // Every dismissal of this dialog, whatever its cause, is forwarded to dismissCallback
        // through this listener.
        dialog.setOnDismissListener(new WarningDismissListener(this));

        Window window = dialog.getWindow();
        window.setContentView(R.layout.dialog_warning);
        window.setWindowAnimations(R.style.DialogWindowAnim);

        // Lets the dialog appear over the lock screen.
        window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        
        TextView tvTitle = (TextView) window.findViewById(R.id.tv_title);
        tvTitle.setText(title);

        // Read once; it picks the smaller text sizes, widths, margins and close-icon size used
        // throughout the rest of this constructor.
        boolean isHighDPI = DisplayUtils.isHighDpi();

        // close icon
        RelativeLayout rlClose = (RelativeLayout) window.findViewById(R.id.rl_close);
        // The close icon sits on a filled circle in the theme color at reduced opacity.
        GradientDrawable d = new GradientDrawable();
        d.setShape(GradientDrawable.OVAL);
        int circleColor = color;
        d.setColor(circleColor);
        d.setAlpha(179); // 0.7 * 255
        VersionCompat.setViewBackground(rlClose, d);
        
        Drawable img = ImageUtils.createImageStateDrawable(
              	Color.WHITE, ColorUtils.withAlpha(circleColor, 0.7f),
              	R.drawable.warning_close, 
              	R.drawable.warning_close, 
              	android.R.attr.state_pressed);
        ((ImageView)window.findViewById(R.id.iv_close)).setImageDrawable(img);
        
        RelativeLayout rlCloseClick = (RelativeLayout) window.findViewById(R.id.rl_close_click);
        // Tapping the close area only dismisses the dialog.
        rlCloseClick.setOnClickListener(new WarningCloseListener(this));
        // When neither back nor an outside tap may close the dialog, the close area is hidden as
        // well, so only the buttons remain. If both buttons are also hidden, the user cannot close
        // it and the caller must call dismiss().
        if (cancelOutSide == false && cancellable == false)
        	rlCloseClick.setVisibility(View.GONE);

        TextView tvMessage = (TextView) window.findViewById(R.id.tv_message);
        // Newlines become <br> because HTML parsing treats a raw newline as plain whitespace. A
        // null message throws a NullPointerException here.
        tvMessage.setText(VersionCompat.fromHtml(message.replace("\n", "<br>")));
        if (centerMessage)
        	tvMessage.setGravity(Gravity.CENTER);
        else
        	tvMessage.setGravity(VersionCompat.getStartGravity());
        
        RelativeLayout rlOk = (RelativeLayout) window.findViewById(R.id.rl_ok);
        Button btnOk = (Button) window.findViewById(R.id.btn_ok);
        btnOk.setText(ok);
        // OK dismisses first, then runs okCallback and then viewCallback.
        btnOk.setOnClickListener(new WarningOkListener(this));
        // All eight radii are the same value, so every corner gets the same 5 dp rounding.
        int cornorRadius = DisplayUtils.dpToPx(5f);
        int strokeColor = ColorUtils.withAlpha(color, 0.5f);
        VersionCompat.setViewBackground(btnOk, ImageUtils.createRoundRectStateDrawable(
        		color,
        		strokeColor,
        		new float[]{cornorRadius,cornorRadius,cornorRadius,cornorRadius,
        		cornorRadius,cornorRadius,cornorRadius,cornorRadius},
        		android.R.attr.state_pressed));
        // Visibility is set on the wrapper rl_ok rather than on the button, so the margins given
        // to the wrapper below also drop out of the layout when it is hidden.
        if (showOk)
        	rlOk.setVisibility(View.VISIBLE);
        else
        	rlOk.setVisibility(View.GONE);
        
        RelativeLayout rlCancel = (RelativeLayout) window.findViewById(R.id.rl_cancel);
        Button btnCancel = (Button) window.findViewById(R.id.btn_cancel);
        btnCancel.setText(cancel);
        // Cancel dismisses first, then runs cancelCallback if it is set.
        btnCancel.setOnClickListener(new WarningCancelListener(this));
        StateListDrawable drawable = ImageUtils.createRoundRectStateDrawable(
        		color,
        		strokeColor,
        		new float[]{cornorRadius,cornorRadius,cornorRadius,cornorRadius,
        		cornorRadius,cornorRadius,cornorRadius,cornorRadius},
        		android.R.attr.state_pressed);
        // The Cancel background is built from the same colors and shape as OK; this alpha is the
        // only difference between the two backgrounds.
        drawable.setAlpha(179); // 0.7 * 255
        VersionCompat.setViewBackground(btnCancel, drawable);
        if (showCancel)
        	rlCancel.setVisibility(View.VISIBLE);
        else
        	rlCancel.setVisibility(View.GONE);
        
        // setTextSize(float) takes sp. High DPI gets the smaller set, for example 14 instead of 17
        // for the title.
        if (isHighDPI){
        	tvTitle.setTextSize(14);
        	tvMessage.setTextSize(13);
        	btnOk.setTextSize(14);
        	btnCancel.setTextSize(14);
        }else{
        	tvTitle.setTextSize(17);
        	tvMessage.setTextSize(15);
        	btnOk.setTextSize(16);
        	btnCancel.setTextSize(16);
        }
        
        /**
         * dialog size and margins
         */
        LinearLayout ll = (LinearLayout) window.findViewById(R.id.ll_parent);
        // A white card with 10 dp rounded corners sits behind all of the content.
        GradientDrawable shape = ImageUtils.createRoundRectDrawable(Color.WHITE, (float) DisplayUtils.dpToPx(10f));
        VersionCompat.setViewBackground(ll,shape);
        // The cast requires ll_parent to sit directly inside a FrameLayout in dialog_warning. The
        // width is then edited on the existing params object before the first layout pass.
        FrameLayout.LayoutParams frameParams = (FrameLayout.LayoutParams) ll.getLayoutParams();
        int screenWidth = DisplayUtils.getScreenWidth();
        // Only width == 300 picks the wider fraction; any other value, including the default 260,
        // gets the narrower one. For example, a 1080 px screen without high DPI gives (int)(1080 *
        // 0.81) = 874 px for width 260 and 918 px for width 300.
        if (isHighDPI){
        	if (width==300){
        		frameParams.width = (int)(screenWidth * 0.75);
        	}else{
        		frameParams.width = (int)(screenWidth * 0.71);
        	}
        }else{
        	if (width==300){
        		frameParams.width = (int)(screenWidth * 0.85);
        	}else{
        		frameParams.width = (int)(screenWidth * 0.81);
        	}
        }
        
        // The close circle is 18 dp with 13 dp offsets on high DPI and 23 dp with 10 dp offsets
        // otherwise. The padding shrinks the icon inside the circle.
        if (isHighDPI){
        	RelativeLayout.LayoutParams rllp1 = (RelativeLayout.LayoutParams) rlClose.getLayoutParams();
        	rllp1.height = DisplayUtils.dpToPx(18f);
        	rllp1.width = DisplayUtils.dpToPx(18f);
        	rllp1.topMargin = DisplayUtils.dpToPx(13f);
        	rllp1.rightMargin = DisplayUtils.dpToPx(13f);
        	rlClose.setLayoutParams(rllp1);
        	// padding
        	int padding = DisplayUtils.dpToPx(6f);
        	rlClose.setPadding(padding,padding,padding,padding);
        }else{
        	RelativeLayout.LayoutParams rllp1 = (RelativeLayout.LayoutParams) rlClose.getLayoutParams();
        	rllp1.height = DisplayUtils.dpToPx(23f);
        	rllp1.width = DisplayUtils.dpToPx(23f);
        	rllp1.topMargin = DisplayUtils.dpToPx(10f);
        	rllp1.rightMargin = DisplayUtils.dpToPx(10f);
        	rlClose.setLayoutParams(rllp1);
        	// padding
        	int padding = DisplayUtils.dpToPx(8f);
        	rlClose.setPadding(padding,padding,padding,padding);
        }
        
        // Spacing follows the same high-DPI split: 10 or 15 dp below ll_notTitle, and 18 or 15 dp
        // on each side of the message.
        LinearLayout.LayoutParams llp0 = (LinearLayout.LayoutParams) window.findViewById(R.id.ll_notTitle).getLayoutParams();
        if (isHighDPI){
        	llp0.bottomMargin = DisplayUtils.dpToPx(10f);
        }else{
        	llp0.bottomMargin = DisplayUtils.dpToPx(15f);
        }
        window.findViewById(R.id.ll_notTitle).setLayoutParams(llp0);
        
        LinearLayout.LayoutParams llp1 = (LinearLayout.LayoutParams) tvMessage.getLayoutParams();
        if (isHighDPI){
        	int paddingLeft = DisplayUtils.dpToPx(18f);
        	llp1.setMargins(paddingLeft, 0, paddingLeft, 0);
        }else{
        	int paddingLeft = DisplayUtils.dpToPx(15f);
        	llp1.setMargins(paddingLeft, 0, paddingLeft, 0);
        }
        tvMessage.setLayoutParams(llp1);
        
        // This global layout listener can only run once the dialog is shown and the message is
        // laid out, which is after this constructor returns. By then the button margins set below
        // are already in place.
        ViewTreeObserver vto = tvMessage.getViewTreeObserver();  
        vto.addOnGlobalLayoutListener(new ButtonsMarginListener(this));
        
        // btn margin
        if (isHighDPI){
        	int okMarginLeft;
        	int okMarginRight;
        	// With Cancel shown, the OK wrapper gets asymmetric margins (8 and 23 dp) that mirror
        	// Cancel's 23 and 8 dp below. Shown alone, it gets 53 dp on both sides.
        	if (showCancel){
        		okMarginLeft = DisplayUtils.dpToPx(8f);
        		okMarginRight = DisplayUtils.dpToPx(23f);
        	}else{
        		okMarginLeft = DisplayUtils.dpToPx(53f);
        		okMarginRight = DisplayUtils.dpToPx(53f);
        	}
        	LinearLayout.LayoutParams llp4 = (LinearLayout.LayoutParams) rlOk.getLayoutParams();
        	llp4.setMargins(okMarginLeft, 0, okMarginRight, 0);
        	rlOk.setLayoutParams(llp4);
        }else{
        	int okMarginLeft;
        	int okMarginRight;
        	// The same rule at the smaller scale: 6 and 20 dp beside Cancel, or 50 dp on each side
        	// when OK is alone.
        	if (showCancel){
        		okMarginLeft = DisplayUtils.dpToPx(6f);
        		okMarginRight = DisplayUtils.dpToPx(20f);
        	}else{
        		okMarginLeft = DisplayUtils.dpToPx(50f);
        		okMarginRight = DisplayUtils.dpToPx(50f);
        	}
        	LinearLayout.LayoutParams llp4 = (LinearLayout.LayoutParams) rlOk.getLayoutParams();
        	llp4.setMargins(okMarginLeft, 0, okMarginRight, 0);
        	rlOk.setLayoutParams(llp4);
        }
        if (isHighDPI){
        	int cancelMarginLeft;
        	int cancelMarginRight;
        	// Cancel's margins depend on whether OK is shown, mirroring the OK rules above.
        	if (showOk){
        		cancelMarginLeft = DisplayUtils.dpToPx(23f);
        		cancelMarginRight = DisplayUtils.dpToPx(8f);
        	}else{
        		cancelMarginLeft = DisplayUtils.dpToPx(53f);
        		cancelMarginRight = DisplayUtils.dpToPx(53f);
        	}
        	LinearLayout.LayoutParams llp5 = (LinearLayout.LayoutParams) rlCancel.getLayoutParams();
        	llp5.setMargins(cancelMarginLeft, 0, cancelMarginRight, 0);
        	rlCancel.setLayoutParams(llp5);
        }else{
        	int cancelMarginLeft;
        	int cancelMarginRight;
        	if (showOk){
        		cancelMarginLeft = DisplayUtils.dpToPx(20f);
        		cancelMarginRight = DisplayUtils.dpToPx(6f);
        	}else{
        		cancelMarginLeft = DisplayUtils.dpToPx(50f);
        		cancelMarginRight = DisplayUtils.dpToPx(50f);
        	}
        	LinearLayout.LayoutParams llp5 = (LinearLayout.LayoutParams) rlCancel.getLayoutParams();
        	llp5.setMargins(cancelMarginLeft, 0, cancelMarginRight, 0);
        	rlCancel.setLayoutParams(llp5);
        }
    }

    /**
     * Builds the image-card layout, which can always be closed by back or an outside tap. message
     * must be non-null. An empty or null img leaves the white placeholder in place, and an empty
     * or null ok or cancel hides that button.
     */
    public WarningDialog(Activity activity,
    		String message,
    		String img, String title, String ok, String cancel)
    {
        dialog = new Dialog(activity, R.style.MyDialog);
        Window window = dialog.getWindow();
        window.setContentView(R.layout.dialog_warningimg);
        window.setWindowAnimations(R.style.DialogWindowAnim); // 添加动画
        
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        // This is the same attributes object that setAttributes writes back below together with
        // the window width.
        layoutParams.dimAmount = 0.75f; // 周围透明度
        // This layout registers its own dismiss listener instead of WarningDismissListener, so
        // dismissCallback is not forwarded the way it is in the text layout.
        dialog.setOnDismissListener(new DismissIgnorer(this));
        dialog.setCanceledOnTouchOutside(true); // 是否可取消
        dialog.setCancelable(true);

        // dialog bg
        LinearLayout ll = (LinearLayout) window.findViewById(R.id.ll_parent);
        GradientDrawable shape = ImageUtils.createRoundRectDrawable(Color.WHITE, (float) DisplayUtils.dpToPx(10f));
        VersionCompat.setViewBackground(ll,shape);
        
        // close icon
        RelativeLayout rlClose = (RelativeLayout) window.findViewById(R.id.rl_close);
        GradientDrawable d = new GradientDrawable();
        d.setShape(GradientDrawable.OVAL);
        // Unlike the text layout, this close circle is drawn fully opaque, and no padding is set
        // on it below.
        int circleColor = (ColorUtils.getProbeLineColor());
        d.setColor(circleColor);
        VersionCompat.setViewBackground(rlClose,d);
        
        Drawable imBg = ImageUtils.createImageStateDrawable(
              	Color.WHITE, circleColor,
              	R.drawable.warning_close, 
              	R.drawable.warning_close, 
              	android.R.attr.state_pressed);
        ((ImageView)window.findViewById(R.id.iv_close)).setImageDrawable(imBg);
        
        RelativeLayout rlCloseClick = (RelativeLayout) window.findViewById(R.id.rl_close_click);
        rlCloseClick.setOnClickListener(new CloseClickListener(this));
        
        boolean isHighDPI = DisplayUtils.isHighDpi((Context) activity);
        if (isHighDPI){
        	RelativeLayout.LayoutParams rl0 = (RelativeLayout.LayoutParams) rlClose.getLayoutParams();
        	rl0.height = DisplayUtils.dpToPx(activity, 18f);
        	rl0.width = DisplayUtils.dpToPx(activity, 18f);
        	rl0.topMargin = DisplayUtils.dpToPx(activity, 13f);
        	rl0.rightMargin = DisplayUtils.dpToPx(activity, 13f);
        	rlClose.setLayoutParams(rl0);
        }else{
        	RelativeLayout.LayoutParams rl0 = (RelativeLayout.LayoutParams) rlClose.getLayoutParams();
        	rl0.height = DisplayUtils.dpToPx(activity, 23f);
        	rl0.width = DisplayUtils.dpToPx(activity, 23f);
        	rl0.topMargin = DisplayUtils.dpToPx(activity, 10f);
        	rl0.rightMargin = DisplayUtils.dpToPx(activity, 10f);
        	rlClose.setLayoutParams(rl0);
        }
        
        // add photo
        int photoWidth = DisplayUtils.getScreenWidth(activity) - DisplayUtils.dpToPx(activity, 80f);
        // The photo is the screen width minus 80 dp, at a 3:2 aspect ratio. For example, on a 1080
        // px screen where dpToPx(80) is 240 px, it is 840 px wide and (int)(840 / 3f * 2) = 560 px
        // tall.
        int photoHeight = (int) (photoWidth / (float)3 * 2);
        ImageView iv = (ImageView) window.findViewById(R.id.iv_add);
        RelativeLayout.LayoutParams rl3 = (RelativeLayout.LayoutParams) iv.getLayoutParams();
        rl3.width = photoWidth;
        rl3.height = photoHeight;
        iv.setLayoutParams(rl3);
        
        RelativeLayout rl = (RelativeLayout) window.findViewById(R.id.rl_adContainer);
        RelativeLayout.LayoutParams rl4 = (RelativeLayout.LayoutParams) rl.getLayoutParams();
        rl4.width = photoWidth;
        rl4.height = photoHeight;
        rl.setLayoutParams(rl4);
        
        WindowManager.LayoutParams lp = window.getAttributes();
        // The window and the rl_tupian frame each add 4 dp to the photo size. In the example above
        // with 12 px for 4 dp, that gives 852 px wide, and rl_tupian is 572 px tall.
        lp.width = photoWidth +  DisplayUtils.dpToPx(activity, 4f);
        window.setAttributes(lp);

        RelativeLayout rlTupian = (RelativeLayout) window.findViewById(R.id.rl_tupian);
        LinearLayout.LayoutParams rl5 = (LinearLayout.LayoutParams) rlTupian.getLayoutParams();
        rl5.width = photoWidth + DisplayUtils.dpToPx(activity, 4f);
        rl5.height = photoHeight + DisplayUtils.dpToPx(activity, 4f);
        rlTupian.setLayoutParams(rl5);

        // This rounded white shape is the initial image, and it is reused below as the
        // downloader's loading and failure drawable.
        GradientDrawable shape3 = ImageUtils.createRoundRectDrawable(Color.WHITE, (float) DisplayUtils.dpToPx(6f));
        iv.setImageDrawable(shape3);
        
        TextView tvAdd = (TextView) window.findViewById(R.id.tv_add);
        tvAdd.setText("");
        tvAdd.setVisibility(View.GONE);
        
        ImageView ivDotLine = (ImageView) window.findViewById(R.id.iv_dot_line);
		Bitmap tint = ImageUtils.createTintedResourceBitmap(
				R.drawable.dialog_warning_dot_line,
				Color.WHITE, 1);
		VersionCompat.setViewBackground(ivDotLine, new BitmapDrawable(activity.getResources(), tint));
        
        // message
        TextView tv = (TextView) window.findViewById(R.id.tv_message);
        if (isHighDPI){
	        LinearLayout.LayoutParams llp = (LinearLayout.LayoutParams) tv.getLayoutParams();
	        int deMarginLeft = DisplayUtils.dpToPx(activity, 18f);
	        llp.setMargins(deMarginLeft, DisplayUtils.dpToPx(activity, 10f), deMarginLeft, 0);
	        tv.setLayoutParams(llp);
        }else{
	        LinearLayout.LayoutParams llp = (LinearLayout.LayoutParams) tv.getLayoutParams();
	        int deMarginLeft = DisplayUtils.dpToPx(activity, 15f);
	        llp.setMargins(deMarginLeft, DisplayUtils.dpToPx(activity, 10f), deMarginLeft, 0);
	        tv.setLayoutParams(llp);
        }
        
        // ok cancel
        Button btnOk = (Button) window.findViewById(R.id.btn_ok);
        int cornerRadius = DisplayUtils.dpToPx(5f);
        int strokeColor = ColorUtils.withAlpha(circleColor, 0.5f);
        VersionCompat.setViewBackground(btnOk, ImageUtils.createRoundRectStateDrawable(
        		circleColor,
        		strokeColor,
        		new float[]{cornerRadius,cornerRadius,cornerRadius,cornerRadius,
        		cornerRadius,cornerRadius,cornerRadius,cornerRadius},
        		android.R.attr.state_pressed));
        
        Button btnCancel = (Button) window.findViewById(R.id.btn_cancel);
        StateListDrawable drawable = ImageUtils.createRoundRectStateDrawable(
				        		circleColor,
				        		strokeColor,
				        		new float[]{cornerRadius,cornerRadius,cornerRadius,cornerRadius,
				        		cornerRadius,cornerRadius,cornerRadius,cornerRadius},
				        		android.R.attr.state_pressed);
        drawable.setAlpha(179); // 0.7 * 255
        VersionCompat.setViewBackground(btnCancel,drawable);
        
        // A load is started only for a non-empty img, using a config with caching disabled.
        if (!TextUtils.isEmpty(img)) {
    		DiskCache config = AppUtil.createDiskCache();
	        config.setLoadingDrawable(shape3);
	        config.setFailedDrawable(shape3);
	        config.setCacheEnabled(false);
        	ImageDownloader.getInstance().display(config, iv, img, null);
        }
        
        TextView tvTitle = (TextView) window.findViewById(R.id.tv_title);
        tvTitle.setText(activity.getString(R.string.warning_smile_title));

        // This uses Html.fromHtml directly rather than the VersionCompat wrapper used by the text
        // layout; message must still be non-null.
        tv.setText(Html.fromHtml(message.replace("\n", "<br>")));
        tv.setGravity(Gravity.CENTER);

        btnOk.setText(ok);
        btnOk.setOnClickListener(new OkClickListener2(this));

        // Null and empty strings both count as absent, so passing "" hides that button.
        boolean hasOk = !TextUtils.isEmpty(ok);
        boolean hasCancel = !TextUtils.isEmpty(cancel);

        if (hasOk)
        	btnOk.setVisibility(View.VISIBLE);
        else
        	btnOk.setVisibility(View.GONE);
        
        btnCancel.setText(cancel);
        btnCancel.setOnClickListener(new ActionClickListener(this));

        if (hasCancel)
        	btnCancel.setVisibility(View.VISIBLE);
        else
        	btnCancel.setVisibility(View.GONE);

        LinearLayout ll2 = (LinearLayout) window.findViewById(R.id.ll_buttons);
        View vAdjust = (View) window.findViewById(R.id.view_adjust);
        // With no buttons, the whole button row is removed and view_adjust is shown in its place.
        if (!hasCancel && !hasOk){
        	ll2.setVisibility(View.GONE);
        	vAdjust.setVisibility(View.VISIBLE);
        }else{
        	ll2.setVisibility(View.VISIBLE);
        	vAdjust.setVisibility(View.GONE);
        }
        
        // The margin rules are the same as in the text layout, but here they are applied to the
        // buttons themselves rather than to wrapper layouts.
        if (isHighDPI){
        	int okMarginLeft;
        	int okMarginRight;
        	if (hasCancel){
        		okMarginLeft = DisplayUtils.dpToPx(activity, 8f);
        		okMarginRight = DisplayUtils.dpToPx(activity, 23f);
        	}else{
        		okMarginLeft = DisplayUtils.dpToPx(activity, 53f);
        		okMarginRight = DisplayUtils.dpToPx(activity, 53f);
        	}
        	LinearLayout.LayoutParams llp4 = (LinearLayout.LayoutParams) btnOk.getLayoutParams();
        	llp4.setMargins(okMarginLeft, 0, okMarginRight, 0);
        	btnOk.setLayoutParams(llp4);
        }else{
        	int okMarginLeft;
        	int okMarginRight;
        	if (hasCancel){
        		okMarginLeft = DisplayUtils.dpToPx(activity, 6f);
        		okMarginRight = DisplayUtils.dpToPx(activity, 20f);
        	}else{
        		okMarginLeft = DisplayUtils.dpToPx(activity, 50f);
        		okMarginRight = DisplayUtils.dpToPx(activity, 50f);
        	}
        	LinearLayout.LayoutParams llp4 = (LinearLayout.LayoutParams) btnOk.getLayoutParams();
        	llp4.setMargins(okMarginLeft, 0, okMarginRight, 0);
        	btnOk.setLayoutParams(llp4);
        }
        if (isHighDPI){
        	int cancelMarginLeft;
        	int cancelMarginRight;
        	if (hasOk){
        		cancelMarginLeft = DisplayUtils.dpToPx(activity, 23f);
        		cancelMarginRight = DisplayUtils.dpToPx(activity, 8f);
        	}else{
        		cancelMarginLeft = DisplayUtils.dpToPx(activity, 53f);
        		cancelMarginRight = DisplayUtils.dpToPx(activity, 53f);
        	}
        	LinearLayout.LayoutParams llp5 = (LinearLayout.LayoutParams) btnCancel.getLayoutParams();
        	llp5.setMargins(cancelMarginLeft, 0, cancelMarginRight, 0);
        	btnCancel.setLayoutParams(llp5);
        }else{
        	int cancelMarginLeft;
        	int cancelMarginRight;
        	if (hasOk){
        		cancelMarginLeft = DisplayUtils.dpToPx(activity, 20f);
        		cancelMarginRight = DisplayUtils.dpToPx(activity, 6f);
        	}else{
        		cancelMarginLeft = DisplayUtils.dpToPx(activity, 50f);
        		cancelMarginRight = DisplayUtils.dpToPx(activity, 50f);
        	}
        	LinearLayout.LayoutParams llp5 = (LinearLayout.LayoutParams) btnCancel.getLayoutParams();
        	llp5.setMargins(cancelMarginLeft, 0, cancelMarginRight, 0);
        	btnCancel.setLayoutParams(llp5);
        }

        // Sizes are in sp and one step smaller than in the text layout: buttons are 12 instead of
        // 14 on high DPI, and 15 instead of 16 otherwise.
        if (isHighDPI){
        	tvAdd.setTextSize(12);
        	tvTitle.setTextSize(13);
        	tv.setTextSize(12);
        	btnOk.setTextSize(12);
        	btnCancel.setTextSize(12);
        }else{
        	tvAdd.setTextSize(15);
        	tvTitle.setTextSize(16);
        	tv.setTextSize(15);
        	btnOk.setTextSize(15);
        	btnCancel.setTextSize(15);
        }
    }

    public void show()
    {
    	// Any exception from Dialog.show, such as a BadTokenException when the owning activity is
    	// finishing, is printed and swallowed, so the caller gets no sign that nothing appeared.
    	try{
    		if (dialog != null)
	            dialog.show();
    	}catch(Exception e){
    		e.printStackTrace();
    	}
    }

    public void dismiss()
    {
    	// Dismissing the Android dialog fires its dismiss listener, so in the text layout this
    	// call also reaches dismissCallback. The button listeners call this before running their
    	// own callbacks.
    	if (dialog != null)
    		dialog.dismiss();
    }

}

/*
 * Static helpers for Android bitmaps and drawables, with no fields and no shared mutable state.
 * Decoders first run a bounds-only pass to read the image size, then pick an inSampleSize from the
 * screen size given by DisplayUtils or from a requested box, and decode again. Drawable builders
 * wrap GradientDrawable shapes in StateListDrawable or ColorStateList selectors, and can tint or
 * shadow resource icons loaded through MyApplication.getAppContext(). Cropping, circle masking,
 * blurred screenshots, EXIF orientation and rotation round this out. Several methods recycle the
 * bitmap they are given, so callers must stop using an argument once it has been passed in.
 */
package com.obvetro.socialgram.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.obvetro.socialgram.ui.MyApplication;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;

public class ImageUtils {


    /**
     * 根据地址返回bitmap
     */
    public static Bitmap decodeScaledFile(String path, float factor) {
        Bitmap bm = null;
        // An empty or null path returns null before the decoder is touched.
        if (TextUtils.isEmpty(path)) {
            return null;
        }

        BitmapFactory.Options opts = new BitmapFactory.Options();
        // With inJustDecodeBounds set, decodeFile only fills outWidth and outHeight and returns no
        // pixels, so nothing is allocated on this pass.
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opts);

        int windowWidth = DisplayUtils.getScreenWidth();
        int windowHeight = DisplayUtils.getScreenHeight();

        // The target box is the screen divided by factor. For example, with a 1080x1920 screen and
        // factor 2 the box is 540x960. A 4000x3000 file then gives ceil(4000/540)=8 and
        // ceil(3000/960)=4.
        int ratioWidth = (int) Math.ceil(opts.outWidth / (windowWidth * 1.0f / factor));
        int ratioHeight = (int) Math.ceil(opts.outHeight / (windowHeight * 1.0f / factor));

        // Taking the larger ratio makes both dimensions fit the box. In the example 8 wins, so a
        // larger factor means a smaller decoded bitmap.
        if (ratioWidth > ratioHeight) {
            opts.inSampleSize = ratioWidth;
        } else {
            opts.inSampleSize = ratioHeight;
        }

        opts.inJustDecodeBounds = false;

        // The decoder may round inSampleSize down to a power of two, so the result can be larger
        // than the box. For example, a ratio of 3 decodes at half size.
        bm = BitmapFactory.decodeFile(path, opts);
        return bm;
    }

    /**
     * Decodes a file so its pixel count stays within both the desired box and the screen area. It
     * then corrects by matrix scaling when the decoder used a smaller sample size than the one
     * requested. Returns null for an empty path or an unreadable size.
     */
    public static Bitmap decodeFileWithinBounds(String path, int desireWidth, int desireHeight) {
        Bitmap bitmap = null;
        if (TextUtils.isEmpty(path)) {
            return bitmap;
        }
        int windowWidth = DisplayUtils.getScreenWidth();
        int windowHeight = DisplayUtils.getScreenHeight();
        int scaleFactor = 1;
        int width = 0, height = 0;
        // The size comes back through the "W+H" string helpers. A file the decoder cannot read
        // reports -1 for both values, which the next check turns into a null result.
        String strs = getImageSizeString(path);
        width = parseImageWidth(strs);
        height = parseImageHeight(strs);

        if (width <= 0 || height <= 0)
            return bitmap;

        // Images already inside the desired box keep scaleFactor 1 and are decoded at full size.
        if (width > desireWidth || height > desireHeight) {
            // Takes the smaller of the rounded per-axis ratios and clamps it to at least 1. The
            // area loop below then raises it as far as needed.
            scaleFactor = Math.min(Math.round((float) height / desireHeight), Math.round((float) width / desireWidth));
            if (scaleFactor < 1) {
                scaleFactor = 1;
            }
            // The bound is the smaller of the screen area and the desired area. For example, a
            // 4000x3000 image with a 1000x1000 box on a 1080x1920 screen starts at min(3,4)=3.
            // Then 12,000,000/9 ≈ 1.33M is above 1,000,000, so the factor grows to 4, and
            // 12,000,000/16=750,000 stops the loop.
            float areaScale = height * width;
            float maxScale = Math.min(windowWidth * windowHeight, desireWidth * desireHeight);
            while (areaScale / (scaleFactor * scaleFactor) > maxScale) {
                ++scaleFactor;
            }
        }
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opts);
        // Only inSampleSize matters for the second decode; the bounds pass just above re-reads the
        // header and its result is not used.
        opts.inSampleSize = scaleFactor;
        opts.inJustDecodeBounds = false;
        bitmap = BitmapFactory.decodeFile(path, opts);
        if (bitmap != null) {
            // This estimates the sample size the decoder really applied from the original and
            // decoded widths. If a requested 3 was rounded to 2, a 4000-wide image decodes to 2000
            // and gives an estimate of 2. The bitmap is then scaled by 2/3 to about 1333 wide,
            // close to what 3 would give.
            int estimateScaleFactor = (int) ((float) width / bitmap.getWidth());
            if (estimateScaleFactor < scaleFactor) {
                Matrix mx = new Matrix();
                float calibrand = (float) estimateScaleFactor / scaleFactor;
                mx.postScale(calibrand, calibrand);
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), mx, true);
            }
        }
        return bitmap;
    }

    /**
     * 取得图片的大小
     */
    public static String getImageSizeString(String path) {
        String strReturn = "";
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opts);
        // Packs the bounds as "width+height", for example "4000+3000". A failed decode leaves both
        // at -1 and yields "-1+-1", which the parse helpers still read as integers.
        strReturn = String.valueOf(opts.outWidth) + "+" + String.valueOf(opts.outHeight);
        return strReturn;
    }

    /**
     * String.split takes a regex, so the plus sign must be escaped. The input is expected in the
     * format built by getImageSizeString. A string with no '+' leaves a single element, which this
     * method parses as the whole number.
     */
    public static int parseImageWidth(String parseString) {
        String[] splits = parseString.split("\\+");
        return Integer.parseInt(splits[0]);
    }

    /**
     * Reads the second field. A string without a '+' has no index 1 and throws
     * ArrayIndexOutOfBoundsException.
     */
    public static int parseImageHeight(String parseString) {
        String[] splits = parseString.split("\\+");
        return Integer.parseInt(splits[1]);
    }


    /**
     * 角圆的drawable
     */
    public static GradientDrawable createRoundedColorDrawable(int color, float[] roundArr) {
        GradientDrawable normalBg = new GradientDrawable();
        normalBg.setColor(color);

        // A null array leaves square corners. Otherwise GradientDrawable expects eight values, an
        // x and y radius for each corner, starting at top-left and going clockwise.
        if (roundArr != null) {
            normalBg.setCornerRadii(roundArr);
        }

        return normalBg;
    }

    /**
     * A single radius applies to all four corners, over a solid fill.
     */
    public static GradientDrawable createRoundRectDrawable(int color, float radius) {
        GradientDrawable normalBg = new GradientDrawable();
        normalBg.setColor(color);
        normalBg.setCornerRadius(radius);
        return normalBg;
    }

    /**
     * roundArr goes to setCornerRadii without a null or length check, unlike
     * createRoundedColorDrawable.
     */
    public static GradientDrawable createStrokedRoundDrawable(int fillColor, int strokeColor, int strokeWidth, float[] roundArr) {
        GradientDrawable strokeAndSolidDrawable = new GradientDrawable();
        strokeAndSolidDrawable.setColor(fillColor);
        strokeAndSolidDrawable.setStroke(strokeWidth, strokeColor);
        strokeAndSolidDrawable.setCornerRadii(roundArr);
        return strokeAndSolidDrawable;
    }

    /**
     * 创建一个圆角有边线的 GradientDrawable
     */
    public static GradientDrawable createStrokedRectDrawable(int strokeColor, int radius, int borderWidth) {
        GradientDrawable normalBg = new GradientDrawable();
        normalBg.setStroke(borderWidth, strokeColor);
        // 16777215 has zero in its alpha byte, so the fill is fully transparent and only the
        // stroke outline is visible.
        normalBg.setColor(16777215);
        normalBg.setCornerRadius(radius);
        return normalBg;
    }

    /**
     * Builds a transparent rounded outline whose stroke color switches to pressedColor while the
     * view is in stateTag.
     */
    public static StateListDrawable createStrokedRoundStateDrawable(int normalColor, int pressedColor, int roundCornerSize, int borderSize, int stateTag) {
        GradientDrawable normalBg = new GradientDrawable();
        normalBg.setStroke(borderSize, normalColor);
        normalBg.setColor(16777215);
        normalBg.setCornerRadius(roundCornerSize);

        GradientDrawable pressedBg = new GradientDrawable();
        pressedBg.setStroke(borderSize, pressedColor);
        pressedBg.setColor(16777215);
        pressedBg.setCornerRadius(roundCornerSize);

        StateListDrawable sld = new StateListDrawable();
        // StateListDrawable uses the first entry whose states match, and the empty state set
        // matches everything. The stateTag entry must therefore be added before the default, or it
        // would never be chosen.
        sld.addState(new int[]{stateTag}, pressedBg);
        sld.addState(new int[]{}, normalBg);
        return sld;
    }

    /**
     * With no stroke, the oval fills the bounds in a single color; non-square bounds give an
     * ellipse.
     */
    public static GradientDrawable createCircleDrawable(int color) {
        GradientDrawable normalBg = new GradientDrawable();
        normalBg.setColor(color);
        normalBg.setShape(GradientDrawable.OVAL);
        return normalBg;
    }

    /**
     * Draws a ring: a transparent fill with a colored stroke of strokeWidth pixels.
     */
    public static GradientDrawable createCircleStrokeDrawable(int color, int strokeWidth) {
        GradientDrawable roundDrawable = new GradientDrawable();
        roundDrawable.setColor(16777215);
        roundDrawable.setShape(GradientDrawable.OVAL);
        roundDrawable.setStroke(strokeWidth, color);
        return roundDrawable;
    }

    /**
     * Same oval as createCircleStrokeDrawable, but with a separate fill color under the stroke.
     */
    public static GradientDrawable createCircleFillStrokeDrawable(int fillColor, int strokeColor, int strokeWidth) {
        GradientDrawable roundDrawable = new GradientDrawable();
        roundDrawable.setColor(fillColor);
        roundDrawable.setShape(GradientDrawable.OVAL);
        roundDrawable.setStroke(strokeWidth, strokeColor);
        return roundDrawable;
    }


    /**
     * 圆的状态选择器
     */
    public static StateListDrawable createCircleStateDrawable(int normalColor, int presedColor, int stateTag) {
        StateListDrawable sld = new StateListDrawable();
        GradientDrawable normalBg = new GradientDrawable();
        normalBg.setShape(GradientDrawable.OVAL);
        normalBg.setColor(normalColor);

        GradientDrawable pressedBg = new GradientDrawable();
        pressedBg.setShape(GradientDrawable.OVAL);
        pressedBg.setColor(presedColor);
        // Pressed is added first for the same first-match reason as in the stroked selectors
        // above.
        sld.addState(new int[]{stateTag}, pressedBg);
        sld.addState(new int[]{}, normalBg);
        return sld;
    }

    /**
     * Both states are transparent rings; only the stroke color changes with stateTag.
     */
    public static StateListDrawable createCircleStrokeStateDrawable(int normalColor, int presedColor, int strokeWidth, int stateTag) {
        StateListDrawable sld = new StateListDrawable();
        GradientDrawable normalBg = new GradientDrawable();
        normalBg.setShape(GradientDrawable.OVAL);
        normalBg.setColor(16777215);
        normalBg.setStroke(strokeWidth, normalColor);

        GradientDrawable pressedBg = new GradientDrawable();
        pressedBg.setShape(GradientDrawable.OVAL);
        pressedBg.setColor(16777215);
        pressedBg.setStroke(strokeWidth, presedColor);
        sld.addState(new int[]{stateTag}, pressedBg);
        sld.addState(new int[]{}, normalBg);
        return sld;
    }


    /**
     * 矩形的状态选择器
     */
    public static StateListDrawable createRectStateDrawable(int normalColor, int presedColor, int stateTag) {


        // Two plain rectangles differing only in fill color, pressed entry first so stateTag takes
        // priority over the catch-all.
        StateListDrawable sld = new StateListDrawable();
        GradientDrawable normalBg = new GradientDrawable();
        normalBg.setShape(GradientDrawable.RECTANGLE);
        normalBg.setColor(normalColor);

        GradientDrawable pressedBg = new GradientDrawable();
        pressedBg.setShape(GradientDrawable.RECTANGLE);
        pressedBg.setColor(presedColor);

        sld.addState(new int[]{stateTag}, pressedBg);
        sld.addState(new int[]{}, normalBg);

        return sld;
    }


    /**
     * roundArr must be non-null because its length is read directly. One value gives a uniform
     * radius and eight give per-corner radii. Any other length leaves both states with square
     * corners.
     */
    public static StateListDrawable createRoundRectStateDrawable(int normalColor, int presedColor, float[] roundArr, int stateTag) {

        StateListDrawable sld = new StateListDrawable();
        GradientDrawable normalBg = new GradientDrawable();
        normalBg.setShape(GradientDrawable.RECTANGLE);
        normalBg.setColor(normalColor);

        if (roundArr.length == 1) {
            normalBg.setCornerRadius(roundArr[0]);
        } else if (roundArr.length == 8) {
            normalBg.setCornerRadii(roundArr);
        }

        GradientDrawable pressedBg = new GradientDrawable();
        pressedBg.setShape(GradientDrawable.RECTANGLE);
        pressedBg.setColor(presedColor);
        if (roundArr.length == 1) {
            pressedBg.setCornerRadius(roundArr[0]);
        } else if (roundArr.length == 8) {
            pressedBg.setCornerRadii(roundArr);
        }

        sld.addState(new int[]{stateTag}, pressedBg);
        sld.addState(new int[]{}, normalBg);

        return sld;
    }

    /**
     * The normal state is a ring of the given color and the pressed state is a solid disk of the
     * same color, so pressing fills the circle in.
     */
    public static StateListDrawable createCircleStrokeToFillState(int strokeWidth, int color, int stateTag) {
        GradientDrawable normalDrawable = createCircleStrokeDrawable(color, strokeWidth);
        GradientDrawable pressedDrawable = createCircleDrawable(color);
        StateListDrawable state = new StateListDrawable();
        state.addState(new int[]{stateTag}, pressedDrawable);
        state.addState(new int[]{}, normalDrawable);
        return state;
    }

    /**
     * 创建textview的字体颜色状态选择器
     */
    public static ColorStateList createColorStateList(int normalColor, int pressedColor, int stateTag) {
        // Colors are listed in the same order as the states, so pressedColor pairs with {stateTag}
        // and normalColor with the empty catch-all. The first match wins, as with
        // StateListDrawable.
        int[] colors = new int[]{pressedColor, normalColor};
        int[][] states = new int[2][];
        states[0] = new int[]{stateTag};
        states[1] = new int[]{};
        ColorStateList colorList = new ColorStateList(states, colors);
        return colorList;
    }

    /**
     * 从图片资源文件构造状态选择器
     */
    public static StateListDrawable createImageStateDrawable(int normalColor, int pressedColor, int normalResourcesId, int pressedResourcesId, int stateTag) {

        // Returns null only when both ids are non-positive. If just one is invalid, that state's
        // drawable is still requested with the bad id.
        if (normalResourcesId <= 0 && pressedResourcesId <= 0) {
            return null;
        }

        Context context = MyApplication.getAppContext();
        StateListDrawable sld = new StateListDrawable();

        Drawable normalDrawable = null;
        // A color of 0 means the resource is used untouched, as returned by
        // VersionCompat.getDrawable2. Any other color replaces the image with a tinted silhouette.
        if (normalColor == 0) {
            normalDrawable = VersionCompat.getDrawable2(normalResourcesId);
        } else {
            Bitmap normalBitmap = createTintedResourceBitmap(normalResourcesId, normalColor, 1);
            // If tinting ran out of memory, the bitmap passed here can be the untinted one or
            // null, depending on where it failed.
            normalDrawable = new BitmapDrawable(context.getResources(), normalBitmap);
        }

        Drawable pressedDrawable = null;
        if (pressedColor == 0) {
            pressedDrawable = VersionCompat.getDrawable2(pressedResourcesId);
        } else {
            Bitmap pressedBitmap = createTintedResourceBitmap(pressedResourcesId, pressedColor, 1);
            pressedDrawable = new BitmapDrawable(context.getResources(), pressedBitmap);
        }


        sld.addState(new int[]{stateTag}, pressedDrawable);
        sld.addState(new int[]{}, normalDrawable);
        return sld;
    }

    /**
     * 根据资源文件图片创建带投影的选择器
     */
    public static StateListDrawable createBlurStateDrawable(int normalColor, int pressedColor,
                                                            int normalResourcesId, int pressedResourcesId,
                                                            int stateTag, int shadowColor) {

        // Same guard as createImageStateDrawable; only the normal state below gets the shadowed
        // bitmap.
        if (normalResourcesId <= 0 && pressedResourcesId <= 0) {
            return null;
        }

        Context context = MyApplication.getAppContext();
        StateListDrawable sld = new StateListDrawable();

        Drawable normalDrawable = null;
        if (normalColor == 0) {
            normalDrawable = VersionCompat.getDrawable2(normalResourcesId);
        } else {
            // The normal state gets a colored silhouette with a blurred shadowColor edge drawn 2
            // pixels below it.
            Bitmap normalBitmap = createShadowBitmap(normalResourcesId, normalColor, 1, shadowColor);
            normalDrawable = new BitmapDrawable(context.getResources(), normalBitmap);
        }

        Drawable pressedDrawable = null;
        if (pressedColor == 0) {
            pressedDrawable = VersionCompat.getDrawable2(pressedResourcesId);
        } else {
            // The pressed state is tinted without a shadow, so the shadow disappears while
            // stateTag is active.
            Bitmap pressedBitmap = createTintedResourceBitmap(pressedResourcesId, pressedColor, 1);
            pressedDrawable = new BitmapDrawable(context.getResources(), pressedBitmap);
        }


        sld.addState(new int[]{stateTag}, pressedDrawable);
        sld.addState(new int[]{}, normalDrawable);
        return sld;
    }


    /**
     * 用指定颜色给资源图片着色，内存不足时返回未着色的图片
     */
    public static Bitmap createTintedResourceBitmap(int imageRes, int color, int defResBpScale) {

        Bitmap resultBp = null;
        Context context;
        int windowWidth;
        int windowHeight;
        BitmapFactory.Options opts;
        Bitmap bitmap;
        // With inJustDecodeBounds set, decodeResource returns null and only fills the size fields.
        // bitmap therefore holds null until the second decode succeeds.
        try {

            context = MyApplication.getAppContext();
            windowWidth = DisplayUtils.getScreenWidth();
            windowHeight = DisplayUtils.getScreenHeight();
            opts = new BitmapFactory.Options();
            opts.inJustDecodeBounds = true;
            bitmap = BitmapFactory.decodeResource(context.getResources(), imageRes, opts);
        } catch (OutOfMemoryError e) {
            return resultBp;
        }
        try {
            // The sample size fits the resource within the screen. For example, a 2000x1000 image
            // on a 1080x1920 screen gives ceil(1.85)=2 and ceil(0.52)=1, so it decodes at half
            // size. Images smaller than the screen stay at 1.
            int ratioWidth = (int) Math.ceil(opts.outWidth / (float) windowWidth);
            int ratioHeight = (int) Math.ceil(opts.outHeight / (float) windowHeight);

            if (ratioWidth > ratioHeight) {
                opts.inSampleSize = ratioWidth <= 1 ? 1 : ratioWidth;
            } else {
                opts.inSampleSize = ratioHeight <= 1 ? 1 : ratioHeight;
            }

            // A defResBpScale above 1 acts as a minimum: the larger of it and the screen-derived
            // size is used. Callers in this class pass 1, which leaves the screen value in charge.
            if (defResBpScale > 1) {
                opts.inSampleSize = defResBpScale <= opts.inSampleSize ? opts.inSampleSize : defResBpScale;
            }

            opts.inJustDecodeBounds = false;
            bitmap = BitmapFactory.decodeResource(context.getResources(), imageRes, opts);
            // The output matches the decoded size and config, so the tinted icon can replace the
            // original with no change in layout.
            resultBp = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig());
            Canvas canvas = new Canvas(resultBp);
            Paint colorPaint = new Paint();
            colorPaint.setColor(color);
            Matrix mx = new Matrix();
            // extractAlpha keeps only the alpha channel. Drawing an alpha-only bitmap fills its
            // opaque pixels with the paint color, so every visible pixel becomes color and the
            // original RGB is discarded.
            canvas.drawBitmap(bitmap.extractAlpha(), mx, colorPaint);
        } catch (OutOfMemoryError e) {
            // If the full decode succeeded but tinting ran out of memory, the untinted decode is
            // returned. If the decode itself failed, bitmap still holds null from the bounds pass.
            resultBp = bitmap;
        }
        return resultBp;
    }

    /**
     * Decodes a resource icon like createTintedResourceBitmap, then paints its silhouette twice: a
     * blurred copy in blurEdgeColor shifted 2 pixels down, and a solid copy in color over it. An
     * out-of-memory error during decoding returns null. During drawing it falls back to the
     * decoded bitmap.
     */
    public static Bitmap createShadowBitmap(int imageRes, int color, int defResBpScale, int blurEdgeColor) {

        Bitmap resultBp = null;
        Context context = MyApplication.getAppContext();
        BitmapFactory.Options opts;
        Bitmap bitmap;
        try {

            opts = new BitmapFactory.Options();
            opts.inJustDecodeBounds = true;
            bitmap = BitmapFactory.decodeResource(context.getResources(), imageRes, opts);
        } catch (OutOfMemoryError e) {
            return resultBp;
        }
        try {
            int windowWidth = DisplayUtils.getScreenWidth();
            int windowHeight = DisplayUtils.getScreenHeight();
            int ratioWidth = (int) Math.ceil(opts.outWidth / (float) windowWidth);
            int ratioHeight = (int) Math.ceil(opts.outHeight / (float) windowHeight);

            if (ratioWidth > ratioHeight) {
                opts.inSampleSize = ratioWidth <= 1 ? 1 : ratioWidth;
            } else {
                opts.inSampleSize = ratioHeight <= 1 ? 1 : ratioHeight;
            }

            if (defResBpScale > 1) {
                opts.inSampleSize = defResBpScale <= opts.inSampleSize ? opts.inSampleSize : defResBpScale;
            }

            opts.inJustDecodeBounds = false;

            bitmap = BitmapFactory.decodeResource(context.getResources(), imageRes, opts);
            resultBp = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig());
            Canvas canvas = new Canvas(resultBp);
            Paint colorPaint = new Paint();

            Bitmap shadowDrawable = bitmap.extractAlpha();
            // INNER blurs only inside the shape's edges, so the shadow copy stays within the
            // silhouette outline and does not spread outward.
            BlurMaskFilter blur = new BlurMaskFilter(
                    2, BlurMaskFilter.Blur.INNER);
            colorPaint.setColor(blurEdgeColor);
            colorPaint.setMaskFilter(blur);
            // The shadow layer is offset 2 pixels down on a canvas the same size as the icon, so
            // its bottom 2 rows are cut off.
            canvas.drawBitmap(shadowDrawable, 0, 2, colorPaint);
            colorPaint.setColor(color);
            // The main silhouette is drawn last at the origin, covering the shadow except for the
            // strip the offset leaves uncovered along lower edges.
            canvas.drawBitmap(shadowDrawable, 0, 0, colorPaint);
        } catch (OutOfMemoryError e) {
            resultBp = bitmap;
        }
        return resultBp;
    }


    /**
     * 根据地址返回bitmap
     */
    public static Bitmap decodeFileForScreen(String path, int desiredWidth, int desireHeight) {
        Bitmap bm;
        BitmapFactory.Options opts = new BitmapFactory.Options();

        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opts);
        int windowWidth = DisplayUtils.getScreenWidth();
        int windowHeight = DisplayUtils.getScreenHeight();
        // The sample size fits the image within the screen, as in createTintedResourceBitmap. Here
        // no clamp is applied, but a ceil of a positive ratio is already at least 1.
        int ratioWidth = (int) Math.ceil(opts.outWidth / (float) windowWidth);
        int ratioHeight = (int) Math.ceil(opts.outHeight / (float) windowHeight);
        if (ratioWidth > ratioHeight) {
            opts.inSampleSize = ratioWidth;
        } else {
            opts.inSampleSize = ratioHeight;
        }
        opts.inJustDecodeBounds = false;
        bm = BitmapFactory.decodeFile(path, opts);
        // After screen-level sampling, the bitmap is scaled to fit inside the desired box with its
        // aspect ratio kept. A failed decode reaches this call as null and is returned as null.
        bm = scaleBitmapToSize(bm, desiredWidth, desireHeight);

        return bm;
    }

    /**
     * Uses the smaller axis scale so the result fits the box without distortion. For example,
     * 2000x1000 into 500x500 gives 0.25 and 0.5, and 0.25 makes it 500x250. Smaller inputs are
     * enlarged. The source bitmap is not recycled.
     */
    public static Bitmap scaleBitmapToSize(Bitmap bitmap, int width, int height) {
        if (bitmap == null)
            return null;

        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        Matrix matrix = new Matrix();
        float scaleWidth = ((float) width / w);
        float scaleHeight = ((float) height / h);
        float scale = scaleWidth < scaleHeight ? scaleWidth : scaleHeight;
        matrix.postScale(scale, scale);
        Bitmap resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix, true);
        return resizedBitmap;
    }

    public static Bitmap decodeResourceScaled(int resourceId, int desiredScale) {
        Bitmap bitmap = null;
        try {
            Context context = MyApplication.getAppContext();
            int windowWidth = DisplayUtils.getScreenWidth();
            int windowHeight = DisplayUtils.getScreenHeight();
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inJustDecodeBounds = true;
            bitmap = BitmapFactory.decodeResource(context.getResources(), resourceId, opts);

            // The target is the screen size divided by desiredScale and truncated to an int. For
            // example, desiredScale 3 on a 1080-wide screen gives 360, so a 1440-wide resource
            // gets ceil(4.0)=4.
            int ratioWidth = (int) Math.ceil(opts.outWidth / (float) (int) (windowWidth * 1.0f / desiredScale));
            int ratioHeight = (int) Math.ceil(opts.outHeight / (float) (int) (windowHeight * 1.0f / desiredScale));
            if (ratioWidth > ratioHeight) {
                opts.inSampleSize = ratioWidth;
            } else {
                opts.inSampleSize = ratioHeight;
            }
            opts.inJustDecodeBounds = false;
            bitmap = BitmapFactory.decodeResource(context.getResources(), resourceId, opts);
        } catch (OutOfMemoryError e) {

        }
        return bitmap;
    }

    /**
     * Returns a new ARGB_8888 bitmap with rounded corners of radius round. A positive
     * widthHeightRatio also center-crops the image to that ratio. The input bitmap is left intact.
     */
    public static Bitmap cropRoundedBitmap(Bitmap bitmap, float widthHeightRatio, int round) {
        Bitmap resultBitmap = null;
        if (bitmap == null)
            return null;

        int originalWidth = bitmap.getWidth();
        int originalHeight = bitmap.getHeight();

        // A ratio of zero or less keeps the original dimensions and only rounds the corners.
        if (widthHeightRatio <= 0) {
            int left = 0;
            int top = 0;
            int newWidth = originalWidth;
            int newHeight = originalHeight;
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            resultBitmap = Bitmap.createBitmap(newWidth, newHeight, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(resultBitmap);
            RectF rect = new RectF(0, 0, newWidth, newHeight);
            canvas.drawRoundRect(rect, round, round, paint);
            // The rounded rectangle is drawn first as a mask. SRC_IN then keeps the bitmap's
            // pixels only where the mask is opaque, so the corners outside the curve stay
            // transparent.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            canvas.drawBitmap(bitmap, left, top, paint);

        } else {
            float left = 0;
            float top = 0;
            float newWidth, newHeight;
            float aspectRatio = originalWidth * 1.0f / originalHeight;
            // A source wider than the ratio keeps its height and trims the width. For example,
            // 400x300 at ratio 1 gives 300x300, and left = (300-400)/2 = -50 shifts the image so
            // its center 300 columns remain.
            if (aspectRatio > widthHeightRatio) {
                newWidth = originalHeight * widthHeightRatio;
                newHeight = originalHeight;
                left = (newWidth - originalWidth) / 2.0f;
            } else {
                // A source taller than the ratio keeps its width. For example, 300x400 at ratio 1
                // gives 300x300 with top = -50, cropping 50 rows off the top and bottom.
                newWidth = originalWidth;
                newHeight = newWidth / widthHeightRatio;
                top = (newHeight - originalHeight) / 2.0f;
            }
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            resultBitmap = Bitmap.createBitmap((int) newWidth, (int) newHeight, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(resultBitmap);
            RectF rect = new RectF(0, 0, newWidth, newHeight);
            canvas.drawRoundRect(rect, round, round, paint);
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            canvas.drawBitmap(bitmap, left, top, paint);
        }
        return resultBitmap;
    }

    /**
     * Center-crops to a square of the shorter side and masks it to a circle. The input bitmap is
     * always recycled, so callers must use only the returned bitmap.
     */
    public static Bitmap toCircleBitmap(Bitmap bitmap) {
        Bitmap resultBitmap = null;

        if (bitmap == null)
            return null;

        int originalWidth = bitmap.getWidth();
        int originalHeight = bitmap.getHeight();

        float left = 0;
        float top = 0;
        int newSize = Math.min(originalWidth, originalHeight);
        // For example, 400x300 gives newSize 300 and left 50. The image is drawn at -50, so its
        // middle 300 columns land in the square.
        if (originalWidth >= originalHeight) {
            left = (originalWidth - originalHeight) / 2.0f;
        } else {
            top = (originalHeight - originalWidth) / 2.0f;
        }

        Paint paint = new Paint();
        paint.setAntiAlias(true);
        resultBitmap = Bitmap.createBitmap(newSize, newSize, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(resultBitmap);
        canvas.drawCircle(newSize / 2.0f, newSize / 2.0f, newSize / 2.0f, paint);
        // The circle was drawn first as the mask. SRC_IN keeps the image only inside it and leaves
        // the square's corners transparent.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, -left, -top, paint);

        bitmap.recycle();

        return resultBitmap;
    }

    public static Bitmap replacePixelColor(Bitmap bitmap, int oldColor, int newColor) {
        // setPixel needs a mutable bitmap, so immutable inputs are first rebuilt through the
        // temp-file copy. That rebuild recycles the original.
        if (!bitmap.isMutable()) {
            bitmap = recreateBitmapViaTempFile(bitmap);
        }

        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        for (int y = 0; y < height; ++y) {
            for (int x = 0; x < width; ++x) {
                // Matches the whole ARGB int exactly, so a pixel with the same RGB but a different
                // alpha is not replaced. This makes one getPixel call per pixel, width × height in
                // all.
                if (bitmap.getPixel(x, y) == oldColor) {
                    bitmap.setPixel(x, y, newColor);
                }
            }
        }
        return bitmap;
    }

    /**
     * Produces a mutable copy of a bitmap while keeping only one pixel buffer in memory. The
     * pixels go into a memory-mapped temp file, the original is recycled, and a new bitmap is
     * filled back from the file.
     */
    public static Bitmap recreateBitmapViaTempFile(Bitmap bitmap) {
        File tmpFile = null;
        RandomAccessFile rFile = null;
        int w, h;
        Bitmap.Config config;
        try {
            // The temp file sits at a fixed name in the external storage root, so concurrent calls
            // share the same file.
            tmpFile = new File(Environment.getExternalStorageDirectory() + File.separator + "temp.tmp");
            rFile = new RandomAccessFile(tmpFile, "rw");

            w = bitmap.getWidth();
            h = bitmap.getHeight();
            config = bitmap.getConfig();
            FileChannel ch = rFile.getChannel();
            // The mapping covers rowBytes × height, which is exactly the pixel data
            // copyPixelsToBuffer writes for this bitmap.
            MappedByteBuffer buffer = ch.map(FileChannel.MapMode.READ_WRITE, 0, bitmap.getRowBytes() * h);
            bitmap.copyPixelsToBuffer(buffer);
            // The original is freed before the new bitmap is allocated, so at the peak only the
            // mapped file and one bitmap hold the pixels.
            bitmap.recycle();
            System.gc();
            bitmap = Bitmap.createBitmap(w, h, config);

            // copyPixelsToBuffer advanced the buffer's position to the end. Without rewinding,
            // copyPixelsFromBuffer would have nothing left to read.
            buffer.position(0);
            bitmap.copyPixelsFromBuffer(buffer);
            ch.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (rFile != null) {
                try {
                    rFile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // The temp file is deleted in finally, but only when the RandomAccessFile was
                // opened.
                tmpFile.delete();
            }
        }
        // Bitmap.createBitmap(w, h, config) returns a mutable bitmap, so this copy runs only when
        // an I/O failure left the unrecycled original in place.
        if (!bitmap.isRecycled() && !bitmap.isMutable()) {
            bitmap = bitmap.copy(bitmap.getConfig(), true);
        }
        return bitmap;
    }

    /**
     * 捕捉视图
     *
     * @param view
     * @return Bitmap
     */
    private static Bitmap captureView(View view) {
        Bitmap bitmap = null;
        if (view != null) {
            try {
                // The bitmap is sized to the view's current layout size and drawn from the view
                // itself. It is used by captureActivityScreen when the drawing cache is
                // unavailable.
                bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
                if (bitmap != null) {
                    Canvas canvas = new Canvas(bitmap);
                    // Shifting by the negative scroll offset draws the currently visible part of
                    // the view at the bitmap's origin, not its unscrolled top-left.
                    canvas.translate(-view.getScrollX(), -view.getScrollY());
                    view.draw(canvas);
                }
            } catch (OutOfMemoryError e) {
                // On out-of-memory, any partly built bitmap is freed and null is returned.
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
                bitmap = null;
                System.gc();
            }
        }
        return bitmap;
    }

    /**
     * 捕捉activity屏幕，因为Activity里面的所有View都堆在decorView视图中，所以可以对decorView进行截屏
     */
    public static Bitmap captureActivityScreen(Activity activity) {
        Bitmap result = null;
        Bitmap bitmap = null;
        try {
            View decorView = activity.getWindow().getDecorView();
            //打开图像缓存
            decorView.layout(0, 0, decorView.getWidth(), decorView.getHeight());
            decorView.buildDrawingCache();
            //获取图片
            bitmap = decorView.getDrawingCache();
            if (bitmap != null) {
                // The drawing cache bitmap belongs to the view and can be reused or freed by it.
                // Copying gives an independent, immutable bitmap that is safe to crop and recycle
                // here.
                bitmap = bitmap.copy(bitmap.getConfig(), false);
            }
            if (bitmap == null) {
                // Falls back to drawing the decor view directly when the cache returned nothing.
                bitmap = captureView(decorView);
            }
            if (bitmap != null) {
                int widthActivity = bitmap.getWidth();
                int heightActivity = bitmap.getHeight();
                int statusBarHeight = DisplayUtils.getStatusBarHeight(activity);
                // Drops the status bar strip from the top. The remaining area is cropped, shrunk
                // to one-eighth and blurred, so the result is a small blurred background, not a
                // full-size screenshot.
                Bitmap bmpCrop = cropBlurredBitmap(bitmap, 0, statusBarHeight, widthActivity, heightActivity
                        - statusBarHeight);
                // cropBlurredBitmap recycles its source on success, so the isRecycled check
                // prevents recycling the same bitmap twice. This branch matters only when it
                // returned early.
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                    bitmap = null;
                    System.gc();
                }
                result = bmpCrop;
            }
        } catch (Exception e) {
        } catch (OutOfMemoryError e) {
            // Any other Exception is swallowed and result stays null. Out-of-memory also returns
            // null, after freeing the copied screenshot.
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
                bitmap = null;
            }
            System.gc();
        }
        return result;
    }

    /**
     * 剪切bitmap，缩小并模糊
     *
     * @return 剪切并模糊后的bitmap
     */
    public static Bitmap cropBlurredBitmap(Bitmap src, int x, int y, int width, int height) {
        Bitmap resizeBmp = null;
        Bitmap bmp = null;
        Bitmap newbitmap1 = null;

        try {
            // A null src throws NullPointerException here, which the Exception catch turns into a
            // null result.
            int w = src.getWidth();
            int h = src.getHeight();

            // 检查横坐标与纵坐标
            if (x > w || x < 0) {
                // The bounds checks reject offsets outside the bitmap and rectangles that overrun
                // its right or bottom edge. A zero or negative width or height passes them, but
                // createBitmap then throws IllegalArgumentException, which also returns null.
                return null;
            }
            if (y > h || y < 0) {
                return null;
            }

            // 检查图片宽高
            if (x + width > w) {
                return null;
            }
            if (y + height > h) {
                return null;
            }

            // 剪切bitmap
            bmp = Bitmap.createBitmap(src, x, y, width, height);

            float scale = 8.0f; // create bitmap 1/8 size
            // For example, a 1080x1848 crop becomes a 135x231 bitmap; the integer cast truncates
            // any remainder.
            int w_scaled = (int) (width / scale);
            int h_scaled = (int) (height / scale);

            resizeBmp = Bitmap.createBitmap(w_scaled, h_scaled, Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(resizeBmp);
            // Scaling the canvas by 1/8 makes drawBitmap at the origin paint the whole crop into
            // the small bitmap.
            c.scale(1 / scale, 1 / scale);
            Paint paint = new Paint();
            // Bitmap filtering smooths the downscale instead of picking nearest pixels, which
            // reduces aliasing before the blur.
            paint.setFlags(Paint.FILTER_BITMAP_FLAG);
            c.drawBitmap(bmp, 0, 0, paint);

            float blurRadius = 10;
            // The downscaled bitmap is blurred with radius 10 by NativeBlur.blur, and whatever
            // that call returns is the method's result. Blurring at one-eighth size makes the same
            // radius cover eight times as much of the original.
            newbitmap1 = NativeBlur.blur(resizeBmp, (int) blurRadius, true);

            // 释放资源
            if (bmp != null && !bmp.isRecycled()) {
                bmp.recycle();
                bmp = null;
                System.gc();
            }

            // On success the caller's src is recycled, so the caller must not draw or reuse it
            // afterwards.
            if (src != null && !src.isRecycled()) {
                src.recycle();
                src = null;
                System.gc();
            }
        } catch (Exception ex) {
            return null;
        } catch (OutOfMemoryError oome) {
            // On out-of-memory, the crop, src and the downscaled bitmap are all freed and null is
            // returned.
            if (bmp != null && !bmp.isRecycled()) {
                bmp.recycle();
                bmp = null;
            }
            if (src != null && !src.isRecycled()) {
                src.recycle();
                src = null;
                System.gc();
            }
            if (resizeBmp != null && !resizeBmp.isRecycled()) {
                resizeBmp.recycle();
                resizeBmp = null;
            }
            System.gc();
            return null;
        }
        return newbitmap1;
    }

    /**
     * 剪切bitmap
     *
     * @return 剪切出来的bitmap
     */
    public static Bitmap cropBitmapSafely(Bitmap src, int x, int y, int width, int height) {
        Bitmap bmp = null;

        try {
            // Same bounds rules as cropBlurredBitmap, but the crop is returned without any scaling
            // or blur.
            int w = src.getWidth();
            int h = src.getHeight();

            // 检查横坐标与纵坐标
            if (x > w || x < 0) {
                return null;
            }
            if (y > h || y < 0) {
                return null;
            }

            // 检查图片宽高
            if (x + width > w) {
                return null;
            }
            if (y + height > h) {
                return null;
            }

            // 剪切bitmap
            bmp = Bitmap.createBitmap(src, x, y, width, height);

        } catch (Exception ex) {
            // Bad arguments or a null src return null and leave src untouched.
            bmp = null;
        } catch (OutOfMemoryError oome) {
            if (bmp != null && !bmp.isRecycled()) {
                bmp.recycle();
                bmp = null;
            }
            // Only an out-of-memory error recycles the caller's src, so after a null result the
            // caller cannot tell whether src is still usable.
            if (src != null && !src.isRecycled()) {
                src.recycle();
                src = null;
                System.gc();
            }
            System.gc();
            return null;
        }
        return bmp;
    }

    /**
     * 剪切bitmap并模糊，不缩小
     *
     * @return 剪切并模糊后的bitmap
     */
    public static Bitmap cropBlurredBitmapSmall(Bitmap src, int x, int y, int width, int height) {
        Bitmap resizeBmp = null;
        Bitmap bmp = null;
        Bitmap newbitmap1 = null;

        try {
            int w = src.getWidth();
            int h = src.getHeight();
            // 检查横坐标与纵坐标
            if (x > w || x < 0) {
                return null;
            }
            if (y > h || y < 0) {
                return null;
            }

            // 检查图片宽高
            if (x + width > w) {
                return null;
            }
            if (y + height > h) {
                return null;
            }
            // 剪切bitmap
            bmp = Bitmap.createBitmap(src, x, y, width, height);

            // With scale 1.0 the drawing below is a same-size ARGB_8888 copy of the crop, so the
            // blur runs at full resolution.
            float scale = 1.0f; // keep original size
            int w_scaled = (int) (width / scale);
            int h_scaled = (int) (height / scale);

            resizeBmp = Bitmap.createBitmap(w_scaled, h_scaled, Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(resizeBmp);
            c.scale(1 / scale, 1 / scale);
            Paint paint = new Paint();
            paint.setFlags(Paint.FILTER_BITMAP_FLAG);
            c.drawBitmap(bmp, 0, 0, paint);

            float blurRadius = 10;
            newbitmap1 = NativeBlur.blur(resizeBmp, (int) blurRadius, true);
            // 释放资源
            if (bmp != null && !bmp.isRecycled()) {
                bmp.recycle();
                bmp = null;
                System.gc();
            }

            // As in cropBlurredBitmap, a successful call recycles the caller's src.
            if (src != null && !src.isRecycled()) {
                src.recycle();
                src = null;
                System.gc();
            }
        } catch (Exception ex) {
            return null;
        } catch (OutOfMemoryError oome) {
            if (bmp != null && !bmp.isRecycled()) {
                bmp.recycle();
                bmp = null;
            }
            if (resizeBmp != null && !resizeBmp.isRecycled()) {
                resizeBmp.recycle();
                resizeBmp = null;
            }
            if (src != null && !src.isRecycled()) {
                src.recycle();
                src = null;
                System.gc();
            }
            System.gc();
            return null;
        }
        return newbitmap1;
    }

    /**
     * Returns a float shrink factor that brings width × height down to at most desiredWidth ×
     * desireHeight, in steps of 0.5. For example, 4000x3000 into 1000x1000 starts at 3000/1000 =
     * 3. Then 12,000,000/9 ≈ 1.33M is too large, and 3.5 gives about 979,592, which fits, so the
     * result is 3.5. Images inside the box return 1.0.
     */
    public static float computeScaleFactor(int desiredWidth, int desireHeight, int width, int height) {
        float scaleFactor = 1.0f;
        if (width > desiredWidth || height > desireHeight) {
            if (width > height) {
                scaleFactor = (float) height / desireHeight;
            } else {
                scaleFactor = (float) width / desiredWidth;
            }
            float areaScale = width * height;
            float maxScale = desiredWidth * desireHeight;
            while (areaScale / (scaleFactor * scaleFactor) > maxScale) {
                scaleFactor += 0.5f;
            }
        }

        return scaleFactor;
    }


    /**
     * Maps clockwise degrees to EXIF orientation codes, matching
     * ExifInterface.ORIENTATION_ROTATE_90, _180 and _270. Any other value, including 0, gives 1,
     * which is ORIENTATION_NORMAL. It is the inverse of the orientation branch in
     * readExifAttribute.
     */
    public static int degreesToExifOrientation(int degrees) {
        int exifOrientation = 1;
        switch (degrees) {
            case 90:
                exifOrientation = 6;
                break;
            case 180:
                exifOrientation = 3;
                break;
            case 270:
                exifOrientation = 8;
                break;
        }
        return exifOrientation;
    }


    public static int readExifAttribute(String filePath, String attribute) {
        int value = 0;
        try {
            // If the file cannot be read, the IOException is printed and 0 is returned for every
            // attribute.
            ExifInterface exif = new ExifInterface(filePath);
            // The accepted names equal the ExifInterface tag strings and are matched
            // case-sensitively. Any other name returns 0.
            if (attribute.equals("Orientation")) {
                int type = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 1);
                // Orientation is returned as clockwise degrees. Flipped or transposed orientations
                // and a missing tag fall through to 0.
                switch (type) {
                    case ExifInterface.ORIENTATION_ROTATE_180:
                        value = 180;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_270:
                        value = 270;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        value = 90;
                        break;
                    default:
                        break;
                }
            } else if (attribute.equals("ImageWidth")) {
                // A missing width tag gives 320 and a missing length tag gives 480, not 0, so
                // callers cannot tell a default from a real size.
                value = exif.getAttributeInt(ExifInterface.TAG_IMAGE_WIDTH, 320);
            } else if (attribute.equals("ImageLength")) {
                value = exif.getAttributeInt(ExifInterface.TAG_IMAGE_LENGTH, 480);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return value;
    }

    public static Bitmap rotateBitmap(Bitmap b, int degrees) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        Bitmap temp = null;
        try {
            // With an identity matrix, such as 0 degrees, createBitmap can return the same
            // immutable instance instead of a copy.
            temp = Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), matrix, true);
        } catch (OutOfMemoryError e) {
        }
        // On out-of-memory the original is returned unrotated.
        if (temp == null) {
            temp = b;
        }
        // The source is recycled only when a separate rotated bitmap was made, so a returned
        // original is never recycled.
        if (b != temp) {
            b.recycle();
        }
        return temp;
    }


    public static void notifyMediaScanner(File file, Context c) {
        // From API 19, the single file is scanned. Older releases instead broadcast
        // ACTION_MEDIA_MOUNTED for the whole external storage root, and the file argument is not
        // used.
        if (Build.VERSION.SDK_INT >= 19) { // KitKat
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            intent.setData(Uri.fromFile(file));
            c.sendBroadcast(intent);
        } else {
            c.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED,
                    Uri.parse("file://" + Environment.getExternalStorageDirectory())));
        }
    }


    /**
     * Clears the view's image, then recycles the bitmap of any BitmapDrawable the view still
     * reports. System.gc() is requested whenever the view is non-null.
     */
    public static void recycleImageViewBitmap(ImageView imageView) {
        if (imageView != null) {
            imageView.setImageBitmap(null);
            Drawable drawable = imageView.getDrawable();
            if (drawable != null && drawable instanceof BitmapDrawable) {
                BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
                Bitmap b = bitmapDrawable.getBitmap();
                if (b != null && !b.isRecycled()) {
                    b.recycle();
                }
            }
            System.gc();
        }
    }
}

/*
 * Draws a rounded speech bubble with a triangular arrow on one side, filled with a solid color or
 * with a bitmap stretched over it. Every instance comes from the nested Builder, which requires a
 * rect; all geometry uses that rect rather than the bounds passed to setBounds. On each draw,
 * drawBubble prepares the shared paint for the fill type, clears the shared path, and has the
 * append method for the arrow's side trace the outline clockwise. Drawing with centerArrow set
 * also overwrites arrowOffset.
 */
package com.obvetro.socialgram.widget;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

public class BubbleDrawable extends Drawable {

    /**
     * Chooses how drawBubble fills the path: COLOR uses the builder color mixed with the drawable
     * alpha, BITMAP uses a shader over the bitmap.
     */
    public enum FillType
    {
        //纯色
        COLOR,
        //图片
        BITMAP;
    }

    /**
     * Side that carries the arrow; each constant has an int code, so a direction can be stored as
     * a number and restored with fromValue.
     */
    public enum ArrowDirection {
        LEFT(0), RIGHT(1), TOP(2), BOTTOM(3);

        private int value;

        ArrowDirection(int value) {
            this.value = value;
        }

        public int getValue(){
            return value;
        }

        /**
         * Scans every constant for a matching code; an unknown number such as 7 yields LEFT
         * instead of failing.
         */
        public static ArrowDirection fromValue(int value){
            for (ArrowDirection temp : values()){
                if (value == temp.getValue()){
                    return temp;
                }
            }

            return getDefault();
        }

        public static ArrowDirection getDefault(){
            return LEFT;
        }
    }

    private FillType fillType;
    private float arrowHeight;
    private float arrowWidth;
    /**
     * For LEFT and RIGHT this is measured upward from the bottom corner arc to the arrow's lower
     * base point; for TOP and BOTTOM it is the distance from rect.left to the base's left end.
     */
    private float arrowOffset;
    /**
     * Side length of each corner's arc box, so the visible corner radius is half this value.
     */
    private float radius;
    /**
     * The builder's RectF itself, not a copy, so later edits to that object move the bubble; it
     * also sets the intrinsic size.
     */
    private RectF bounds;
    private int color;
    private Bitmap bitmap;
    private boolean centerArrow = false;
    /**
     * Built on the first bitmap draw and reused afterwards.
     */
    private BitmapShader shader;
    /**
     * Kept apart from the paint because the paint's setColor in COLOR mode would otherwise replace
     * the alpha set here.
     */
    private int alpha = 255;

    /**
     * Shared by all draws; the append methods add segments to it in place.
     */
    private Path path = new Path();
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private ArrowDirection arrowDirection;

    private BubbleDrawable(Builder builder) {
        this.bounds = builder.rect;
        this.radius = builder.radius;
        this.arrowHeight = builder.arrowHeight;
        this.arrowWidth = builder.arrowWidth;
        this.arrowOffset = builder.arrowOffset;
        this.color = builder.color;
        this.bitmap = builder.bitmap;
        this.arrowDirection = builder.arrowDirection;
        this.fillType = builder.fillType;
        this.centerArrow = builder.centerArrow;
    }

    /**
     * Only delegates, so a new bounds rect neither moves nor resizes the bubble.
     */
    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
    }

    @Override
    public void draw(Canvas canvas) {
        drawBubble(canvas);
    }

    /**
     * The area outside the rounded outline is never painted, so the result is always partly
     * transparent.
     */
    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public void setAlpha(int alpha) {
        this.alpha = alpha;
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    /**
     * The direction must not be null, since a Java switch on a null enum throws.
     */
    private void appendPath(ArrowDirection arrowDirection, Path path) {
        switch (arrowDirection) {
            case LEFT:
                appendLeftPath(bounds, path);
                break;
            case RIGHT:
                appendRightPath(bounds, path);
                break;
            case TOP:
                appendTopPath(bounds, path);
                break;
            case BOTTOM:
                appendBottomPath(bounds, path);
                break;
        }
    }

    private void drawBubble(Canvas canvas) {
        switch (fillType)
        {
            case COLOR:
                paint.setColor(color);
                // Scales the color's own alpha by the drawable alpha: color alpha 128 with alpha
                // 128 gives 128 * 128 / 255 = 64 after integer division.
                paint.setAlpha(Color.alpha(color) * alpha / 255);
                break;
            case BITMAP:
                // With BITMAP chosen but no bitmap given, nothing is drawn at all.
                if (bitmap == null)
                {
                    return;
                }
                if (shader == null) {
                    shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
                }
                paint.setShader(shader);
                // Maps the bitmap onto the rect before the path is filled.
                updateShaderMatrix();
                break;
        }


        // Without the reset, each draw would add another outline to the same path.
        path.reset();
        appendPath(arrowDirection, path);

        canvas.drawPath(path, paint);
    }

    private void appendLeftPath(RectF rect, Path path) {
        // Centering overwrites arrowOffset on each draw. For a height of 100, radius 20 and
        // arrowHeight 25 it gives 100/2 - 20 - 25/2 = 17.5.
        if (centerArrow) {
            arrowOffset = (rect.bottom - rect.top) / 2 - radius - arrowHeight / 2;
        }
        // The body starts arrowWidth right of rect.left, leaving that strip for the arrow whose
        // tip touches rect.left.
        path.moveTo(rect.left + arrowWidth + radius, rect.top);
        path.lineTo(rect.width() - radius, rect.top);
        path.arcTo(new RectF(rect.right - radius, rect.top, rect.right,
                rect.top + radius), 270, 90);
        path.lineTo(rect.right, rect.bottom - radius);
        path.arcTo(new RectF(rect.right - radius, rect.bottom - radius,
                rect.right, rect.bottom), 0, 90);
        path.lineTo(rect.left + arrowWidth + radius, rect.bottom);
        path.arcTo(new RectF(rect.left + arrowWidth, rect.bottom - radius,
                rect.left + arrowWidth + radius, rect.bottom), 90, 90);
        // With the default radius 20, offset 50 and arrowHeight 25 on a rect 200 high, the base
        // runs from y 130 up to y 105 and the tip sits at y 117.5.
        path.lineTo(rect.left + arrowWidth, rect.bottom - radius - arrowOffset);
        path.lineTo(rect.left, rect.bottom - radius - arrowOffset - arrowHeight
                / 2);
        path.lineTo(rect.left + arrowWidth, rect.bottom - radius - arrowOffset
                - arrowHeight);
        path.lineTo(rect.left + arrowWidth, rect.top + radius);
        path.arcTo(new RectF(rect.left + arrowWidth, rect.top, rect.left
                + arrowWidth + radius, rect.top + radius), 180, 90);
        path.close();
    }

    /**
     * Centering puts the arrow's middle on the rect's middle: a width of 200 with arrowWidth 25
     * gives offset 87.5 and the tip at x 100.
     */
    private void appendTopPath(RectF rect, Path path) {
        if (centerArrow) {
            arrowOffset = (rect.right - rect.left) / 2 - arrowWidth / 2;
        }
        // The body begins arrowHeight below rect.top; the start point is the smaller of offset and
        // radius, so it never lies right of the arrow base's left end.
        path.moveTo(rect.left + Math.min(arrowOffset, radius), rect.top + arrowHeight);
        path.lineTo(rect.left + arrowOffset, rect.top + arrowHeight);
        path.lineTo(rect.left + arrowOffset + arrowWidth / 2, rect.top);
        path.lineTo(rect.left + arrowOffset + arrowWidth, rect.top + arrowHeight);
        path.lineTo(rect.right - radius, rect.top + arrowHeight);
        path.arcTo(new RectF(rect.right - radius, rect.top + arrowHeight,
                rect.right, rect.top + arrowHeight + radius), 270, 90);
        path.lineTo(rect.right, rect.bottom - radius);
        path.arcTo(new RectF(rect.right - radius, rect.bottom - radius,
                rect.right, rect.bottom), 0, 90);
        path.lineTo(rect.left + radius, rect.bottom);
        path.arcTo(new RectF(rect.left, rect.bottom - radius, rect.left
                + radius, rect.bottom), 90, 90);
        path.lineTo(rect.left, rect.top + arrowHeight + radius);
        path.arcTo(new RectF(rect.left, rect.top + arrowHeight, rect.left
                + radius, rect.top + arrowHeight + radius), 180, 90);
        path.close();
    }

    /**
     * Mirror of the left layout: the body's right edge is rect.right minus arrowWidth, and the tip
     * touches rect.right.
     */
    private void appendRightPath(RectF rect, Path path) {
        if (centerArrow) {
            arrowOffset = (rect.bottom - rect.top) / 2 - radius - arrowHeight / 2;
        }
        path.moveTo(rect.left + radius, rect.top);
        path.lineTo(rect.width() - radius - arrowWidth, rect.top);
        path.arcTo(new RectF(rect.right - radius - arrowWidth, rect.top,
                rect.right - arrowWidth, rect.top + radius), 270, 90);
        // The arrow goes downward here, from the upper base point through the tip to the lower
        // one, because the outline runs clockwise.
        path.lineTo(rect.right - arrowWidth, rect.bottom - radius - arrowOffset
                - arrowHeight);
        path.lineTo(rect.right, rect.bottom - radius - arrowOffset - arrowHeight
                / 2);
        path.lineTo(rect.right - arrowWidth, rect.bottom - radius - arrowOffset);
        path.lineTo(rect.right - arrowWidth, rect.bottom - radius);
        path.arcTo(new RectF(rect.right - radius - arrowWidth, rect.bottom - radius,
                rect.right - arrowWidth, rect.bottom), 0, 90);
        path.lineTo(rect.left + arrowWidth, rect.bottom);
        path.arcTo(new RectF(rect.left, rect.bottom - radius,
                rect.left + radius, rect.bottom), 90, 90);
        path.lineTo(rect.left, rect.top + radius);
        path.arcTo(new RectF(rect.left, rect.top, rect.left + radius,
                rect.top + radius), 180, 90);
        path.close();
    }

    /**
     * The body stops arrowHeight above rect.bottom, where the tip sits; centering uses the same
     * formula as the top arrow.
     */
    private void appendBottomPath(RectF rect, Path path) {
        if (centerArrow) {
            arrowOffset = (rect.right - rect.left) / 2 - arrowWidth / 2;
        }
        path.moveTo(rect.left + radius, rect.top);
        path.lineTo(rect.width() - radius, rect.top);
        path.arcTo(new RectF(rect.right - radius, rect.top, rect.right,
                rect.top + radius), 270, 90);
        path.lineTo(rect.right, rect.bottom - arrowHeight - radius);
        path.arcTo(
                new RectF(rect.right - radius, rect.bottom - radius - arrowHeight,
                        rect.right, rect.bottom - arrowHeight), 0, 90);
        // The bottom edge is traced right to left, so the arrow's base points appear in reverse
        // order.
        path.lineTo(rect.left + arrowWidth + arrowOffset, rect.bottom
                - arrowHeight);
        path.lineTo(rect.left + arrowOffset + arrowWidth / 2, rect.bottom);
        path.lineTo(rect.left + arrowOffset, rect.bottom - arrowHeight);
        path.lineTo(rect.left + Math.min(radius, arrowOffset), rect.bottom
                - arrowHeight);
        path.arcTo(new RectF(rect.left, rect.bottom - radius - arrowHeight,
                rect.left + radius, rect.bottom - arrowHeight), 90, 90);
        path.lineTo(rect.left, rect.top + radius);
        path.arcTo(
                new RectF(rect.left, rect.top, rect.left + radius, rect.top
                        + radius), 180, 90);
        path.close();
    }

    /**
     * A bitmap 50 by 100 in a rect 200 by 200 is scaled by 4 and 2, then moved to the rect's top
     * left corner.
     */
    private void updateShaderMatrix() {
        Matrix matrix = new Matrix();
        matrix.set(null);

        int bitmapWidth = bitmap.getWidth();
        int bitmapHeight = bitmap.getHeight();

        float scaleX = getIntrinsicWidth() / (float)bitmapWidth;
        float scaleY = getIntrinsicHeight() / (float)bitmapHeight;

        matrix.postScale(scaleX, scaleY);
        matrix.postTranslate(bounds.left, bounds.top);

        shader.setLocalMatrix(matrix);
    }

    /**
     * The rect's width cut to an int, so 120.7 becomes 120; the shader scale uses this value.
     */
    @Override
    public int getIntrinsicWidth() {
        return (int) bounds.width();
    }

    @Override
    public int getIntrinsicHeight() {
        return (int) bounds.height();
    }

    /**
     * Collects the bubble settings; only the rect is required.
     */
    public static class Builder {
        private RectF rect;
        private float arrowWidth = DEFAULT_ARROW_WIDTH;
        private float radius = DEFAULT_RADIUS;
        private float arrowHeight = DEFAULT_ARROW_HEIGHT;
        private float arrowOffset = DEFAULT_ARROW_OFFSET;
        private int color = DEFAULT_COLOR;
        private Bitmap bitmap;
        /**
         * These public defaults are read when a Builder is constructed, so changing them affects
         * only builders created afterwards.
         */
        public static float DEFAULT_ARROW_WIDTH = 25f;
        public static float DEFAULT_ARROW_HEIGHT = 25f;
        public static float DEFAULT_RADIUS = 20f;
        public static float DEFAULT_ARROW_OFFSET = 50f;
        public static int DEFAULT_COLOR = Color.RED;
        private ArrowDirection arrowDirection = ArrowDirection.LEFT;
        private FillType fillType = FillType.COLOR;
        private boolean centerArrow;

        public Builder setRect(RectF rect) {
            this.rect = rect;
            return this;
        }

        public Builder setArrowWidth(float arrowWidth) {
            this.arrowWidth = arrowWidth;
            return this;
        }

        /**
         * Stores twice the argument because the arcs use it as a box side, so the given value is
         * the visible corner radius. The default 20 is not doubled and gives a corner radius of
         * 10.
         */
        public Builder setRadius(float radius) {
            this.radius = radius * 2;
            return this;
        }

        public Builder setArrowHeight(float arrowHeight) {
            this.arrowHeight = arrowHeight;
            return this;
        }

        public Builder setArrowOffset(float arrowOffset) {
            this.arrowOffset = arrowOffset;
            return this;
        }

        /**
         * Also forces COLOR fill, so calling it after setFillType(BITMAP) switches the bubble back
         * to a solid color.
         */
        public Builder setColor(int color) {
            this.color = color;
            setFillType(FillType.COLOR);
            return this;
        }

        /**
         * Does not change the fill type; a bitmap shows only once setFillType(BITMAP) is called as
         * well.
         */
        public Builder setBitmap(Bitmap bitmap) {
            this.bitmap = bitmap;
            return this;
        }

        public Builder setArrowDirection(ArrowDirection arrowDirection) {
            this.arrowDirection = arrowDirection;
            return this;
        }

        public Builder setFillType(FillType fillType){
            this.fillType = fillType;
            return this;
        }

        public Builder setCenterArrow(boolean centerArrow) {
            this.centerArrow = centerArrow;
            return this;
        }

        /**
         * Fails fast when no rect was set; every other setting falls back to its default.
         */
        public BubbleDrawable build() {
            if (rect == null) {
                throw new IllegalArgumentException("BubbleDrawable Rect can not be null");
            }
            return new BubbleDrawable(this);
        }
    }
}

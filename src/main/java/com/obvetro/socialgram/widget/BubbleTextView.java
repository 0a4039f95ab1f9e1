/*
 * Paints a speech-bubble background with an arrow behind a TextView's text. Arrow size, corner
 * radius, arrow offset, colour, direction and one boolean flag are read from the BubbleView
 * styleable at construction. Padding is then widened on the arrow's side so the text clears the
 * arrow. A BubbleDrawable covering the whole view is rebuilt on size changes and after every
 * layout, and onDraw paints it before the text.
 */
package com.obvetro.socialgram.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.TextView;

import com.obvetro.socialgram.R;

public class BubbleTextView extends TextView {

    private BubbleDrawable bubble;
    private float cornerRadius;
    private float arrowHeight;
    private float arrowWidth;
    private float arrowOffset;
    private boolean shadowEnabled;
    private int bubbleColor;
    /**
     * Direction value 0 is used both when no attributes are given and when the direction attribute
     * is absent.
     */
    private BubbleDrawable.ArrowDirection arrowPosition = BubbleDrawable.ArrowDirection.fromValue(0);

    public BubbleTextView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        readAttributes(attrs);
    }

    public BubbleTextView(Context context)
    {
        super(context);
        readAttributes(null);
    }

    public BubbleTextView(final Context context, final AttributeSet attrs, final int defStyle)
    {
        super(context, attrs, defStyle);
        readAttributes(attrs);
    }

    private void readAttributes(AttributeSet attrs)
    {
        if(attrs != null){
            // Attributes are read by raw index into the styleable array, so indices 0 to 6 must
            // match the order in which BubbleView declares them.
            TypedArray arr = getContext().obtainStyledAttributes(attrs, R.styleable.BubbleView);

            arrowWidth = arr.getDimension(0, BubbleDrawable.Builder.DEFAULT_ARROW_WIDTH);
            arrowHeight = arr.getDimension(2, BubbleDrawable.Builder.DEFAULT_ARROW_HEIGHT);

            cornerRadius = arr.getDimension(1, BubbleDrawable.Builder.DEFAULT_RADIUS);
            arrowOffset = arr.getDimension(3, BubbleDrawable.Builder.DEFAULT_ARROW_OFFSET);

            bubbleColor = arr.getColor(4, BubbleDrawable.Builder.DEFAULT_COLOR);

            arrowPosition = BubbleDrawable.ArrowDirection.fromValue(arr.getInt(6, 0));
            // The flag at index 5 is kept in shadowEnabled and later passed to setCenterArrow.
            shadowEnabled = arr.getBoolean(5, false);

            arr.recycle();
        }

        // Runs once per construction; calling it again would add the arrow size a second time.
        // Without attributes the arrow fields are still zero, so the padding stays unchanged.
        applyArrowPadding();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {


        // A bubble is built only when both sides are positive; otherwise the existing bubble, if
        // any, is kept.
        super.onSizeChanged(w, h, oldw, oldh);

        // Update Bubble
        if(w > 0 && h > 0)
            buildBubble(w, h);
    }

    @Override
    public void layout(int l, int t, int r, int b) {
        super.layout(l, t, r, b);
        // Rebuilds the bubble from the current size after every layout pass, without the
        // positive-size check used in onSizeChanged.
        refreshBubble();
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        // The bubble is drawn first so the text from super.onDraw lands on top; until the first
        // build, nothing is drawn behind the text.
        if (bubble != null)
        {
            bubble.draw(canvas);
        }
        super.onDraw(canvas);
    }

    private void buildBubble(int w, int h)
    {
        buildBubbleRect(0,w,0,h);
    }

    private void refreshBubble()
    {
        // Update Bubble
        buildBubble(getWidth(), getHeight());
    }

    private void buildBubbleRect(int left, int right, int top, int bottom)
    {
        // The rectangle spans the whole view from its origin; padding does not shrink it.
        RectF rect = new RectF(left, top, right, bottom);
        bubble = new BubbleDrawable.Builder()
                .setRect(rect)
                .setArrowDirection(arrowPosition)
                .setFillType(BubbleDrawable.FillType.COLOR)
                .setRadius(cornerRadius)
                .setArrowHeight(arrowHeight)
                .setArrowWidth(arrowWidth)
                .setColor(bubbleColor)
                .setArrowOffset(arrowOffset)
                .setCenterArrow(shadowEnabled)
                .build();
    }

    private void applyArrowPadding()
    {
        int paddingLeft = getPaddingLeft();
        int paddingRight = getPaddingRight();
        int paddingTop = getPaddingTop();
        int paddingBottom = getPaddingBottom();
        switch (arrowPosition)
        {
            case LEFT:
                // The compound assignment truncates the float sum to int. For example, padding 10
                // plus an arrow width of 12.6 px gives 22.
                paddingLeft += arrowWidth;
                break;

            case RIGHT:
                paddingRight += arrowWidth;
                break;

            case TOP:
                paddingTop += arrowHeight;
                break;

            case BOTTOM:
                paddingBottom += arrowHeight;
                break;

            default:
                break;
        }

        setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
    }
}

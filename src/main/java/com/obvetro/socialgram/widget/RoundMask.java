/*
 * A LinearLayout that paints light grey filler shapes into chosen corners, so that against a
 * background of the same grey its corners look rounded by a quarter ellipse of cornerRadiusX by
 * cornerRadiusY. The constructor reads the two radii and a corner bit mask from attributes. onDraw
 * tests each bit and calls one draw method per enabled corner, and each of those fills the area
 * between the corner point and the arc.
 */
package com.obvetro.socialgram.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.LinearLayout;

import com.obvetro.socialgram.R;

public class RoundMask extends LinearLayout {


	// 圆角的高度
	private float cornerRadiusY = 10;
	// 圆角的宽度
	private float cornerRadiusX = 10;
	// 四个角
	private int cornerFlags = -1;

	// 画笔
	private Paint paint;

	public RoundMask(Context context) {
		this(context, null);
	}

	public RoundMask(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.roundrec);
		// Index 0 is the horizontal radius: a float attribute is taken as a raw pixel count, a
		// dimension is converted to pixels, and any other type leaves the default of 10.
		TypedValue cornerXValue = typedArray.peekValue(0);
		if (cornerXValue != null) {
			// 取出属性值类型
			switch (cornerXValue.type) {
			// 浮点类型
			case TypedValue.TYPE_FLOAT:
				cornerRadiusX = typedArray.getFloat(0, cornerRadiusX);
				break;
			// 尺寸
			case TypedValue.TYPE_DIMENSION:
				cornerRadiusX = typedArray.getDimension(0, cornerRadiusX);
				break;
			}
		}

		// The vertical radius follows the same type rules at index 1, so the two radii can differ
		// and the corner becomes a quarter ellipse.
		TypedValue cornerYValue = typedArray.peekValue(1);
		if (cornerYValue != null) {
			switch (cornerYValue.type) {
			case TypedValue.TYPE_FLOAT:
				// 获取纵向圆角属性值，默认为10
				cornerRadiusY = typedArray.getFloat(1, cornerRadiusY);
				break;
			case TypedValue.TYPE_DIMENSION:
				cornerRadiusY = typedArray.getDimension(1, cornerRadiusY);
				break;
			}
		}

		// 获得圆角标志属性值，默认为1
		cornerFlags = typedArray.getInt(2, 1);

		typedArray.recycle();

		initPaint(context);
	}

	private void initPaint(Context context) {
		paint = new Paint();
		// The fill colour is fixed, so the corners only look rounded over a background of this
		// same grey.
		paint.setColor(0xfff4f4f4);
		paint.setAntiAlias(true);
		// 必须设置，不然不会调用onDraw方法
		setWillNotDraw(false);
	}

	// 判断这四个角是否可见
	private boolean isCornerEnabled(int corner) {
		// A corner is drawn only when all its bits are set: 1 is top-left, 2 bottom-left, 4
		// top-right and 8 bottom-right, so a mask of 5 draws both top corners. The value -1 has
		// every bit set, so it is excluded explicitly. Without a flags attribute the constructor
		// reads 1, which enables only top-left.
		return cornerFlags != -1 && (cornerFlags & corner) == corner;
	}

	@Override
	public void onDraw(Canvas canvas) {
		// Drawing after super.onDraw puts the masks over the layout's own background, while
		// children are drawn later by dispatchDraw and stay on top of them.
		super.onDraw(canvas);
		// 画左上角
		if (isCornerEnabled(1)) {
			drawTopLeft(canvas);
		}
		// 画右上角
		if (isCornerEnabled(4)) {
			drawTopRight(canvas);
		}
		// 画左下角
		if (isCornerEnabled(2)) {
			drawBottomLeft(canvas);
		}
		// 画右下角
		if (isCornerEnabled(8)) {
			drawBottomRight(canvas);
		}
	}

	// 画右下角
	private void drawBottomRight(Canvas canvas) {
		Path path = new Path();
		// The outline runs from the bottom edge one radius in, to the corner, then one radius up
		// the right edge. arcTo's oval of twice the radii starts at 0 degrees, which is the point
		// just reached, and sweeps 90 back to the start. With radii 10 in a 200 by 100 view the
		// oval spans 180,80 to 200,100.
		path.moveTo(getWidth() - cornerRadiusX, getHeight());
		path.lineTo(getWidth(), getHeight());
		path.lineTo(getWidth(), getHeight() - cornerRadiusY);
		path.arcTo(new RectF(getWidth() - cornerRadiusX * 2, getHeight() - cornerRadiusY * 2, getWidth(), getHeight()), 0, 90);
		path.close();
		canvas.drawPath(path, paint);
	}

	// 画右上角
	private void drawTopRight(Canvas canvas) {
		Path path = new Path();
		path.moveTo(getWidth(), cornerRadiusY);
		path.lineTo(getWidth(), 0);
		path.lineTo(getWidth() - cornerRadiusX, 0);
		path.arcTo(new RectF(getWidth() - cornerRadiusX * 2, 0, getWidth(), 0 + cornerRadiusY * 2), -90, 90);
		path.close();
		canvas.drawPath(path, paint);
	}

	// 画左下角
	private void drawBottomLeft(Canvas canvas) {
		Path path = new Path();
		path.moveTo(0, getHeight() - cornerRadiusY);
		path.lineTo(0, getHeight());
		path.lineTo(cornerRadiusX, getHeight());
		path.arcTo(new RectF(0, getHeight() - cornerRadiusY * 2, 0 + cornerRadiusX * 2, getHeight()), 90, 90);
		path.close();
		canvas.drawPath(path, paint);
	}

	// 绘制左上角
	private void drawTopLeft(Canvas canvas) {
		// 创建路径
		Path path = new Path();
		// The arc sweeps -90 degrees from -90, counter-clockwise from the top of the oval to its
		// left side, and ends at the start point before close().
		path.moveTo(0, cornerRadiusY);
		path.lineTo(0, 0);
		path.lineTo(cornerRadiusX, 0);
		// 以（0，0，cornerRadiusX*2，cornerRadiusY*2）为矩形画弧
		path.arcTo(new RectF(0, 0, cornerRadiusX * 2, cornerRadiusY * 2), -90, -90);
		// 形成封闭区间
		path.close();
		// 画路径
		canvas.drawPath(path, paint);
	}
}

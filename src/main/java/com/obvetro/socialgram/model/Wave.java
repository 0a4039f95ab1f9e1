/*
 * Models one ring of a ripple animation, with a stroked paint whose alpha fades as the radius
 * grows. initRadius sets the minimum and maximum bounds, and setRadius advances the ring, wrapping
 * it back to the minimum.
 */
package com.obvetro.socialgram.model;

import android.content.Context;
import android.graphics.Paint;

import com.obvetro.socialgram.utils.ColorUtils;
import com.obvetro.socialgram.utils.DisplayUtils;

/**
 * 波纹类
 */
public class Wave {
	private float radius;
	private float maxRadius;
	private float minRadius;
	private int alpha;//透明度
	/**
	 * Upper alpha on Paint's 0 to 255 scale, applied at minRadius.
	 */
	private int maxAlpha = 94;
	private Paint paint;//画波纹的画笔
	 
	public Wave(Context context){
		init(context);
	}
	/**
	 * 初始化画笔
	 */
	 public void init(Context context){
		 paint = new Paint();
		 paint.setAntiAlias(true);//抗锯齿 
		 paint.setStyle(Paint.Style.STROKE);//画空心圆  
		 paint.setStrokeWidth(DisplayUtils.dpToPx(context, 1));
		 paint.setColor(ColorUtils.getProbeLineColor(context));
	}
	 /**
	  * 初始化半径
	  * @param maxRadius
	  * @param minRadius
	  */
	 public void initRadius(float maxRadius, float minRadius){
		 this.maxRadius = maxRadius;
		 this.minRadius = minRadius;
		 radius = minRadius;
		 // Alpha falls linearly to 0 at maxRadius. For example, with max 100, min 20 and radius
		 // 20, alpha is (80/80)*94 = 94.
		 alpha = (int) ((float)(maxRadius - radius)/(float)(maxRadius - minRadius)*maxAlpha);
		 paint.setAlpha(alpha);
	 }
	 
	@Override
	public String toString() {
		return "Wave [radius=" + radius + ", maxRadius=" + maxRadius
				+ ", minRadius=" + minRadius + "]";
	}
	public Paint getPaint() {
		return paint;
	}
	public float getMaxRadius() {
		return maxRadius;
	}
	public float getMinRadius() {
		return minRadius;
	}
	public float getRadius() {
		return radius;
	}
	public void setRadius(float radius) {
		this.radius = radius;
		// Reaching or passing maxRadius wraps back to minRadius, so the ring restarts at full
		// alpha.
		if(this.radius >= maxRadius){
			this.radius = minRadius;
		}
		 // For example, with max 100, min 20 and radius 60, alpha is (40/80)*94 = 47.
		 alpha = (int) ((float)(maxRadius - this.radius)*1.0f/(float)(maxRadius - minRadius)*maxAlpha);
		 paint.setAlpha(alpha);
	}
	public int getAlpha() {
		return alpha;
	}
	 
}

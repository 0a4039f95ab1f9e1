/*
 * JNI bridge for media work. Its static initializer loads the ffmpeg, lvjo and lvjt libraries and
 * then calls avRegisterAll, and the native methods need that loading to have happened. The
 * declarations cover video frames and metadata, image and video filtering, rendering and
 * recording. createCover and the native*Create* methods return a long, and most other calls take a
 * long handle as their first argument. The instance methods receive their handle as lpCThis rather
 * than reading it from a field, so a NativeUtil object carries no native state of its own.
 */
package com.obvetro.socialgram.utils;

import android.graphics.Bitmap;

import java.nio.ShortBuffer;

public class NativeUtil {
	/**
	 * Guards against loading twice. It is set before the loads, so any later call returns at once
	 * even if a load threw.
	 */
	private static boolean initialized = false;

	static {
		// Class initialization runs this before any NativeUtil method is used, so an explicit
		// loadLibraries call afterwards does nothing.
		loadLibraries();
	}

	public static void loadLibraries() {
		if (!initialized) {
			initialized = true;
			System.loadLibrary("ffmpeg");
			System.loadLibrary("lvjo");
			System.loadLibrary("lvjt");
			// Reached only after all three libraries have loaded, since this native method has to
			// be bound to one of them.
			avRegisterAll();
		}
	}

	public static native void avRegisterAll();

	public static native void cgeFilterImage_MultipleEffectsWriteBack(
			Bitmap bitmap, String SBlur, float blur);

	public static native void ffmpegcmd(int argc, String[] argv);

	/**
	 * The instance methods from here on operate on whatever native object the caller's lpCThis
	 * value identifies.
	 */
	public native void cleanup(long lpCThis);

	public native void init(long lpCThis, String strPath);

	public native int drawFrameAt(long lpCThis, Bitmap outBitmap, int frame,
			int type);

	public native int drawFrameAtSeconds(long lpCThis, Bitmap outBitmap,
			float second, int type);

	public native int getDuration(long lpCThis);

	public native int getWidth(long lpCThis);

	public native int getHeight(long lpCThis);

	public native int getRotate(long lpCThis);

	public native int getTotalFrames(long lpCThis);

	public native long createCover();

	//// 返回视频的所有信息
	public static native String getVideoInfo(String input);

	public static native boolean getFilterVideo(String input, String output,
			String filterType,
			final float progress, Bitmap bitmap, int width, float fraction,
			boolean silence, double start, double duration, float volume);

	public static native double getProcessProgress();

	public static native boolean setForceStop(boolean isStop);

	/**
	 * 获取输入文件指定帧画面, 然后保存成图片到相应的目录
	 * 
	 * @param second
	 *            指定的时间点
	 * @param intputVideoPath
	 *            视频的路径
	 * @param outputPicPath
	 *            图片保存的路径
	 */
	public static native int getPicture(float second, String intputVideoPath,
			String outputPicPath);

	// 一些特效相关
	public static native Bitmap cgeFilterImage_MultipleEffects(Bitmap bitmap,
			String sfilterType, float progress);

	public static native long cgeCreateBlendFilter(int bitmapWidth,
			int bitmapHeight, int type, int bitmap,
			int textureID, float mix);
	

	/**
	 * Returns the handle that the following native* filter calls take as their first argument.
	 */
	public static native long nativeCreateHandler();

	public static native boolean nativeInit(long handler, int texture,
			int width, int height, int flipScaleIndex);
	
	public static native boolean nativeInitWithBitmap(long handler, Bitmap bitmap);

	public static native void nativeUpdate(long handler, int texture,
			float[] matrix);

	public static native void nativeSetMaskTextureRatio(long handler,
			float ratio);

	public static native void nativeSrcResize(long handler, int w, int h);

	public static native boolean nativeSetFilterWithConfig(long handler,
			String config, boolean useParams, boolean batchThreshold);

	public static native void nativeSetFilterWidthConfig(long handler,
			String config);

	public static native void nativeSetFilterIntensity(long handler,
			float intensity);

	public static native void setImgFilterIntensity(long handler,
			float intensity, boolean force);

	public static native void nativeSetSrcRotation(long handler, float radius);

	public static native void nativeSetSrcFlipScale(long handler, float x,
			float y);

	public static native void nativeSetRenderFlipScale(long handler, float x,
			float y);

	public static native void nativeSetDrawerFlipScale(long handler, float x,
			float y);

	public static native void nativeProcessingFilters(long handler);

	public static native long nativeCreateRenderer();

	public static native void nativeRender(long handler, int left, int top,
			int width, int height);

	public static native long nativeCreateRecorder();

	public static native boolean nativeStartRecording(long handler, int type,
			String name, int flag);

	public static native void nativeRecordAudioFrame(long handler,
			ShortBuffer buffer, int len);

	public static native double nativeGetTimestamp(long handler);

	public static native double nativeGetAudioStreamtime(long handler);

	public static native boolean nativeEndRecording(long handler, boolean wait);

	public static native void nativeRunProc(long handler);

	public static native Bitmap nativeGetResultBitmap(long handler);

	public static native void nativeRelease(long handler);

	public static native void nativeImgRelease(long handler);

	public static native void nativeDrawResult(long handler);
}

/*
 * Wraps a native renderer, identified by a long handle, and forwards each setting, update,
 * processing and draw call to NativeUtil with that handle. A handle of 0 means there is no native
 * object: every method then does nothing, and init returns false. release frees the native object
 * and resets the handle to 0, so any call after it is ignored, including a second release.
 */
package com.obvetro.socialgram.utils.media;

import com.obvetro.socialgram.utils.NativeUtil;

public class MediaRenderer {
	
	/**
	 * Native renderer handle. It is 0 when none was created or after release, and a subclass can
	 * assign it after using the handle-less constructor.
	 */
	protected long handle;
	
	/** Creates an instance without a native renderer. */
	protected MediaRenderer(int unused) {
	}
	
	/**
	 * Creates the native object at once; whether it succeeded shows only through init's result.
	 */
	public MediaRenderer() {
		handle = NativeUtil.nativeCreateRenderer();
	}
	
	public boolean init(int width, int height, int bytesPerRow,
			int bytesPerPixel) {
		
		if(handle != 0) {
			return NativeUtil.nativeInit(handle, width, height, bytesPerRow, bytesPerPixel);
		}
		return false;
	}
	
	public void update(int pixelFormat, float[] matrix) {
		if(handle != 0) {
			NativeUtil.nativeUpdate(handle, pixelFormat, matrix);
		}
	}
	
	public void runProc() {
		if(handle != 0) {
			NativeUtil.nativeRunProc(handle);
		}
	}
	
	public void render(int x, int y, int width, int height) {
		if(handle != 0) {
			NativeUtil.nativeRender(handle, x, y, width, height);
		}
	}
	
	public void setSrcRotation(float deg) {
		if(handle != 0) {
			NativeUtil.nativeSetSrcRotation(handle, deg);
		}
	}
	
	public void setSrcFlipScale(float scaleX, float scaleY) {
		if(handle != 0) {
			NativeUtil.nativeSetSrcFlipScale(handle, scaleX, scaleY);
		}
	}
	
	public void setRenderFlipScale(float scaleX, float scaleY) {
		if(handle != 0) {
			NativeUtil.nativeSetRenderFlipScale(handle, scaleX, scaleY);
		}
	}
	
	public void setFilterWidthConfig(String filterConfigName) {
		if(handle != 0) {
			NativeUtil.nativeSetFilterWidthConfig(handle, filterConfigName);
		}
	}
	
	public void setFilterIntensity(float intensity) {
		if(handle != 0) {
			NativeUtil.nativeSetFilterIntensity(handle, intensity);
		}
	}
	
	public void srcResize(int width, int height) {
		if(handle != 0) {
			NativeUtil.nativeSrcResize(handle, width, height);
		}
	}
	
	public void release() {
		if(handle != 0) {
			NativeUtil.nativeRelease(handle);
			// Zeroing here makes every later call skip the native side instead of passing a freed
			// handle.
			handle = 0;
		}
	}

	public void setMaskTextureRatio(float maskTextureRatio) {
		if(handle != 0) {
			NativeUtil.nativeSetMaskTextureRatio(handle, maskTextureRatio);
		}
	}
}

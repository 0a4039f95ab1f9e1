package com.obvetro.socialgram.utils.media;

import android.graphics.Bitmap;

/**
 * Stand-in for the CGE engine's native library entry: the image loader it uses for filter
 * textures, and its blend modes, whose ordinal goes to the native video filter.
 */
public class FilterUtil {
	public interface ImageLoader {
		Bitmap loadImage(String path, Object arg);

		void recycleImage(Bitmap bitmap, Object arg);
	}

	/** In the native engine's order. */
	public enum FilterType {
		CGE_BLEND_MIX, CGE_BLEND_DISSOLVE, CGE_BLEND_DARKEN, CGE_BLEND_MULTIPLY, CGE_BLEND_COLORBURN,
		CGE_BLEND_LINEARBURN, CGE_BLEND_DARKER_COLOR, CGE_BLEND_LIGHTEN, CGE_BLEND_SCREEN, CGE_BLEND_COLORDODGE,
		CGE_BLEND_LINEARDODGE, CGE_BLEND_LIGHTERCOLOR, CGE_BLEND_OVERLAY, CGE_BLEND_SOFTLIGHT, CGE_BLEND_HARDLIGHT,
		CGE_BLEND_VIVIDLIGHT, CGE_BLEND_LINEARLIGHT, CGE_BLEND_PINLIGHT, CGE_BLEND_HARDMIX, CGE_BLEND_DIFFERENCE,
		CGE_BLEND_EXCLUDE, CGE_BLEND_SUBTRACT, CGE_BLEND_DIVIDE, CGE_BLEND_HUE, CGE_BLEND_SATURATION,
		CGE_BLEND_COLOR, CGE_BLEND_LUMINOSITY, CGE_BLEND_ADD, CGE_BLEND_ADDREV, CGE_BLEND_COLORBW
	}

	private static ImageLoader imageLoader;
	private static Object imageLoaderArg;

	public static void setLoadImageCallback(ImageLoader loader, Object arg) {
		imageLoader = loader;
		imageLoaderArg = arg;
	}
}

/*
 * Screen helpers for an Android app: dp-to-pixel conversion, screen size and density checks,
 * status bar height and tinting, and device-brand detection. Overloads without a Context use the
 * application context, and the others use the one passed in. Both density checks share one cached
 * densityDpi value, filled on the first call of either and never refreshed, where 0 means not yet
 * read. setStatusBarColor relies on getStatusBarHeight for the height of the view it adds.
 */
package com.obvetro.socialgram.utils;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvetro.socialgram.ui.MyApplication;

import java.lang.reflect.Method;
import java.util.Locale;

/**
 * 屏幕分辨率工具类
 */
public class DisplayUtils {
	private static int cachedDensityDpi = 0; // 缓存当前设备像素密度
	
	/**
	 * Rounds to the nearest pixel by adding 0.5 before truncating. For example, 10 dp at density
	 * 2.75 gives 27.5 + 0.5 = 28 px.
	 */
	public static int dpToPx(float dp) {
	    final float scale = MyApplication.getAppContext().getResources().getDisplayMetrics().density;
	    int pxValue = (int)(dp * scale + 0.5f);
		return pxValue;
	}
	
	/**
	 * Uses the same rounding as the overload above, but takes density from the given context's
	 * display metrics.
	 */
	public static int dpToPx(Context context, float dp) {
	    final float scale = context.getResources().getDisplayMetrics().density;
	    int pxValue = (int)(dp * scale + 0.5f);
		return pxValue;
	}
	
	/**
	 * 是否是高分辨率设备
	 */
    public static boolean isHighDpi() {
    	Context context = MyApplication.getAppContext();
    	// Reads the default display's metrics only once. Later calls from either overload reuse
    	// the cached value even if the density changes.
    	if (cachedDensityDpi == 0) {
			Display display = ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
			DisplayMetrics displayMetrics = new DisplayMetrics();
			display.getMetrics(displayMetrics);
			cachedDensityDpi = displayMetrics.densityDpi;
    	}
		// True at DENSITY_XXHIGH (480 dpi) or above.
		return cachedDensityDpi >= DisplayMetrics.DENSITY_XXHIGH;
	}
    
    /**
     * 是否是高分辨率设备
     * @param context
     */
    public static boolean isHighDpi(Context context) {
    	if (cachedDensityDpi == 0) {
    		Display display = ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
			DisplayMetrics displayMetrics = new DisplayMetrics();
			display.getMetrics(displayMetrics);
			cachedDensityDpi = displayMetrics.densityDpi;
    	}
		return cachedDensityDpi >= DisplayMetrics.DENSITY_XXHIGH;
	}
    
    /**
     * 获取设备屏幕宽度
     */
    public static int getScreenWidth() {
    	// WARN: 在多窗口模式下，获取的信息是获取的真个屏幕的尺寸，不是当前App窗口。  
		float screenWidth = MyApplication.getAppContext().getResources().getDisplayMetrics().widthPixels;
		return (int)screenWidth;
	}
    
    /**
     * 获取设备屏幕宽度
     * @param context
     */
    public static int getScreenWidth(Context context) {
    	// WARN: 在多窗口模式下，获取的信息是获取的真个屏幕的尺寸，不是当前App窗口。  
		float screenWidth = context.getResources().getDisplayMetrics().widthPixels;
		return (int)screenWidth;
	}

    /**
	 * 获取设别屏幕高度
	 */
	public static int getScreenHeight() {
		// WARN: 在多窗口模式下，获取的信息是获取的真个屏幕的尺寸，不是当前App窗口。
		float screenHeight = MyApplication.getAppContext().getResources().getDisplayMetrics().heightPixels;
		return (int)screenHeight;
	}

	/**
	 * Takes the top of the window's visible frame as the height. That top is 0 before layout or
	 * when nothing covers the top of the screen. In that case the height is read by reflection
	 * from the platform's internal status_bar_height dimension.
	 */
	public static int getStatusBarHeight(final Activity activity) {  
        Rect frame = new Rect();  
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);  
        int statusBarHeight = frame.top;  
  
        if (0 == statusBarHeight) {  
            Class<?> dimenClass;  
            try {  
                dimenClass = Class.forName("com.android.internal.R$dimen");  
                Object dimenInstance = dimenClass.newInstance();  
                // The field holds a resource id, which is read through an instance and converted
                // via its string form to an int.
                int resourceId = Integer.parseInt(dimenClass.getField("status_bar_height").get(dimenInstance).toString());  
                statusBarHeight = activity.getResources().getDimensionPixelSize(resourceId);  
            } catch (ClassNotFoundException e) {  
                e.printStackTrace();  
            } catch (IllegalAccessException e) {  
                e.printStackTrace();  
            } catch (InstantiationException e) {  
                e.printStackTrace();  
            } catch (NumberFormatException e) {  
                e.printStackTrace();  
            } catch (IllegalArgumentException e) {  
                e.printStackTrace();  
            } catch (SecurityException e) {  
                e.printStackTrace();  
            } catch (NoSuchFieldException e) {  
                e.printStackTrace();  
            }  
        }  
        return statusBarHeight;  
    }
	
	/** 
     * 设置状态栏颜色 
     */  
    @TargetApi(Build.VERSION_CODES.KITKAT)
	public static boolean setStatusBarColor(Activity activity, int statusColor){
        boolean success = false;
       // Below KitKat nothing is changed and false is returned.
       if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {  
           //获取window的decorView  
           Window window = activity.getWindow();  
           //设置Flag标识位  
           window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);  
 
           // The colored view is appended to the decor view at full width and status bar height.
           // Each call adds another view, and a height of 0 from getStatusBarHeight gives an
           // invisible one.
           ViewGroup decorViews = (ViewGroup) activity.getWindow().getDecorView();  
           //状态栏高度  
           LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(  
                     LinearLayout.LayoutParams.MATCH_PARENT, getStatusBarHeight(activity));  
           //fix 状态栏颜色  
           TextView statusBarTipView = new TextView(activity);  
           statusBarTipView.setBackgroundColor(statusColor);  
           statusBarTipView.setLayoutParams(layoutParams);  
 
           //添加我们自定义fix的状态栏到decorView中  
           decorViews.addView(statusBarTipView);
           success = true;
       }   
       return success; 
    }
    
    /**
	 * 判断运行的设备是否是小米
	 */
	public static boolean isXiaomi() {
		boolean is = false;
		// Matches the device info string against several brand spellings, written in Chinese
		// characters and in Latin letters with and without a space. Lowercasing with the ENGLISH
		// locale keeps the Latin matches the same under any default locale.
		String deviceInfo = MyApplication.getInstance().getDeviceInfo();
		if (deviceInfo.contains("小米") || deviceInfo.contains("红米") || deviceInfo.toLowerCase(Locale.ENGLISH).contains("xiaomi")
				|| deviceInfo.toLowerCase(Locale.ENGLISH).contains("redmi") || deviceInfo.toLowerCase(Locale.ENGLISH).contains("red mi")
				|| deviceInfo.toLowerCase(Locale.ENGLISH).contains("xiao mi")) {
			is = true;
		}
		return is;
	}
	
	/**
	 * 判断运行的设备是否是华为
	 */
	public static boolean isHuawei() {
		// Returns true only when all three checks pass: a vendor system version of at least 5, a
		// vendor API level above 9, and an installed vendor package whose version code is at least
		// 20401300.
		boolean is = false;
        float emui = 0;
        try {
            // SystemProperties is a hidden platform class, so its get method is reached by
            // reflection. Any failure leaves the version value 0.
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getDeclaredMethod("get", String.class);
            String version = (String)get.invoke(c, "ro.build.version.emui");
            if (!TextUtils.isEmpty(version)) {
                // Only the numeric part extracted from the property text is parsed as a float.
                emui = Float.parseFloat(StringUtil.extractDecimal(version));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        int hwEmui = 0;
        try {
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getDeclaredMethod("get", String.class);
            String version = (String)get.invoke(c, "ro.build.hw_emui_api_level");
            // An empty or non-numeric property throws NumberFormatException, which is caught below
            // and leaves the level 0.
            hwEmui = Integer.parseInt(version);
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        Context context = MyApplication.getAppContext();
        PackageManager pm = context.getPackageManager();
        int ver = 0;
        try {
            // A package that is not installed throws NameNotFoundException and leaves the version
            // code 0.
            PackageInfo pi = pm.getPackageInfo("com.huawei.hwid", 0);
            if(pi != null){
                ver = pi.versionCode;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        
        if (emui >= 5 && hwEmui > 9 && ver >= 20401300) {
        	is = true;
        }
        
		return is;
	}
}

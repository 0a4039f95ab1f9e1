package cn.sharesdk.framework;

/** Stand-in for MobTech ShareSDK (a share service): hands out the stand-in platforms by name. */
public class ShareSDK {
	public static Platform getPlatform(String name) {
		return new Platform(name);
	}
}

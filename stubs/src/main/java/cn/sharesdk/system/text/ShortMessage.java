package cn.sharesdk.system.text;

/** Stand-in for MobTech ShareSDK's ShortMessage platform: its name for ShareSDK.getPlatform. */
public class ShortMessage {
	public static final String NAME = "ShortMessage";
}

package cn.sharesdk.system.email;

/** Stand-in for MobTech ShareSDK's Email platform: its name for ShareSDK.getPlatform. */
public class Email {
	public static final String NAME = "Email";
}

package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

/**
 * Stand-in for Xiaomi MiPush (a push service). Nothing is sent and no push arrives: register and
 * alias commands succeed here, and their results reach the app's PushMessageReceiver by
 * broadcast, as the real client reports them. Aliases are kept in memory.
 */
public class MiPushClient {
	private static String regId;
	private static final List<String> aliases = new ArrayList<String>();

	public static void registerPush(Context context, String appId, String appKey) {
		synchronized (aliases) {
			if (regId == null) {
				regId = UUID.randomUUID().toString().replace("-", "");
			}
		}
		Logger.log("register " + appId);
		report(context, "register", "register", regId);
	}

	/** Only ends the registration: the real client reports nothing for it either. */
	public static void unregisterPush(Context context) {
		synchronized (aliases) {
			regId = null;
		}
		Logger.log("unregister");
	}

	public static void setAlias(Context context, String alias, String category) {
		synchronized (aliases) {
			if (!aliases.contains(alias)) {
				aliases.add(alias);
			}
		}
		report(context, "command", "set-alias", alias);
	}

	public static void unsetAlias(Context context, String alias, String category) {
		synchronized (aliases) {
			aliases.remove(alias);
		}
		report(context, "command", "unset-alias", alias);
	}

	public static List<String> getAllAlias(Context context) {
		synchronized (aliases) {
			return new ArrayList<String>(aliases);
		}
	}

	private static void report(Context context, String type, String command, String argument) {
		Intent intent = new Intent(PushMessageReceiver.ACTION);
		intent.setPackage(context.getPackageName());
		intent.putExtra("type", type);
		intent.putExtra("message", new MiPushCommandMessage(command,
				new ArrayList<String>(Arrays.asList(argument)), 0L, null));
		context.sendBroadcast(intent);
	}
}

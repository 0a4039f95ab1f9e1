/*
 * Serializable so it can ride in a broadcast Intent extra.
 */
package com.xiaomi.mipush.sdk;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** Stand-in for Xiaomi MiPush's command result (register, set-alias, unset-alias). */
public class MiPushCommandMessage implements Serializable {
	private final String command;
	private final ArrayList<String> arguments;
	private final long resultCode;
	private final String reason;

	MiPushCommandMessage(String command, ArrayList<String> arguments, long resultCode, String reason) {
		this.command = command;
		this.arguments = arguments;
		this.resultCode = resultCode;
		this.reason = reason;
	}

	public String getCommand() {
		return command;
	}

	public List<String> getCommandArguments() {
		return arguments;
	}

	public long getResultCode() {
		return resultCode;
	}

	public String getReason() {
		return reason;
	}
}

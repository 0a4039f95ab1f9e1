package com.obvetro.socialgram.standin;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the app's servers, which cannot be had here: starts the backend HTTP API
 * ({@link ApiServer} over {@link Backend}), the IM server ({@link ImServer}) and the upload and
 * media host ({@link MediaHost}) on 127.0.0.1, all state in memory.
 * <p>
 * {@link #start()} returns the settings the app must be given (its SharedPreferences keys).
 * Ports come from the system properties {@code standin.apiPort}, {@code standin.imPort} and
 * {@code standin.mediaPort}; 0 or none takes a free port.
 */
public final class StandInServers {

	private static Backend backend;
	private static ApiServer api;
	private static ImServer im;
	private static MediaHost media;
	private static Map<String, String> settings;

	private StandInServers() {
	}

	/** Starts all servers once and returns the settings for the app. */
	public static synchronized Map<String, String> start() {
		if (settings != null) {
			return settings;
		}
		try {
			media = new MediaHost();
			int mediaPort = media.start(Integer.getInteger("standin.mediaPort", 0));
			backend = new Backend(media);
			im = new ImServer(backend);
			int imPort = im.start(Integer.getInteger("standin.imPort", 0));
			backend.attachIm(im);
			api = new ApiServer(backend);
			int apiPort = api.start(Integer.getInteger("standin.apiPort", 0));
			String apiUrl = "http://127.0.0.1:" + apiPort + "/";
			String mediaUrl = "http://127.0.0.1:" + mediaPort + "/";
			backend.setDomains(apiUrl, mediaUrl, "127.0.0.1");
			Map<String, String> map = new LinkedHashMap<String, String>();
			map.put("interfacedomain", apiUrl);
			map.put("paramFallbackUrl", apiUrl + "getClientParamList");
			map.put("userResdomain", mediaUrl);
			map.put("usResdomain", mediaUrl);
			map.put("sharedomain", mediaUrl);
			map.put("helpdomain", mediaUrl);
			map.put("agreementdomain", mediaUrl);
			map.put("imdomain", "127.0.0.1");
			map.put("import", String.valueOf(imPort));
			map.put("uploaddomain", "127.0.0.1:" + mediaPort);
			settings = map;
			return settings;
		} catch (Exception e) {
			stop();
			throw new IllegalStateException("stand-in servers failed to start", e);
		}
	}

	/** The backend's state, for tests (SMS codes, marking an order paid). */
	public static synchronized Backend backend() {
		return backend;
	}

	public static synchronized void stop() {
		if (api != null) {
			api.stop();
		}
		if (im != null) {
			im.stop();
		}
		if (media != null) {
			media.stop();
		}
		api = null;
		im = null;
		media = null;
		backend = null;
		settings = null;
	}

	/** Starts the servers by hand, prints the settings and keeps running. */
	public static void main(String[] args) throws InterruptedException {
		for (Map.Entry<String, String> entry : start().entrySet()) {
			System.out.println(entry.getKey() + "=" + entry.getValue());
		}
		Thread.currentThread().join();
	}
}

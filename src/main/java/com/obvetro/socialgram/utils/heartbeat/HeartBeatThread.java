package com.obvetro.socialgram.utils.heartbeat;

import com.obvetro.socialgram.utils.Logger2;
import com.obvetro.socialgram.utils.PrefManager;

/**
 * Connects the client off the main thread to the IM host of pref "imdomain" on the port of pref
 * "import". A failed first attempt is retried by the reconnect handler.
 */
class HeartBeatThread extends Thread {

	private final HeartBeatClient client;

	HeartBeatThread(HeartBeatClient client) {
		this.client = client;
	}

	@Override
	public void run() {
		String host = PrefManager.getInstance().getString("imdomain");
		int port = PrefManager.getInstance().getInt("import");
		try {
			client.connect(port, host);
		} catch (Exception e) {
			Logger2.info(Logger2.imTag, "HeartBeatThread--connect fail: " + e.getMessage());
		}
	}
}

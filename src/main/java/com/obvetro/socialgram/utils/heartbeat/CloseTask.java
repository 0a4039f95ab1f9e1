package com.obvetro.socialgram.utils.heartbeat;

/**
 * Runs last on the client's executor: closes the connection without reconnecting, stops the
 * reconnect timer and the executor itself.
 */
class CloseTask implements Runnable {

	private final HeartBeatClient client;

	CloseTask(HeartBeatClient client) {
		this.client = client;
	}

	@Override
	public void run() {
		client.connected = false;
		if (client.workerGroup != null) {
			// Shutting the group down closes its channel; the reconnect handler sees the group
			// shutting down and does not retry.
			client.workerGroup.shutdownGracefully();
		}
		client.timer.stop();
		client.channel = null;
		client.executor.shutdown();
	}
}

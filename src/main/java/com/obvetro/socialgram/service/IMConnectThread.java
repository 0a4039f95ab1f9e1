/*
 * Stops the IMService's connection on this background thread, then has IMInitTask build a new
 * HeartBeatClient on the main thread.
 */
package com.obvetro.socialgram.service;

import com.obvetro.socialgram.utils.MainThreadRunner;

class IMConnectThread extends Thread{

	final IMService service;
	
	IMConnectThread(IMService service) {
		this.service = service;
	}

	@Override
	public void run() {
		service.connection.stop();
		MainThreadRunner.getInstance().runOnMainThread(
				new IMInitTask(this));
	}

}

/*
 * Posted to the main thread by IMConnectThread after the old connection stops, and installs a new
 * HeartBeatClient(true) on that thread's IMService.
 */
package com.obvetro.socialgram.service;

import com.obvetro.socialgram.utils.heartbeat.HeartBeatClient;

class IMInitTask implements Runnable{

	final IMConnectThread task;
	
	IMInitTask(IMConnectThread task) {
		this.task = task;
	}

	@Override
	public void run() {
		task.service.connection = new HeartBeatClient(true);
	}

}

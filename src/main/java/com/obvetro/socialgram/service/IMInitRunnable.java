/*
 * Replaces the connection of the IMService reached through the given IMBinder with a new
 * HeartBeatClient(true).
 */
package com.obvetro.socialgram.service;

import com.obvetro.socialgram.utils.heartbeat.HeartBeatClient;

class IMInitRunnable implements Runnable{

	final IMService.IMBinder task;
	
	IMInitRunnable(IMService.IMBinder task) {
		this.task = task;
	}

	@Override
	public void run() {
		task.service.connection = new HeartBeatClient(true);
	}

}

/*
 * Thread that runs the ConnectUtil's uploadPortrait, reached through the upload callback's owner,
 * off the calling thread.
 */
package com.obvetro.socialgram.utils;

class FaceDetectThread extends Thread {
	final PortraitUploadCallback owner;
	
	FaceDetectThread(PortraitUploadCallback owner) {
		this.owner = owner;
	}
	
	@Override
	public void run() {
		owner.owner.uploadPortrait();
	}
	
}

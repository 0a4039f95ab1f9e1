/*
 * Passes the push SDK's log output to Logger2 at info level, adding a fixed prefix and any
 * throwable it receives.
 */
package com.obvetro.socialgram.ui;

import com.obvetro.socialgram.utils.Logger2;
import com.xiaomi.channel.commonutils.logger.LoggerInterface;

class MyApplicationLogger implements LoggerInterface{
	final MyApplication application;
	
	MyApplicationLogger(MyApplication application) {
		this.application = application;
	}
	
	@Override
	public void log(String content, Throwable t) {
		Logger2.info(Logger2.logTag, "MyApplication--mipush--content:" + content, t);
	}
	
	@Override
	public void log(String content) {
		Logger2.info(Logger2.logTag, "MyApplication--mipush:" + content);
	}
}

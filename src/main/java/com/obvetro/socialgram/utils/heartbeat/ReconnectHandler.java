/*
 * Reconnects to one host and port after a channel closes, retrying with a growing delay. When a
 * channel goes inactive, the handler schedules itself on the timer. run() then asks the
 * HeartBeatClient to connect again and passes this same instance. channelActive on the new
 * connection resets the counter. Because the instance is shared, the attempt count carries over
 * from one connection to the next, and subclasses supply the pipeline handlers through
 * getHandlers.
 */
package com.obvetro.socialgram.utils.heartbeat;

import com.obvetro.socialgram.utils.Logger2;

import io.netty.bootstrap.Bootstrap;
import io.netty.channel.ChannelHandler;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;
import io.netty.util.Timeout;
import io.netty.util.Timer;
import io.netty.util.TimerTask;

import java.util.Date;
import java.util.concurrent.TimeUnit;

/**
 * 基于有效断开重连
 *
 */
@ChannelHandler.Sharable
public abstract class ReconnectHandler extends ChannelInboundHandlerAdapter implements HandlerProvider,TimerTask {

	/** 重连次数 */
	private int attempts;
	/** 是否开启重连 */
	private volatile boolean autoReconnect = true;
	/** 重连的远程服务域名或ip */
	private final String host;
	/** 重连的远程服务端口 */
	private final int port;
	/** 连接引导类 */
	private final Bootstrap bootstrap;
	/** 重连定时器 */
	private final Timer timer;
	/** 连接处理类 */
	private HeartBeatClient connector;


	/**
	 * @param connector     连接处理类
	 * @param bootstrap     连接引导类
	 * @param timer         重连定时器
	 * @param port          重连的远程服务端口
	 * @param host          重连的远程服务域名或ip
	 * @param autoReconnect 是否开启重连
	 */
	public ReconnectHandler(HeartBeatClient connector,Bootstrap bootstrap, Timer timer, int port,
	                        String host,  boolean autoReconnect) {
		this.connector = connector;
		this.bootstrap = bootstrap;
		this.timer = timer;
		this.port = port;
		this.host = host;
		this.autoReconnect = autoReconnect;
	}

	@Override
	public void channelActive(ChannelHandlerContext ctx) throws Exception {
		// 重置重试次数
		Logger2.info(Logger2.imTag,"channelActive");
		// A successful connection restarts the backoff at its shortest delay.
		attempts = 0;
		ctx.fireChannelActive();
	}

	@Override
	public void channelInactive(ChannelHandlerContext ctx) throws Exception {
		Logger2.info(Logger2.imTag,"channelInactive: "+new Date());
		// Retries stop once twelve reconnections have been scheduled without a successful
		// activation, or when autoReconnect is false.
		if (autoReconnect && attempts<12) {
			//重连次数限制
			attempts++;
			// The delay in milliseconds doubles with each attempt: attempt 1 gives 2<<1 = 4,
			// attempt 2 gives 8, and attempt 12 gives 8192.
			int timeout = 2 << attempts;
			Logger2.info(Logger2.imTag,"channelInactive timeout: "+timeout+",attempts:"+attempts);
			timer.newTimeout(this, timeout, TimeUnit.MILLISECONDS);
		}
		// The inactive event is forwarded whether or not a retry was scheduled.
		ctx.fireChannelInactive();
	}

	@Override
	public void run(Timeout timeout) throws Exception {
		// This instance is passed as the listener, so every new connection reports back to the
		// same counter.
		connector.connectWithListener(port, host,this);
	}
}

package com.obvetro.socialgram.utils.heartbeat;

import io.netty.channel.Channel;
import io.netty.channel.ChannelInitializer;

/**
 * Installs the handlers of the reconnect handler on each new channel.
 */
class PipelineInitializer extends ChannelInitializer<Channel> {

	private final ReconnectHandler handlers;

	PipelineInitializer(HeartBeatClient client, ReconnectHandler handlers) {
		this.handlers = handlers;
	}

	@Override
	protected void initChannel(Channel ch) throws Exception {
		ch.pipeline().addLast(handlers.getHandlers());
	}
}

/*
 * Shares state with HeartBeatClient. It clears owner.connected when the channel closes and
 * delivers through owner.handler. It checks owner.workerGroup to choose between the base class's
 * reconnect and passing the close on.
 */
package com.obvetro.socialgram.utils.heartbeat;

import android.os.Message;
import android.util.Base64;

import com.obvetro.socialgram.utils.Logger2;

import io.netty.bootstrap.Bootstrap;
import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import io.netty.channel.ChannelHandler;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.DelimiterBasedFrameDecoder;
import io.netty.handler.timeout.IdleStateHandler;
import io.netty.util.CharsetUtil;
import io.netty.util.Timer;

/**
 * The client's reconnecting handler and the end of its pipeline: frames end with "$_$", a writer
 * idle of HEARTBEAT_SECONDS sends "heart", and each other frame is Base64 of a JSON message that
 * goes to the client's MessageHandler as MSG_ARRIVED.
 */
@ChannelHandler.Sharable
class ClientConnector extends ReconnectHandler {

	private static final int HEARTBEAT_SECONDS = 20;
	private static final int MAX_FRAME_LENGTH = 1024 * 1024;
	private static final int MSG_ARRIVED = 1;

	private final HeartBeatClient owner;

	ClientConnector(HeartBeatClient owner, HeartBeatClient connector, Bootstrap bootstrap, Timer timer, int port,
			String host, boolean autoReconnect) {
		super(connector, bootstrap, timer, port, host, autoReconnect);
		this.owner = owner;
	}

	@Override
	public ChannelHandler[] getHandlers() {
		// Built fresh per connection, but this handler is the same Sharable instance each time.
		// The idle handler comes first so its writer-idle events after 20 s reach heartBeatState.
		// Frames over 1 MiB fail in the decoder, which strips the delimiter.
		return new ChannelHandler[] { new IdleStateHandler(0, HEARTBEAT_SECONDS, 0),
				new DelimiterBasedFrameDecoder(MAX_FRAME_LENGTH, Unpooled.copiedBuffer("$_$", CharsetUtil.UTF_8)),
				owner.heartBeatState, this };
	}

	@Override
	public void channelRead(ChannelHandlerContext ctx, Object msg) throws Exception {
		ByteBuf frame = (ByteBuf) msg;
		String text = frame.toString(CharsetUtil.UTF_8).trim();
		// The buffer is reference counted and this is the last handler, so it is released once its
		// text is copied.
		frame.release();
		if (text.isEmpty() || text.equals("heart")) {
			return;
		}
		String json;
		try {
			// Malformed Base64 makes Base64.decode throw IllegalArgumentException, handled below.
			json = new String(Base64.decode(text, Base64.DEFAULT), CharsetUtil.UTF_8);
		} catch (IllegalArgumentException e) {
			Logger2.info(Logger2.imTag, "ClientConnector--undecodable frame: " + text);
			return;
		}
		HeartBeatClient.MessageHandler handler = owner.handler;
		// With no handler set, the message is dropped.
		if (handler != null) {
			handler.sendMessage(Message.obtain(handler, MSG_ARRIVED, json));
		}
	}

	/**
	 * A closed connection is retried unless the client is being stopped.
	 */
	@Override
	public void channelInactive(ChannelHandlerContext ctx) throws Exception {
		owner.connected = false;
		// While the group shuts down, the close is passed on instead of reaching the base class's
		// reconnect.
		if (owner.workerGroup != null && owner.workerGroup.isShuttingDown()) {
			ctx.fireChannelInactive();
		} else {
			super.channelInactive(ctx);
		}
	}

	@Override
	public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) throws Exception {
		Logger2.info(Logger2.imTag, "ClientConnector--exceptionCaught: " + cause);
		// Closing leads to channelInactive, which reconnects unless the client is stopping.
		ctx.close();
	}
}

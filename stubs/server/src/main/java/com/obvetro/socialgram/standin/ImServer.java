package com.obvetro.socialgram.standin;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import io.netty.bootstrap.ServerBootstrap;
import io.netty.buffer.Unpooled;
import io.netty.channel.Channel;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioServerSocketChannel;
import io.netty.handler.codec.DelimiterBasedFrameDecoder;
import io.netty.handler.codec.string.StringDecoder;
import io.netty.util.AttributeKey;
import io.netty.util.concurrent.DefaultThreadFactory;

/**
 * Stand-in for the app's IM server (TCP, netty). Frames are {@code Base64(JSON)} ended by
 * {@code $_$}; {@code heart$_$} is ignored. A connection is bound to the user id in the {@code from}
 * of its frames. A chat message is acked to its sender at once (type 1, {@code msg} "0", or
 * "10008" when blocked or refused by the recipient's privacy) and relayed to its {@code to} with a
 * {@code sendTime}; messages stay queued for their recipient until the recipient's type-1 receipt
 * arrives, and are pushed again when it (re)connects. The backend pushes system messages the same way.
 */
class ImServer {

	private static final AttributeKey<Long> USER = AttributeKey.valueOf("standin.user");
	private static final String DELIMITER = "$_$";

	private final Backend backend;
	private final Map<Long, Channel> online = new ConcurrentHashMap<Long, Channel>();
	/** Per user, the frames sent to them and not yet receipted, by msgId. */
	private final Map<Long, Map<String, JSONObject>> pending = new ConcurrentHashMap<Long, Map<String, JSONObject>>();
	private EventLoopGroup group;
	private Channel server;

	ImServer(Backend backend) {
		this.backend = backend;
	}

	int start(int port) throws InterruptedException {
		group = new NioEventLoopGroup(2, new DefaultThreadFactory("stand-in-im", true));
		ServerBootstrap bootstrap = new ServerBootstrap().group(group).channel(NioServerSocketChannel.class)
				.childHandler(new ChannelInitializer<SocketChannel>() {
					@Override
					protected void initChannel(SocketChannel ch) {
						ch.pipeline().addLast(new DelimiterBasedFrameDecoder(1 << 20,
								Unpooled.copiedBuffer(DELIMITER, StandardCharsets.US_ASCII)));
						ch.pipeline().addLast(new StringDecoder(StandardCharsets.UTF_8));
						ch.pipeline().addLast(new FrameHandler());
					}
				});
		server = bootstrap.bind("127.0.0.1", port).sync().channel();
		return ((java.net.InetSocketAddress) server.localAddress()).getPort();
	}

	void stop() {
		if (server != null) {
			server.close();
		}
		if (group != null) {
			group.shutdownGracefully(0, 1, java.util.concurrent.TimeUnit.SECONDS);
		}
	}

	/** Queues a frame for a user until its receipt, and sends it now if the user is connected. */
	void push(long to, JSONObject frame) {
		Backend.put(frame, "sendTime", String.valueOf(System.currentTimeMillis()));
		Map<String, JSONObject> queue = queue(to);
		synchronized (queue) {
			queue.put(frame.optString("msgId"), frame);
		}
		Channel channel = online.get(to);
		if (channel != null) {
			write(channel, frame);
		}
	}

	private Map<String, JSONObject> queue(long userId) {
		Map<String, JSONObject> queue = pending.get(userId);
		if (queue == null) {
			pending.putIfAbsent(userId, new LinkedHashMap<String, JSONObject>());
			queue = pending.get(userId);
		}
		return queue;
	}

	private static void write(Channel channel, JSONObject frame) {
		String text = Base64.getEncoder().encodeToString(frame.toString().getBytes(StandardCharsets.UTF_8)) + DELIMITER;
		channel.writeAndFlush(Unpooled.copiedBuffer(text, StandardCharsets.UTF_8));
	}

	private void received(Channel channel, String text) {
		text = text.trim();
		if (text.isEmpty() || text.equals("heart")) {
			return;
		}
		JSONObject frame;
		try {
			frame = Backend.parse(new String(Base64.getMimeDecoder().decode(text), StandardCharsets.UTF_8));
		} catch (RuntimeException e) {
			return;
		}
		long from = frame.optLong("from");
		if (from <= 0) {
			return;
		}
		bind(channel, from);
		String type = frame.optString("msgType");
		String msgId = frame.optString("msgId");
		if (type.equals("1")) {
			Map<String, JSONObject> queue = queue(from);
			synchronized (queue) {
				queue.remove(msgId);
			}
			return;
		}
		long to = frame.optLong("to");
		if (to <= 0 || !frame.has("msg") || type.equals("0")) {
			return;
		}
		String status = backend.chatCheck(from, to);
		write(channel, Backend.obj("msgType", "1", "msgId", msgId, "msg", status, "from", String.valueOf(to),
				"to", String.valueOf(from)));
		if (status.equals("0")) {
			push(to, frame);
		}
	}

	/** Binds the connection to a user; a new binding gets the user's queued frames. */
	private void bind(Channel channel, long userId) {
		Long bound = channel.attr(USER).get();
		if (bound != null && bound == userId && online.get(userId) == channel) {
			return;
		}
		if (bound != null && bound != userId) {
			online.remove(bound, channel);
		}
		channel.attr(USER).set(userId);
		online.put(userId, channel);
		List<JSONObject> queued;
		Map<String, JSONObject> queue = queue(userId);
		synchronized (queue) {
			queued = new ArrayList<JSONObject>(queue.values());
		}
		for (JSONObject frame : queued) {
			write(channel, frame);
		}
	}

	private class FrameHandler extends SimpleChannelInboundHandler<String> {
		@Override
		protected void channelRead0(ChannelHandlerContext ctx, String msg) {
			received(ctx.channel(), msg);
		}

		@Override
		public void channelInactive(ChannelHandlerContext ctx) {
			Long userId = ctx.channel().attr(USER).get();
			if (userId != null) {
				online.remove(userId, ctx.channel());
			}
		}

		@Override
		public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) {
			if (cause instanceof java.io.IOException) {
				ctx.close();
			}
		}
	}
}

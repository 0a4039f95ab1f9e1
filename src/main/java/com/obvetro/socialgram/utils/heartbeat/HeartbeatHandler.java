/*
 * Writes a fixed heartbeat message to the peer each time an IdleStateHandler placed earlier in the
 * pipeline reports that the channel has not written for its set time. All other user events go on
 * down the pipeline. The class keeps no per-channel state, so one instance can be shared.
 */
package com.obvetro.socialgram.utils.heartbeat;

import com.obvetro.socialgram.utils.Logger2;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import io.netty.channel.ChannelHandler;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;
import io.netty.handler.timeout.IdleState;
import io.netty.handler.timeout.IdleStateEvent;
import io.netty.util.CharsetUtil;

/**
 * 心跳处理
 *
 */
@ChannelHandler.Sharable
public class HeartbeatHandler extends ChannelInboundHandlerAdapter {

	/** 心跳数据 */
	private static final ByteBuf heartbeat = Unpooled.unreleasableBuffer(Unpooled.copiedBuffer("heart$_$", CharsetUtil.UTF_8));

	/** 若channel在设定时间内没有write任何数据，则IdleStateHandler会触发一个IDLE事件， 然后由本类userEventTriggered()方法接住该事件 */
	@Override
	public void userEventTriggered(ChannelHandlerContext ctx, Object evt) throws Exception {
		if (evt instanceof IdleStateEvent) {
			// Reader-idle and all-idle events end here and are not passed on.
			if (((IdleStateEvent) evt).state() == IdleState.WRITER_IDLE) {
				// 向服务端发送心跳命令
				Logger2.info(Logger2.imTag,"write heartbeat to server "+System.currentTimeMillis());
				// duplicate() shares the bytes but has its own indexes, so a write never consumes
				// the shared buffer. The unreleasable wrapper stops a release after the write from
				// freeing it.
				ctx.writeAndFlush(heartbeat.duplicate());
			}
		} else {
			// Events that are not idle events go to the next handler unchanged.
			super.userEventTriggered(ctx, evt);
		}
	}
}

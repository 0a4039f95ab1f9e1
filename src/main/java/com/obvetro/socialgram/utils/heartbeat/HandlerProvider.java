package com.obvetro.socialgram.utils.heartbeat;

import io.netty.channel.ChannelHandler;

/**
 * Supplies the handlers to install on a channel.
 */
public interface HandlerProvider {

    /**
     * Returns the channel handlers for the connection.
     */
    public abstract ChannelHandler[] getHandlers();

}

package com.obvetro.socialgram.utils.heartbeat;

import android.content.Intent;
import android.util.Base64;

import com.obvetro.socialgram.ui.MyApplication;
import com.obvetro.socialgram.utils.Logger2;
import com.obvetro.socialgram.utils.PrefManager;

import io.netty.buffer.Unpooled;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelFutureListener;
import io.netty.util.CharsetUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Ends each connection attempt. On success it logs the socket in as the current user (a type "0"
 * frame carrying the token), marks the client connected with that userId and broadcasts
 * ACTION_IM_CONNECTED. A failed attempt is handed to the reconnect handler as an inactive channel.
 */
class ConnectListener implements ChannelFutureListener {

	private final HeartBeatClient client;

	ConnectListener(HeartBeatClient client) {
		this.client = client;
	}

	@Override
	public void operationComplete(ChannelFuture future) throws Exception {
		if (!future.isSuccess()) {
			client.connected = false;
			Logger2.info(Logger2.imTag, "ConnectListener--connect fail: " + future.cause());
			future.channel().pipeline().fireChannelInactive();
			return;
		}
		client.channel = future.channel();
		long userId = PrefManager.getInstance().getLong("userId");
		JSONObject login = new JSONObject();
		try {
			login.put("from", String.valueOf(userId));
			login.put("msgType", "0");
			login.put("msg", PrefManager.getInstance().getString("token"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String frame = Base64.encodeToString(login.toString().getBytes(), Base64.DEFAULT).replaceAll("\r|\n", "") + "$_$";
		client.channel.writeAndFlush(Unpooled.copiedBuffer(frame, CharsetUtil.UTF_8));
		client.lastHeartBeatTime = userId;
		client.connected = true;
		Logger2.info(Logger2.imTag, "ConnectListener--connected as " + userId);
		MyApplication.getAppContext().sendBroadcast(new Intent(HeartBeatClient.ACTION_IM_CONNECTED));
	}
}

/*
 * Keeps a Netty TCP connection to the IM server, sends chat messages and delivery acknowledgements
 * over it, and turns incoming frames into stored SCMessage records and app-wide broadcasts. Every
 * frame is a JSON object that is Base64-encoded, stripped of line breaks and ended with "$_$";
 * outgoing chat payloads are a second Base64 JSON object nested in the "msg" field. connect builds
 * the event loop group and bootstrap, then blocks in connectWithListener until the first attempt
 * completes. sendMessage stores and writes a message and adds it to monitoredMessages.
 * MessageHandler runs on the constructing thread's looper. It matches server acknowledgements
 * against that list, fails entries still unacknowledged after a minute, and parses inbound chat.
 */
package com.obvetro.socialgram.utils.heartbeat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;

import com.obvetro.socialgram.R;
import com.obvetro.socialgram.db.DBAdapter;
import com.obvetro.socialgram.model.DatAccount;
import com.obvetro.socialgram.model.DatFriend;
import com.obvetro.socialgram.model.SCMessage;
import com.obvetro.socialgram.service.BaseService;
import com.obvetro.socialgram.ui.ChatDetailActivity;
import com.obvetro.socialgram.ui.FriendsFragment;
import com.obvetro.socialgram.ui.MyApplication;
import com.obvetro.socialgram.ui.PersonalFragment;
import com.obvetro.socialgram.utils.AppUtil;
import com.obvetro.socialgram.utils.PrefManager;
import com.obvetro.socialgram.utils.StringUtil;
import com.obvetro.socialgram.utils.CrashHandler;
import com.obvetro.socialgram.utils.DisplayUtils;
import com.obvetro.socialgram.utils.JsonUtils;
import com.obvetro.socialgram.utils.Logger2;
import com.obvetro.socialgram.utils.ConnectUtil;
import com.obvetro.socialgram.widget.ToastUtils;

import io.netty.bootstrap.Bootstrap;
import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import io.netty.channel.Channel;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelFutureListener;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.nio.NioSocketChannel;
import io.netty.handler.logging.LogLevel;
import io.netty.handler.logging.LoggingHandler;
import io.netty.util.HashedWheelTimer;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 长连接客户端
 */
public class HeartBeatClient {

    /**
     * The name is upper-cased with Locale.ENGLISH so it does not depend on the device locale. This
     * gives "COM.OBVETRO.SOCIALGRAM.UTILS.HEARTBEAT.HEARTBEATCLIENT.SEND_SUC". Receivers must match
     * this exact string.
     */
    public static final String ACTION_SEND_SUCCESS = HeartBeatClient.class.getName().toUpperCase(Locale.ENGLISH) + ".SEND_SUC";
    /**
     * Broadcast with "message_id" and, where known, "friend" and "reason" extras when a send fails
     * locally or the server reports a failure.
     */
    public static final String ACTION_SEND_FAIL = HeartBeatClient.class.getName().toUpperCase(Locale.ENGLISH) + ".SEND_FAIL";
    /**
     * Sent for inbound messages whose subject is not handed to MessageDeliveryTask, with "friend"
     * and "message_id" extras.
     */
    public static final String ACTION_RECEIVE_NEW_MSG = HeartBeatClient.class.getName().toUpperCase(Locale.ENGLISH) + ".RECEIVE_NEW_MSG";
    /**
     * Sent by sendMessage with "message_id" and "friend" once the message is saved, before any
     * network write is tried.
     */
    public static final String ACTION_SEND_MSG = HeartBeatClient.class.getName().toUpperCase(Locale.ENGLISH) + ".SEND_MSG";

    /**
     * Handed to ClientConnector in connect together with the bootstrap, port and host.
     */
    protected final HashedWheelTimer timer = new HashedWheelTimer();
    private Bootstrap bootstrap;
    protected Channel channel;
    NioEventLoopGroup workerGroup;
    final HeartbeatHandler heartBeatState = new HeartbeatHandler();

    /**
     * Entries leave when a success acknowledgement with their id arrives or when the monitor times
     * them out.
     */
    private List<SCMessage> monitoredMessages = new ArrayList<SCMessage>(); // 待确认送达的消息
    /**
     * Sender nickname and avatar URL written into the "nick" and "head" fields of every outgoing
     * body. They are loaded in the constructor and refreshed by AccountChangeReceiver.
     */
    private String myHeadUrl = "";
    private String myNick = "";
    boolean connected = false; // 是否已连接 IM
    /**
     * -1 until a heartbeat time is recorded; read through getLastHeartBeatTime.
     */
    protected long lastHeartBeatTime = -1;
    private ReconnectHandler listener;
    /**
     * Attached to every connect future in connectWithListener.
     */
    private ChannelFutureListener connectListener = new ConnectListener(this); // 链接服务器 Listener
    private String host;
    private int port;
    /**
     * Cleared by stop. The constructor, sendMessage and the monitor loop all post through it.
     */
    MessageHandler handler = new MessageHandler(this); // 处理IM消息,发送通知
    /**
     * Single thread, so CloseTask and MessageDeliveryTask instances run one at a time, in the
     * order they were submitted.
     */
    ExecutorService executor = Executors.newSingleThreadExecutor();
    com.imageloader.cache.DiskCache dispatcher = AppUtil.createDiskCache();

    /**
     * Not upper-cased and joined without a dot:
     * "com.obvetro.socialgram.utils.heartbeat.HeartBeatClientACTION_IM_CONNECTED".
     */
    public static final String ACTION_IM_CONNECTED = HeartBeatClient.class.getName() + "ACTION_IM_CONNECTED";
    /**
     * Sent as an ordered broadcast with "message_id" when a subject "-2" message arrives.
     */
    public static final String ACTION_MATCH_SUCCESS = HeartBeatClient.class.getName() + "ACTION_MTACH_SUC";

    public HeartBeatClient(boolean match) {
        super();
        // If no account is stored, myNick and myHeadUrl keep their empty defaults until the
        // receiver fires.
        DatAccount account = ConnectUtil.getInstance().loadAccount();
        if (account != null) {
            myHeadUrl = account.getImageUrl();
            myNick = account.getNickname();
        }

        // Registered on the application context so it outlives any activity; stop unregisters it.
        accountReceiver = new AccountChangeReceiver();
        IntentFilter accountIntentFilter = new IntentFilter(ConnectUtil.balanceSucAction);
        MyApplication.getAppContext().getApplicationContext().registerReceiver(accountReceiver, accountIntentFilter);

        HeartBeatThread heartBeatThread = new HeartBeatThread(this);
        heartBeatThread.start();

        // With match set, the delivery monitor loop starts at once instead of waiting for the
        // first send.
        if (match) {
            handler.removeMessages(2);
            handler.sendEmptyMessage(2);
        }
    }

    public long getLastHeartBeatTime() {
        return lastHeartBeatTime;
    }

    public void stop() {
        // Closing is queued on the executor rather than done inline. stop therefore returns
        // without waiting, and the close runs after any delivery task already queued.
        executor.execute(new CloseTask(this));
        // The pending monitor tick is removed before the handler reference is dropped, which ends
        // the 100 ms loop.
        if (handler != null) {
            handler.removeMessages(2);
            handler = null;
        }
        if (accountReceiver != null) {
            MyApplication.getAppContext().getApplicationContext().unregisterReceiver(accountReceiver);
            accountReceiver = null;
        }
    }

    /**
     * 开始连接
     * 
     * @param port
     * @param host
     * @throws Exception
     */
    public void connect(int port, final String host) throws Exception {
        Logger2.info(Logger2.imTag, "HeartBeatsClient--init--connect");
        // Every call creates a fresh event loop group and bootstrap, and the host and port given
        // here replace any earlier values.
        workerGroup = new NioEventLoopGroup();
        this.port = port;
        this.host = host;
        bootstrap = new Bootstrap();
        // This LoggingHandler is replaced by a PipelineInitializer in connectWithListener before
        // any connect happens.
        bootstrap.group(workerGroup).channel(NioSocketChannel.class).handler(new LoggingHandler(LogLevel.INFO));
        // The ClientConnector is stored as listener and passed to the first connect.
        listener = new ClientConnector(this, this, bootstrap, timer, port, host, true);
        this.connectWithListener(port, host, listener);
    }

    /**
     * 链接服务器
     * 
     * @param port
     * @param host
     * @param nettylistener
     * @throws Exception
     */
    public void connectWithListener(int port, final String host, ReconnectHandler nettylistener) throws Exception {

        ChannelFuture f;
        try {
            // Locking the bootstrap keeps each handler replacement paired with its own connect
            // call. Two concurrent callers therefore cannot connect with each other's initializer.
            synchronized (bootstrap) {
                bootstrap.handler(new PipelineInitializer(this, nettylistener));
                f = bootstrap.connect(host, port);
                f.addListener(connectListener);
            }
            // Wait until the connection attempt completes.
            f.sync();
        } catch (Throwable e) {
            // Any failure, including interruption while waiting in sync, is logged and then
            // rethrown as a checked Exception that wraps the cause.
            String crashInfo = CrashHandler.buildCrashReport(e);

            // For an unresolvable host only the exception name is logged, not the full report.
            String detailInfo = crashInfo.contains("UnresolvedAddressException") ? "UnresolvedAddressException" : crashInfo;
            Logger2.info(Logger2.imTag, "connect fail: " + detailInfo + ",host:" + host + ",port:" + port);

            throw new Exception("connects to  fails", e);
        }
    }

    /**
     * 发送已经反馈消息
     * 
     * @param msgId
     */
    public void sendFeedback(String msgId) {
        Logger2.info(Logger2.imTag, "HeartBeatsClient----sendFeedback");
        // With no channel the acknowledgement is dropped without any failure signal.
        if (null != channel) {
            String userId = String.valueOf(PrefManager.getInstance().getLong("userId"));
            JSONObject message = new JSONObject();
            try {
                message.put("from", userId);
                // "1" is also the msgType that MessageHandler treats as an acknowledgement when it
                // arrives from the server.
                message.put("msgType", "1");
                message.put("msgId", msgId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Android's Base64.DEFAULT wraps its output in lines and ends with a newline.
            // Stripping CR and LF keeps the whole frame, including the "$_$" delimiter, free of
            // line breaks.
            String msgAll = Base64.encodeToString(message.toString().getBytes(), Base64.DEFAULT) + "$_$";
            msgAll = msgAll.replaceAll("\r|\n", "");
            Logger2.info(Logger2.imTag, "sendFeedback: " + msgAll);
            // The frame bytes come from getBytes and so use the platform default charset.
            final ByteBuf msg = Unpooled.buffer(msgAll.getBytes().length);
            msg.writeBytes(msgAll.getBytes());
            channel.writeAndFlush(msg);
        }
    }

    public boolean isConnected() {
        return this.connected;
    }

    public void sendMessage(final SCMessage message) {
        boolean hasSendMessage = false;

        final String messageId = message.getId();
        final long friendId = message.getFriendId();
        // The message is saved and announced before the channel check, so the UI sees it even when
        // a failure follows right after.
        new DBAdapter(MyApplication.getAppContext()).saveMessage(message);
        Intent msg = new Intent(ACTION_SEND_MSG);
        msg.putExtra("message_id", messageId);
        msg.putExtra("friend", friendId);
        MyApplication.getAppContext().sendBroadcast(msg);
        if (null != channel) {
            try {
                long myId = PrefManager.getInstance().getLong("userId");
                boolean tomeMsg = message.isReceive();
                // For a message flagged as received, the friend is the sender; otherwise this user
                // is. Example: with friendId 42, myId 7 and isReceive false, from is 7 and to is
                // 42.
                long fromId = tomeMsg ? friendId : myId;
                long toId = tomeMsg ? myId : friendId;

                // buildMessageBody returns Base64 text. That alphabet has no quote or backslash,
                // so the text can sit between the quotes of the format string without escaping.
                String messageBody = buildMessageBody(message);
                String messageType = message.getMsgSubject();
                String formatString = "{\"from\":\"%s\",\"to\":\"%s\",\"msg\":\"%s\",\"msgType\":\"%s\",\"msgId\":\"%s\"}";
                String messageInfo = String.format(formatString, fromId, toId, messageBody, messageType, messageId);
                Logger2.info(Logger2.imTag, "HeartBeatsClient--sendMessage: " + messageInfo);

                String messageAll = Base64.encodeToString(messageInfo.getBytes(), Base64.DEFAULT) + "$_$";
                messageAll = messageAll.replaceAll("\r|\n", "");
                final ByteBuf receiveby = Unpooled.buffer(messageAll.getBytes().length);
                receiveby.writeBytes(messageAll.getBytes());
                // writeAndFlush is asynchronous in Netty, so hasSendMessage only records that the
                // write was issued. Delivery is judged later by the acknowledgement or by the
                // monitor timeout.
                channel.writeAndFlush(receiveby);
                hasSendMessage = true;

                /** 将所有成功发送的放到列表里面去 监控客户端消息是否收到 当收到的时候 从列表中删除 */
                message.setMoniterTime(System.currentTimeMillis());
                // The monitor fails this message once more than 60000 ms have passed since this
                // time while its stored state is still "2".
                monitoredMessages.add(message);
                /** 启动消息送达监控 */
                handler.removeMessages(2);
                // Removing before posting keeps a single monitor loop running instead of one loop
                // per send.
                handler.sendEmptyMessage(2);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Reached when channel is null or buildMessageBody threw. The failure goes through the
        // handler, so the broadcast and the state update happen on its thread.
        if (!hasSendMessage) {
            Message failedMessage = handler.obtainMessage();
            Bundle data = new Bundle();
            data.putString("message_id", messageId);
            data.putLong("friend", friendId);
            failedMessage.setData(data);
            failedMessage.what = MessageHandler.MSG_SEND_FAIL;
            handler.sendMessage(failedMessage);
        }
    }

    /**
     * Static and holding only a weak reference, so queued messages do not keep a discarded client
     * alive. Each message is ignored once the client has been collected.
     */
    static class MessageHandler extends Handler {
        private WeakReference<HeartBeatClient> owner;
        private static final int MSG_ARRIVED = 1; // 消息到达
        private static final int MONITER_MSG_NOT_ARRIVE = 2; // 监控未送达消息的 命令字
        private static final int MSG_SEND_FAIL = 5;

        private MessageHandler(HeartBeatClient owner) {
            this.owner = new WeakReference<HeartBeatClient>(owner);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Every case runs under StringUtil.SYN_IM_MSG_KEY, so cases are serialised with any
            // other code that locks the same key.
            synchronized (StringUtil.SYN_IM_MSG_KEY) {
                HeartBeatClient client = owner.get();
                if (null == client) {
                    return;
                }
                switch (msg.what) {
                case MSG_SEND_FAIL: {
                    Bundle data = msg.getData();
                    String messageId = data.getString("message_id");
                    // -1 is the fallback when the bundle carries no friend id.
                    long friendId = data.getLong("friend", -1);
                    Intent failedIntent = new Intent(ACTION_SEND_FAIL);
                    failedIntent.putExtra("message_id", messageId);
                    failedIntent.putExtra("friend", friendId);
                    MyApplication.getAppContext().sendBroadcast(failedIntent);
                    // The stored state becomes "4", the same value written when the server reports
                    // a failed send.
                    new DBAdapter(MyApplication.getAppContext()).updateMessageState(messageId, "4");
                    break;
                }
                case MSG_ARRIVED:
                    // obj must be a JSON string. A malformed one is caught below, and the message
                    // is dropped with only a stack trace.
                    String value = (String) msg.obj;
                    try {
                        JSONObject json = new JSONObject(value);
                        if (null != json) {
                            String subject = json.optString("msgType");
                            long from = json.optLong("from");// 消息发送方
                            long to = json.optLong("to");// 消息接收方
                            long myId = PrefManager.getInstance().getLong("userId");
                            // friendId is whichever party is not this user. Example: with myId 7,
                            // both from 7, to 42 and from 42, to 7 give 42.
                            long friendId = (myId == from) ? to : from;
                            String msgId = json.optString("msgId");
                            String sendTime = json.optString("sendTime");

                            String disposeMsg = "";
                            // Subjects "1", "-2" and "-1" are logged without Base64-decoding msg.
                            // This matches buildIncomingMessage, which also leaves "-2" and "-1"
                            // bodies undecoded.
                            if (subject.equals("1") || subject.equals("-2") || subject.equals("-1")) {
                                Logger2.info(Logger2.imTag, "HeartBeatsClient--handleMessage  MSG_ARRIVED  msgId:" + msgId + ",subject:" + subject);

                            } else {
                                disposeMsg = json.optString("msg");
                                if (!TextUtils.isEmpty(disposeMsg)) {
                                    disposeMsg = new String(Base64.decode(disposeMsg, Base64.DEFAULT));
                                }
                                Logger2.info(Logger2.imTag, "HeartBeatsClient--handleMessage  MSG_ARRIVED  msgId:" + msgId + ",subject:" + subject + ",msg:"
                                        + disposeMsg);
                            }

                            DBAdapter adapter = new DBAdapter(MyApplication.getAppContext());
                            if (subject.equals("1")) {// 消息反馈
                                String status = json.optString("msg");
                                // A msg of "0" counts as success. Any other value is treated as an
                                // error code: it is looked up through ConnectUtil.getErrorMessage
                                // and shown as a toast.
                                if (status.equals("0")) {
                                    Intent intent = new Intent(ACTION_SEND_SUCCESS);
                                    intent.putExtra("message_id", msgId);
                                    MyApplication.getAppContext().sendBroadcast(intent);
                                    adapter.updateMessageState(msgId, "3");
                                    // 消息发送成功后 删除
                                    for (int i = 0; i < client.monitoredMessages.size(); i++) {
                                        // Only the first entry with this id is removed. An
                                        // acknowledgement for an id not in the list changes
                                        // nothing here.
                                        if (client.monitoredMessages.get(i).getId().equals(msgId)) {
                                            client.monitoredMessages.remove(i);
                                            break;
                                        }
                                    }
                                    Logger2.info(Logger2.imTag, "HeartBeatsClient--handleMessage  MSG_ARRIVED  moniterMSGs:" + client.monitoredMessages.toString());
                                } else {
                                    Intent intent = new Intent(ACTION_SEND_FAIL);
                                    intent.putExtra("message_id", msgId);
                                    intent.putExtra("friend", friendId);
                                    String content = ConnectUtil.getErrorMessage(status, status);
                                    intent.putExtra("reason", content);
                                    ToastUtils.showWarning(content);
                                    MyApplication.getAppContext().sendBroadcast(intent);
                                    adapter.updateMessageState(msgId, "4");
                                }
                            } else {// 消息接收
                                SCMessage message = client.buildIncomingMessage(subject, from, to, msgId, sendTime, json.optString("msg"));
                                // null means neither from nor to is this user. Returning here also
                                // skips the feedback sent below.
                                if (null == message) {
                                    return;
                                }

                                ChatDetailActivity chatWin = ChatDetailActivity.getInstance();

                                // A message from the friend whose chat is currently open gets
                                // state "1" before it is saved.
                                if (null != chatWin && chatWin.getFriendId() == friendId) {
                                    message.setState("1");
                                }
                                adapter.saveMessage(message);
                                // Image, video, location and voice messages go to
                                // MessageDeliveryTask on the single-thread executor. All other
                                // subjects broadcast ACTION_RECEIVE_NEW_MSG here.
                                if (subject.equals("3") || subject.equals("6") || subject.equals("7") || subject.equals("4")) {
                                    client.executor.execute(new MessageDeliveryTask(this, message, client, friendId, msgId));
                                } else {
                                    Intent intent = new Intent(ACTION_RECEIVE_NEW_MSG);
                                    intent.putExtra("friend", friendId);
                                    intent.putExtra("message_id", msgId);
                                    MyApplication.getAppContext().sendBroadcast(intent);
                                }
                                // A "-2" message also triggers a friends reload, the
                                // withdraw-success broadcast and the ordered ACTION_MATCH_SUCCESS
                                // broadcast.
                                if (subject.equals("-2")) {
                                    final Intent intentLoadMore = new Intent(FriendsFragment.actionLoadMore);
                                    MyApplication.getAppContext().sendBroadcast(intentLoadMore);
                                    final Intent withdrawIntent = new Intent(PersonalFragment.ACTION_WITHDRAW_SUC);
                                    MyApplication.getAppContext().sendBroadcast(withdrawIntent);
                                    // 匹配成功
                                    Intent intentMatch = new Intent(ACTION_MATCH_SUCCESS);
                                    intentMatch.putExtra("message_id", msgId);
                                    MyApplication.getAppContext().sendOrderedBroadcast(intentMatch, null);
                                }

                                /** 收到消息后 向服务器发送已收到的反馈 */
                                client.sendFeedback(msgId);
                            }

                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case MONITER_MSG_NOT_ARRIVE:
                    // The loop reschedules itself before the scan. It re-posts every 100 ms while
                    // entries remain and stops on the first tick that finds the list empty.
                    client.handler.removeMessages(MONITER_MSG_NOT_ARRIVE);
                    if (client.monitoredMessages.size() > 0) {
                        client.handler.sendEmptyMessageDelayed(MONITER_MSG_NOT_ARRIVE, 100);
                    }
                    List<Integer> deleted = new ArrayList<Integer>();
                    for (int i = 0; i < client.monitoredMessages.size(); i++) {
                        SCMessage temMessage = client.monitoredMessages.get(i);
                        long monitorTime = temMessage.getMoniterTime();

                        // Only entries older than 60 s are checked, and of those only entries
                        // whose stored state is still "2" are failed. Older entries in any other
                        // state stay in the list.
                        if ((System.currentTimeMillis() - monitorTime) > (60 * 1000)) {
                            DBAdapter adapter = new DBAdapter(MyApplication.getAppContext());
                            String messageId = temMessage.getId();
                            String state = adapter.getMessageState(messageId);
                            if (state.equals("2")) {
                                Message failedMessage = client.handler.obtainMessage();
                                Bundle data = new Bundle();
                                data.putString("message_id", messageId);
                                data.putLong("friend", temMessage.getFriendId());
                                failedMessage.setData(data);
                                failedMessage.what = MSG_SEND_FAIL;
                                // The failure is posted as MSG_SEND_FAIL on the same handler, so
                                // it is processed after this tick finishes.
                                client.handler.sendMessage(failedMessage);

                                Logger2.info(Logger2.imTag, "HeartBeatsClient--handleMessage MONITER_MSG_NOT_ARRIVE MSG_SEND_FAIL,msgId:" + messageId + ",moniterMSGs:"
                                        + client.monitoredMessages.toString());
                                deleted.add(i);
                            }
                        }
                    }
                    // 从后往前删除，避免下标错位
                    for (int i = deleted.size() - 1; i >= 0; i--) {
                        // Example: with deleted [1, 3], index 3 is removed first, so index 1 still
                        // points at the intended message.
                        int j = deleted.get(i).intValue();
                        client.monitoredMessages.remove(j);
                    }
                    break;
                default:
                    break;
                }
            }
        }

    }

    /**
     * Set in the constructor and cleared in stop, so the receiver is unregistered only once.
     */
    private AccountChangeReceiver accountReceiver;

    private class AccountChangeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent == null)
                return;
            String action = intent.getAction();
            if (action == null)
                return;
            // Re-reads the stored account so later outgoing bodies carry the updated nickname and
            // avatar.
            if (action.equals(ConnectUtil.balanceSucAction)) {
                DatAccount account = ConnectUtil.getInstance().loadAccount();

                if (account != null) {
                    myNick = account.getNickname();

                    myHeadUrl = account.getImageUrl();
                }
            }
        }

    }

    /**
     * 收到 server 端的消息
     * 
     * @param subject
     * @param from
     * @param to
     * @param msgId
     * @param sendTime
     * @param body
     * @return
     * @throws JSONException
     */
    private SCMessage buildIncomingMessage(String subject, long from, long to, String msgId, String sendTime, String body) throws JSONException {

        // Frames in which neither from nor to equals the stored userId are rejected with null.
        long id = PrefManager.getInstance().getLong("userId");
        boolean correct = (from == id || to == id);
        if (!correct) {
            return null;
        }

        boolean tomeMessage = (to == id);

        long friendId = tomeMessage ? from : to;
        // Incoming messages get state "1" and flag "0"; this user's own echoed messages get state
        // "0" and flag "3".
        String state = tomeMessage ? "1" : "0";
        // Apart from the two system subjects, the body arrives as Base64 and is decoded to JSON
        // text here. A result that is not JSON throws JSONException to the caller.
        if (!subject.equals("-2") && !subject.equals("-1")) {
            body = new String(Base64.decode(body, Base64.DEFAULT));
        }

        int duration = 0;
        String nickname = "";
        String imageUrl = "";
        String message = "";
        String latitude = "";
        String longitude = "";
        String address = "";
        int age = -1;
        int distance = -1;
        String occupation = "";
        String sysImg = "";
        String url = "";
        String thumbUrl = "";
        int width = -1;
        int height = -1;
        if (subject.equals("2")) {// text
            JSONObject json = new JSONObject(body);
            // These are the other party's details. Incoming messages use the sender fields
            // "nick"/"head"; this user's own echoed messages use the recipient fields
            // "toNick"/"toHead".
            nickname = JsonUtils.getStringOrEmpty(json, tomeMessage ? "nick" : "toNick");
            imageUrl = JsonUtils.getStringOrEmpty(json, tomeMessage ? "head" : "toHead");
            message = JsonUtils.getStringOrEmpty(json, "msg");
        } else if (subject.equals("3")) {// image
            JSONObject json = new JSONObject(body);
            nickname = JsonUtils.getStringOrEmpty(json, tomeMessage ? "nick" : "toNick");
            imageUrl = JsonUtils.getStringOrEmpty(json, tomeMessage ? "head" : "toHead");
            message = JsonUtils.getStringOrEmpty(json, "url");
            // When the sender omits the dimensions, 320 by 480 dp converted to pixels are used.
            width = json.optInt("w", DisplayUtils.dpToPx(320.0F));
            height = json.optInt("h", DisplayUtils.dpToPx(480.0F));
        } else if (subject.equals("6")) {// video
            JSONObject json = new JSONObject(body);
            nickname = JsonUtils.getStringOrEmpty(json, tomeMessage ? "nick" : "toNick");
            imageUrl = JsonUtils.getStringOrEmpty(json, tomeMessage ? "head" : "toHead");
            message = JsonUtils.getStringOrEmpty(json, "url");
            thumbUrl = JsonUtils.getStringOrEmpty(json, "thumbUrl");
            duration = json.optInt("length");
            width = json.optInt("w", DisplayUtils.dpToPx(320.0F));
            height = json.optInt("h", DisplayUtils.dpToPx(480.0F));
        } else if (subject.equals("4")) {// voice
            JSONObject json = new JSONObject(body);
            nickname = JsonUtils.getStringOrEmpty(json, tomeMessage ? "nick" : "toNick");
            imageUrl = JsonUtils.getStringOrEmpty(json, tomeMessage ? "head" : "toHead");
            message = JsonUtils.getStringOrEmpty(json, "url");
            duration = json.optInt("length");
        } else if (subject.equals("5")) {// card
            JSONObject json = new JSONObject(body);
            nickname = JsonUtils.getStringOrEmpty(json, tomeMessage ? "nick" : "toNick");
            imageUrl = JsonUtils.getStringOrEmpty(json, tomeMessage ? "head" : "toHead");
            message = json.optString("name");
        } else if (subject.equals("7")) {// location
            JSONObject json = new JSONObject(body);
            nickname = JsonUtils.getStringOrEmpty(json, tomeMessage ? "nick" : "toNick");
            imageUrl = JsonUtils.getStringOrEmpty(json, tomeMessage ? "head" : "toHead");
            message = JsonUtils.getStringOrEmpty(json, "url");
            latitude = JsonUtils.getStringOrEmpty(json, "lat");
            longitude = JsonUtils.getStringOrEmpty(json, "lon");
            address = JsonUtils.getStringOrEmpty(json, "address");
        } else if (subject.equals("8")) {
            JSONObject json = new JSONObject(body);
            nickname = JsonUtils.getStringOrEmpty(json, tomeMessage ? "nick" : "toNick");
            imageUrl = JsonUtils.getStringOrEmpty(json, tomeMessage ? "head" : "toHead");
            message = JsonUtils.getStringOrEmpty(json, "url");
        } else if (subject.equals("-1")) { // 开始匹配时的 系统消息
            JSONObject json = new JSONObject(body);
            String human = "";
            HashMap<String, String> pmap = BaseService.parseParams(human);
            if (pmap != null && pmap.size() > 0) {
                imageUrl = pmap.get("WELCOME_SYSTEM_HEADURL");
                url = pmap.get("WELCOME_URL");
            }

            // System welcome messages take a localized nickname from resources.
            nickname = MyApplication.getAppContext().getString(R.string.sys_msg);
            sysImg = JsonUtils.getStringOrEmpty(json, "welcomeImg");
            message = JsonUtils.getStringOrEmpty(json, "welcomeText");
        } else if (subject.equals("-2")) { // 匹配成功的系统消息

            JSONObject json = new JSONObject(body);
            imageUrl = JsonUtils.getStringOrEmpty(json, "userImage");
            nickname = JsonUtils.getStringOrEmpty(json, "nickname");
            // distance and age fall back to -1 when they are absent.
            distance = json.optInt("distance", -1);
            age = json.optInt("age", -1);
            occupation = JsonUtils.getStringOrEmpty(json, "professional");
            message = JsonUtils.getStringOrEmpty(json, "greeting");

        }

        /** 好友信息有更新时 使用本地保存的昵称和头像 */
        DBAdapter adapter = new DBAdapter(MyApplication.getAppContext());
        // When saveHeadUpdate returns true, stored details replace the nickname and avatar from
        // the frame. The friend record is used first, otherwise the first stored message with this
        // friend.
        boolean updated = adapter.saveHeadUpdate(String.valueOf(friendId), nickname, imageUrl);
        if (updated) {
            DatFriend friend = adapter.getFriend(friendId);

            if (friend != null) {
                nickname = friend.getNickname();
                imageUrl = friend.getImageUrl();
                // 此对象未被使用
                new SCMessage(msgId, subject, friendId, friend.getNickname(), friend.getImageUrl(), state, message, sendTime, tomeMessage ? "0" : "3", duration,
                        latitude, longitude, address, "", thumbUrl, width, height, age, distance, occupation, sysImg, url);
            } else {
                SCMessage ref = adapter.getFirstMessageByFriend(friendId);
                if (null != ref) {
                    nickname = ref.getNick();
                    imageUrl = ref.getHeadUrl();
                }
            }
        }
        // A subject not listed above keeps the default field values, but it is still returned with
        // its id, subject and parties filled in.
        return new SCMessage(msgId, subject, friendId, nickname, imageUrl, state, message, sendTime, tomeMessage ? "0" : "3", duration, latitude, longitude, address, "",
                thumbUrl, width, height, age, distance, occupation, sysImg, url);
    }

    /**
     * 发消息时,写json
     * 
     * @param message
     * @return
     * @throws JSONException
     */
    private String buildMessageBody(final SCMessage message) throws JSONException {
        String originalMessage = "";
        // The body is the text for subject "2", the name for "5" and a URL for the other listed
        // types, under the keys buildIncomingMessage reads back.
        String msg = message.getBody();

        String messageType = message.getMsgSubject();

        JSONObject json;

        String toNick = message.getNick();
        String toHead = message.getHeadUrl();
        if (messageType.equals("2")) {// text
            json = new JSONObject();
            // Each body carries both parties' nickname and avatar, so the receiver and this user's
            // own echoed copy can each show the other side.
            json.put("nick", myNick);
            json.put("head", myHeadUrl);
            json.put("toNick", toNick);
            json.put("toHead", toHead);
            json.put("msg", msg);
            originalMessage = json.toString();
        } else if (messageType.equals("3")) {// photo
            json = new JSONObject();
            json.put("nick", myNick);
            json.put("head", myHeadUrl);
            json.put("toNick", toNick);
            json.put("toHead", toHead);
            json.put("url", msg);
            json.put("w", message.getWidth());
            json.put("h", message.getHeight());
            originalMessage = json.toString();
        } else if (messageType.equals("6")) {// video
            json = new JSONObject();
            json.put("nick", myNick);
            json.put("head", myHeadUrl);
            json.put("toNick", toNick);
            json.put("toHead", toHead);
            json.put("url", msg);
            json.put("thumbUrl", message.getThumburl());
            // The duration is sent as a long under "length"; buildIncomingMessage reads it back
            // with optInt.
            json.put("length", (long) message.getDuration());
            json.put("w", message.getWidth());
            json.put("h", message.getHeight());
            originalMessage = json.toString();
        } else if (messageType.equals("4")) {// voice
            json = new JSONObject();
            json.put("nick", myNick);
            json.put("head", myHeadUrl);
            json.put("toNick", toNick);
            json.put("toHead", toHead);
            long messageLength = message.getDuration();
            json.put("url", msg);
            json.put("length", messageLength);
            originalMessage = json.toString();
        } else if (messageType.equals("5")) {// card
            json = new JSONObject();
            json.put("nick", myNick);
            json.put("head", myHeadUrl);
            json.put("toNick", toNick);
            json.put("toHead", toHead);
            json.put("name", msg);
            originalMessage = json.toString();
        } else if (messageType.equals("7")) {// location
            json = new JSONObject();
            json.put("nick", myNick);
            json.put("head", myHeadUrl);
            json.put("toNick", toNick);
            json.put("toHead", toHead);
            String addr = message.getLocalString();
            String lat = message.getLatitude();
            String lon = message.getLongtitude();
            json.put("url", msg);
            json.put("lat", lat);
            json.put("lon", lon);
            json.put("address", addr);
            originalMessage = json.toString();
        } else if (messageType.equals("8")) {
            json = new JSONObject();
            json.put("nick", myNick);
            json.put("head", myHeadUrl);
            json.put("toNick", toNick);
            json.put("toHead", toHead);
            json.put("url", msg);
            originalMessage = json.toString();
        }
        Logger2.info(Logger2.imTag, "merge: " + originalMessage);
        // The JSON is Base64-encoded without line breaks so sendMessage can embed it in its frame.
        // For a subject not listed, no JSON is built and the initial value is what gets encoded.
        originalMessage = Base64.encodeToString(originalMessage.getBytes(), Base64.DEFAULT).replaceAll("\r|\n", "");
        return originalMessage;

    }

}

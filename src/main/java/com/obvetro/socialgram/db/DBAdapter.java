/*
 * Keeps the app's local SQLite store of chat messages, cached download files, friend profiles,
 * pending avatar and nickname changes, and published media records, along with the internal files
 * that some of those rows point to. Most public methods open the database through the inner
 * helper, run their statements and close it again, and every method is synchronized on the
 * adapter, so calls on one instance run one at a time and nested calls re-enter freely. Many
 * queries are scoped to the logged-in account by the "userId" long read from PrefManager and
 * stored in the selfId column. Message bodies are written through serializeBody and read back
 * through parseMessageBody, moving to a file when the JSON grows past 255 characters. Post rows
 * hold only a createTime, a state and a data type, while the entity itself lives in an internal
 * "post" file named after that createTime.
 */
package com.obvetro.socialgram.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.obvetro.socialgram.model.DatFriend;
import com.obvetro.socialgram.model.IFMoment;
import com.obvetro.socialgram.model.MediaInfo;
import com.obvetro.socialgram.model.PicHandle;
import com.obvetro.socialgram.model.SCMessage;
import com.obvetro.socialgram.model.VideoHandle;
import com.obvetro.socialgram.utils.DisplayUtils;
import com.obvetro.socialgram.utils.FileUtil;
import com.obvetro.socialgram.utils.JsonUtils;
import com.obvetro.socialgram.utils.PrefManager;
import com.obvetro.socialgram.utils.StringUtil;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each instance owns one helper and one database reference; the reference is usable only between
 * open() and close(), which the methods below pair up themselves, so callers normally just invoke
 * a method.
 */
public class DBAdapter {

    /**
     * Kept only to build the helper; no other method reads it.
     */
    private Context appContext;
    // 表名及列名
    private final String messagesTable = "messages";
    /**
     * Holds the message time as text; it drives the newest-per-friend pick in getConversations,
     * the cut in loadMessagesBefore and the ordering used by trimMessages.
     */
    private final String timeColumn = "time";
    private final String headUrlColumn = "headUrl";
    /**
     * insertMessage writes "1" for received messages and "0" otherwise.
     */
    private final String isReceiveColumn = "isReceive";
    private final String friendIdColumn = "friendId";
    /**
     * Account that owns a row, taken from the "userId" preference when the row is written; reads
     * filter on it so several accounts can share one database file.
     */
    private final String selfIdColumn = "selfId";
    private final String friendNickColumn = "friendNick";
    private final String subjectColumn = "subject";
    private final String bodyColumn = "body";
    /**
     * Message state codes used in this class: "0" is counted as unread and turned into "1" by
     * markReadByFriend, "2" is selected by getPendingMessages, and "4" is what markPendingAsFailed
     * writes over "2".
     */
    private final String stateColumn = "state";
    /**
     * onCreate declares no uniqueness on this column, so an update or delete keyed by msgid
     * affects every row carrying that value.
     */
    private final String msgidColumn = "msgid";

    /**
     * Maps a local cache file path to the URL it was fetched from, with a last-read time used for
     * expiry.
     */
    private final String cacheTable = "cache";
    /**
     * Stores System.currentTimeMillis() as a string, written on insert and refreshed by
     * touchCache.
     */
    private final String cacheReadtimeColumn = "cache_readtime";
    private final String urlColumn = "url";
    private final String pathColumn = "path";

    /**
     * Friend profiles, one row per (userId, selfId) pair as kept by saveFriend.
     */
    private final String friendsTable = "friends";
    private final String imageUrlColumn = "imageUrl";
    private final String nicknameColumn = "nickname";
    private final String userIdColumn = "userId";
    private final String personalSignColumn = "personalSign";
    private final String sexColumn = "sex";
    private final String ageColumn = "age";
    private final String birthdayColumn = "birthday";
    private final String createTimeColumn = "createTime";
    private final String vipExpireTimeColumn = "vipExpireTime";
    private final String isVipColumn = "isVip";

    /**
     * Pending avatar and nickname changes per friend, filled by saveHeadUpdate and consumed by
     * applyHeadUpdate.
     */
    private final String updateHeadTable = "updateHead";
    private final String headColumn = "head";
    private final String nickColumn = "nick";
    /**
     * Same string as friendIdColumn; the updateHead table is created with friendIdColumn, and
     * applyHeadUpdate queries it through this name, so the two values must stay identical.
     */
    private final String friendIdColumnCopy = "friendId";

    /**
     * One row per published item, keyed in practice by createTime; dataType 0 marks a picture, 1 a
     * video and 2 a moment, matching the save methods below.
     */
    private final String postTable = "post";
    private final String dataTypeColumn = "dataType";
    /**
     * The post table is created in onCreate and onUpgrade with stateColumn and createTimeColumn,
     * so this field and the next must keep the same strings as those.
     */
    private final String stateColumnCopy = "state";
    private final String createTimeColumnCopy = "createTime";

    // 数据库引用
    private SQLiteDatabase database;
    // 创建表的信息
    private static String databaseName = "socialgram";
    /**
     * Raising this runs onUpgrade on databases created at a lower version, so each increase needs
     * a matching branch there as well as the table change in onCreate.
     */
    private static int databaseVersion = 2;

    /**
     * Built once per adapter; the actual database file is opened lazily by getWritableDatabase in
     * open().
     */
    private DatabaseHelper dbHelper;
    /**
     * Set by open() and cleared by close(); methods check it before closing so that a nested call
     * which already closed the database, such as trimMessages inside saveMessage, is not closed
     * twice.
     */
    private boolean isOpen = false;

    /**
     * Create a new DBAdapter
     *
     * @param ctx The context
     */
    public DBAdapter(Context ctx) {
        // No database work happens here; the file is created or upgraded only when open() first
        // asks the helper for a writable database.
        appContext = ctx;
        dbHelper = new DatabaseHelper(appContext);
    }

    public DBAdapter open() {
        // The first call on a fresh install runs DatabaseHelper.onCreate, and on an older version
        // runs onUpgrade, before returning the handle.
        database = dbHelper.getWritableDatabase();
        isOpen = true;
        // Returns the adapter itself so that open() can be chained.
        return this;
    }

    public void close() {
        // Closing the helper closes the database the field still points at, so database must not
        // be used again until the next open().
        dbHelper.close();
        isOpen = false;
    }

    /**
     * 获得聊天对象
     * 
     * @return
     */
    public synchronized List<SCMessage> getConversations() {
        // Every conversation query is limited to rows owned by this account.
        long selfId = PrefManager.getInstance().getLong("userId");
        List<SCMessage> messages = new ArrayList<SCMessage>();
        open();
        // The inner query groups this account's messages by friendId, taking max(time), the id of
        // the row that holds that maximum, as SQLite does for bare columns beside max(), and the
        // count of rows whose state is 0. The outer join then fetches that newest row's columns.
        // Example: friend 7 with messages at times 100, 200 and 300 in states "0", "0" and "1"
        // yields the time-300 row with unread count 2, and the result is ordered newest
        // conversation first.
        String sql = String
                .format(
                        "select %s.%s, %s.%s, %s.%s, %s.%s, %s.%s, %s.%s, %s.%s, B.%s, B.%s from %s INNER JOIN (select id ,%s ,max(%s) as %s, sum(case when %s=%s then 1 else 0 end) as %s from %s where %s=%s group by %s) B on %s.id=B.id GROUP BY B.%s ORDER BY B.%s DESC",
                        messagesTable, friendIdColumn, messagesTable, bodyColumn, messagesTable, subjectColumn, messagesTable,
                        headUrlColumn, messagesTable, friendNickColumn, messagesTable, stateColumn, messagesTable, msgidColumn, timeColumn,
                        stateColumn, messagesTable, friendIdColumn, timeColumn, timeColumn, stateColumn, "0", stateColumn, messagesTable,
                        selfIdColumn, selfId, friendIdColumn, messagesTable, friendIdColumn, timeColumn);
        // selfId is already formatted into the SQL text, so no bind arguments are passed.
        Cursor cursor = database.rawQuery(sql, new String[] {});
        if (cursor != null) {
            while (cursor.moveToNext()) {
                long friendId = cursor.getLong(0);
                String escapedBody = cursor.getString(1);
                String subject = cursor.getString(2);
                String headUrl = cursor.getString(3);
                String nick = cursor.getString(4);
                String state = cursor.getString(5);
                String msgid = cursor.getString(6);
                // Columns 7 and 8 come from the grouped subquery: the newest time and the unread
                // total.
                String time = cursor.getString(7);
                String unreadCount = cursor.getString(8);
                // The raw column holds the serialized form; a row whose body cannot be parsed for
                // its subject yields null and is left out of the list.
                SCMessage parsedMsg = parseMessageBody(escapedBody, subject);
                if (parsedMsg != null) {
                    String body = parsedMsg.getBody();
                    int unread = 0;
                    try {
                        // The unread sum arrives as text; if it cannot be parsed the conversation
                        // shows 0 unread and the stack trace is printed.
                        unread = Integer.parseInt(unreadCount);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }

                    int age = parsedMsg.getAge();
                    int distance = parsedMsg.getDistance();
                    String professional = parsedMsg.getProfessional();
                    String welcomeImage = parsedMsg.getWelcomeImage();
                    // This constructor carries only the fields a conversation list needs;
                    // location, thumbnail, size and duration fields are not copied here.
                    SCMessage m = new SCMessage(friendId, body, subject, headUrl, nick, state, msgid, time, unread, age, distance,
                            professional, welcomeImage);
                    messages.add(m);
                }
            }
            cursor.close();
        }
        // Closes only if nothing in between has already closed the database; the same guard ends
        // most methods below.
        if (isOpen) {
            close();
        }
        return messages;
    }

    /**
     * 未读消息数量
     * 
     * @return
     */
    public synchronized int getUnreadCount() {
        int count = 0;
        long selfId = PrefManager.getInstance().getLong("userId");
        open();
        // Matches every message of this account in state 0 regardless of friend, and counts them
        // through the cursor rather than with count(*).
        String sql = String.format(" select * from %s where %s=%s and %s=%s", messagesTable, selfIdColumn, selfId, stateColumn, "0");
        Cursor cursor = database.rawQuery(sql, new String[] {});
        if (cursor != null) {
            // getCount walks the whole result, so the cost grows with the number of unread rows.
            count = cursor.getCount();
            cursor.close();
        }
        if (isOpen) {
            close();
        }
        return count;
    }

    /**
     * 根据friendId获得消息
     * 
     * @param friendId
     * @param startTime
     * @return
     */
    public synchronized List<SCMessage> loadMessagesBefore(long friendId, long startTime) {
        long selfId = PrefManager.getInstance().getLong("userId");
        List<SCMessage> messages = new ArrayList<SCMessage>();
        open();
        String[] columns = new String[] { msgidColumn, subjectColumn, isReceiveColumn, friendNickColumn, headUrlColumn, bodyColumn,
                timeColumn, stateColumn };
        // Selects this account's messages with one friend whose time sorts below startTime; the
        // cut is exclusive, so a message exactly at startTime is left for the caller's existing
        // page.
        String selection = String.format("%s=? and %s< ? and %s=? ", friendIdColumn, timeColumn, selfIdColumn);
        String[] selectionArgs = new String[] { String.valueOf(friendId), String.valueOf(startTime), String.valueOf(selfId) };
        // Ascending order puts the newest matching rows at the end of the cursor, which the start
        // position below relies on.
        String orderBy = String.format("%s ASC", timeColumn);
        Cursor cursor = database.query(messagesTable, columns, selection, selectionArgs, null, null, orderBy);
        if (cursor != null) {
            int count = cursor.getCount();
            int size = 10;
            // Starts near the end to take the newest rows before startTime. Example: with 25
            // matches, pos is 25 - 10 - 1 = 14, so positions 14 to 24, eleven rows, are read in
            // time order; with 11 or fewer matches pos is 0 and every row is read; with 12, pos is
            // 1.
            int pos = count > size ? count - size - 1 : 0;
            // moveToPosition returns false on an empty cursor, so no message is read when nothing
            // precedes startTime.
            if (cursor.moveToPosition(pos)) {
                do {
                    String msgid = cursor.getString(0);
                    String subject = cursor.getString(1);
                    String isReceive = cursor.getString(2);
                    String friendNick = cursor.getString(3);
                    String headUrl = cursor.getString(4);
                    String escapedBody = cursor.getString(5);
                    String time = cursor.getString(6);
                    String state = cursor.getString(7);
                    SCMessage parsedMsg = parseMessageBody(escapedBody, subject);
                    // Inside a do-while, continue jumps to the moveToNext condition, so an
                    // unparsable row is skipped without stopping the loop.
                    if (parsedMsg == null) continue;

                    String body = parsedMsg.getBody();
                    String latitude = parsedMsg.getLatitude();
                    String longtitude = parsedMsg.getLongtitude();
                    String localString = parsedMsg.getLocalString();
                    String thumbpath = parsedMsg.getThumbpath();
                    String thumburl = parsedMsg.getThumburl();
                    int width = parsedMsg.getWidth();
                    int height = parsedMsg.getHeight();
                    int duration = parsedMsg.getDuration();
                    int age = parsedMsg.getAge();
                    int distance = parsedMsg.getDistance();
                    String professional = parsedMsg.getProfessional();
                    String welcomeImage = parsedMsg.getWelcomeImage();
                    String welcomeUrl = parsedMsg.getWelcomeUrl();
                    // This constructor takes the full set of parsed fields, so image size, voice
                    // duration, location, card and welcome data all reach the chat view.
                    SCMessage m = new SCMessage(msgid, subject, isReceive, friendNick, headUrl, body, time, state, latitude, longtitude,
                            localString, thumbpath, thumburl, duration, width, height, age, distance, professional, welcomeImage,
                            welcomeUrl);
                    messages.add(m);
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        if (isOpen) {
            close();
        }
        return messages;
    }

    /**
     * 序列化消息体
     * 
     * @param message
     */
    public synchronized String serializeBody(SCMessage message) {
        // Only the fields used by the message's subject are read; the rest of the message is
        // ignored.
        String body = message.getBody();
        String subject = message.getMsgSubject();
        int width = message.getWidth();
        int height = message.getHeight();
        // Stays empty when the subject matches no branch below or JSON building throws, and that
        // empty string is what gets stored.
        String escapedBody = "";
        try {
            // 文本
            if (subject.equals("2") || subject.equals("8") || subject.equals("5")) {
                JSONObject jo = new JSONObject();
                // Example: body "hi" serializes to {"1":"hi"}.
                jo.put("1", body);
                escapedBody = jo.toString();
                // 255 matches the varchar(255) declared for the body column in onCreate; longer
                // JSON is moved to a file and only a small {"2": path} object is stored.
                if (escapedBody != null && escapedBody.length() > 255) {
                    // The file is named after the current time in milliseconds under the internal
                    // "body" area; for text the plain body string is written, not the JSON
                    // wrapper.
                    File f = FileUtil.getInternalFile("body", String.valueOf(System.currentTimeMillis()), "", false);
                    // If the write fails the inline JSON is kept, so the row still holds the full
                    // body, only longer than 255 characters.
                    if (FileUtil.writeObject(body, f)) {
                        JSONObject jo1 = new JSONObject();
                        jo1.put("2", f.getAbsolutePath());
                        escapedBody = jo1.toString();
                    }
                }
            }
            // 图片
            else if (subject.equals("3")) {
                // Image payload keys: "1" body, "2" width, "3" height; parseMessageBody reads the
                // same keys with pixel defaults when size is absent.
                JSONObject jo1 = new JSONObject();
                jo1.put("1", body);
                jo1.put("2", width);
                jo1.put("3", height);
                JSONObject jo = new JSONObject();
                jo.put("1", jo1);
                escapedBody = jo.toString();
                if (escapedBody != null && escapedBody.length() > 255) {
                    File f = FileUtil.getInternalFile("body", String.valueOf(System.currentTimeMillis()), "", false);
                    // The file holds the inner object's JSON, not the outer wrapper, so the reader
                    // parses it directly without looking under "1" again.
                    if (FileUtil.writeObject(jo1.toString(), f)) {
                        JSONObject jo2 = new JSONObject();
                        jo2.put("2", f.getAbsolutePath());
                        escapedBody = jo2.toString();
                    }
                }
            }
            // 带缩略图的消息
            else if (subject.equals("6")) {
                // Thumbnail payload keys: "1" body, "2" thumbnail URL, "3" thumbnail path, "4"
                // width, "5" height.
                JSONObject jo1 = new JSONObject();
                String thumbpath = message.getThumbpath();
                String thumburl = message.getThumburl();
                jo1.put("1", body);
                jo1.put("2", thumburl);
                jo1.put("3", thumbpath);
                jo1.put("4", width);
                jo1.put("5", height);

                JSONObject jo = new JSONObject();
                jo.put("1", jo1);
                escapedBody = jo.toString();
                if (escapedBody != null && escapedBody.length() > 255) {
                    File f = FileUtil.getInternalFile("body", String.valueOf(System.currentTimeMillis()), "", false);
                    if (FileUtil.writeObject(jo1.toString(), f)) {
                        JSONObject jo2 = new JSONObject();
                        jo2.put("2", f.getAbsolutePath());
                        escapedBody = jo2.toString();
                    }
                }
            }
            // 语音
            else if (subject.equals("4")) {
                // Voice payload keys: "1" body and "2" duration; the duration is stored as a
                // number and read back by parsing it as an int.
                JSONObject jo1 = new JSONObject();
                long duration = message.getDuration();
                jo1.put("1", body);
                jo1.put("2", duration);

                JSONObject jo = new JSONObject();
                jo.put("1", jo1);
                escapedBody = jo.toString();
                if (escapedBody != null && escapedBody.length() > 255) {
                    File f = FileUtil.getInternalFile("body", String.valueOf(System.currentTimeMillis()), "", false);
                    if (FileUtil.writeObject(jo1.toString(), f)) {
                        JSONObject jo2 = new JSONObject();
                        jo2.put("2", f.getAbsolutePath());
                        escapedBody = jo2.toString();
                    }
                }
            }
            // 分享地理位置
            else if (subject.equals("7")) {
                // Location payload keys: "1" body, "2" place text, "3" longitude, "4" latitude, in
                // that order on both write and read.
                JSONObject jo1 = new JSONObject();
                String localString = message.getLocalString();
                String longtitude = message.getLongtitude();
                String latitude = message.getLatitude();
                jo1.put("1", body);
                jo1.put("2", localString);
                jo1.put("3", longtitude);
                jo1.put("4", latitude);

                JSONObject jo = new JSONObject();
                jo.put("1", jo1);
                escapedBody = jo.toString();
                if (escapedBody != null && escapedBody.length() > 255) {
                    File f = FileUtil.getInternalFile("body", String.valueOf(System.currentTimeMillis()), "", false);
                    if (FileUtil.writeObject(jo1.toString(), f)) {
                        JSONObject jo2 = new JSONObject();
                        jo2.put("2", f.getAbsolutePath());
                        escapedBody = jo2.toString();
                    }
                }
            }
            // 分享名片
            else if (subject.equals("-2")) {
                // Card payload keys: "1" body, "2" age, "3" professional, "4" distance.
                int distance = message.getDistance();
                String professional = message.getProfessional();
                int age = message.getAge();
                JSONObject jo1 = new JSONObject();
                jo1.put("1", body);
                jo1.put("2", age);
                jo1.put("3", professional);
                jo1.put("4", distance);

                JSONObject jo = new JSONObject();
                jo.put("1", jo1);
                escapedBody = jo.toString();
                if (escapedBody != null && escapedBody.length() > 255) {
                    File f = FileUtil.getInternalFile("body", String.valueOf(System.currentTimeMillis()), "", false);
                    if (FileUtil.writeObject(jo1.toString(), f)) {
                        JSONObject jo2 = new JSONObject();
                        jo2.put("2", f.getAbsolutePath());
                        escapedBody = jo2.toString();
                    }
                }
            }
            // 欢迎消息
            else if (subject.equals("-1")) {
                // Welcome payload keys: "1" body, "2" image, "3" URL.
                String welcomeImage = message.getWelcomeImage();
                String welcomeUrl = message.getWelcomeUrl();
                JSONObject jo1 = new JSONObject();
                jo1.put("1", body);
                jo1.put("2", welcomeImage);
                jo1.put("3", welcomeUrl);
                JSONObject jo = new JSONObject();
                jo.put("1", jo1);
                escapedBody = jo.toString();
                if (escapedBody != null && escapedBody.length() > 255) {
                    File f = FileUtil.getInternalFile("body", String.valueOf(System.currentTimeMillis()), "", false);
                    if (FileUtil.writeObject(jo1.toString(), f)) {
                        JSONObject jo2 = new JSONObject();
                        jo2.put("2", f.getAbsolutePath());
                        escapedBody = jo2.toString();
                    }
                }
            }

        } catch (JSONException e) {
            // On a JSON error the method returns whatever escapedBody held when the exception was
            // thrown, which is the empty string unless the error came while building the file
            // pointer.
            e.printStackTrace();
        }
        return escapedBody;
    }

    /**
     * 解析消息体
     * 
     * @param escapedBody
     * @param subject
     * @return
     */
    private synchronized SCMessage parseMessageBody(String escapedBody, String subject) {

        // Defaults returned for fields the subject does not carry: empty strings, 0 for duration
        // and -1 for age, distance, width and height.
        String body = "";
        int duration = 0;
        int age = -1;
        int distance = -1;
        String professional = "";
        String welcomeImage = "";
        String welcomeUrl = "";
        int width = -1;
        int height = -1;
        String localString = "";
        String longtitude = "";
        String latitude = "";
        String thumbPath = "";
        String thumbUrl = "";
        // Only a recognised payload shape sets this, and the method returns null when it stays
        // false, which callers treat as a row to skip.
        boolean isMatch = false;
        try {
            // 文本
            if (subject.equals("2") || subject.equals("8") || subject.equals("5")) {
                JSONObject jo = new JSONObject(escapedBody);
                if (jo.has("1")) {
                    body = JsonUtils.getStringOrEmpty(jo, "1");
                    isMatch = true;
                } else if (jo.has("2")) {
                    String bodyJsonPath = JsonUtils.getStringOrEmpty(jo, "2");
                    // The file is expected to contain a String written by serializeBody; the cast
                    // would fail on any other stored object.
                    body = (String) FileUtil.readObject(new File(bodyJsonPath));
                    isMatch = true;
                }
            }
            // 图片
            else if (subject.equals("3")) {
                JSONObject jo = new JSONObject(escapedBody);
                if (jo.has("1")) {
                    JSONObject jo1 = jo.optJSONObject("1");
                    body = JsonUtils.getStringOrEmpty(jo1, "1");
                    // A missing width or height falls back to 320 by 480 dp converted to pixels,
                    // so images always get a usable display size.
                    width = jo1.optInt("2", DisplayUtils.dpToPx(320.0F));
                    height = jo1.optInt("3", DisplayUtils.dpToPx(480.0F));
                    isMatch = true;
                } else if (jo.has("2")) {
                    String bodyJsonPath = JsonUtils.getStringOrEmpty(jo, "2");
                    String bodyJson = (String) FileUtil.readObject(new File(bodyJsonPath));
                    JSONObject jo1 = new JSONObject(bodyJson);
                    body = JsonUtils.getStringOrEmpty(jo1, "1");
                    width = jo1.optInt("2", DisplayUtils.dpToPx(320.0F));
                    height = jo1.optInt("3", DisplayUtils.dpToPx(480.0F));
                    isMatch = true;
                }

            }
            // 带缩略图的消息
            else if (subject.equals("6")) {
                JSONObject jo = new JSONObject(escapedBody);
                if (jo.has("1")) {
                    JSONObject jo1 = jo.optJSONObject("1");
                    // optJSONObject returns null when "1" is not an object, which then leaves
                    // isMatch false and the whole message null.
                    if (jo1 != null) {
                        body = JsonUtils.getStringOrEmpty(jo1, "1");
                        thumbUrl = JsonUtils.getStringOrEmpty(jo1, "2");
                        thumbPath = JsonUtils.getStringOrEmpty(jo1, "3");
                        width = jo1.optInt("4", DisplayUtils.dpToPx(320.0F));
                        height = jo1.optInt("5", DisplayUtils.dpToPx(480.0F));
                        isMatch = true;
                    }
                } else if (jo.has("2")) {
                    // The "2" form stores the path of a file holding the inner object's JSON,
                    // which is parsed here directly.
                    String bodyJsonPath = jo.optString("2");
                    String bodyJson = (String) FileUtil.readObject(new File(bodyJsonPath));
                    JSONObject jo1 = new JSONObject(bodyJson);
                    body = JsonUtils.getStringOrEmpty(jo1, "1");
                    thumbUrl = JsonUtils.getStringOrEmpty(jo1, "2");
                    thumbPath = JsonUtils.getStringOrEmpty(jo1, "3");
                    width = jo1.optInt("4", DisplayUtils.dpToPx(320.0F));
                    height = jo1.optInt("5", DisplayUtils.dpToPx(480.0F));
                    isMatch = true;
                }
            }
            // 语音
            else if (subject.equals("4")) {
                JSONObject jo = new JSONObject(escapedBody);
                if (jo.has("1")) {
                    JSONObject jo1 = jo.optJSONObject("1");
                    if (jo1 != null) {
                        body = JsonUtils.getStringOrEmpty(jo1, "1");
                        // Only JSONException is caught, so a missing or non-numeric duration
                        // throws NumberFormatException out of this method and its caller.
                        duration = Integer.parseInt(jo1.optString("2"));
                        isMatch = true;
                    }
                } else if (jo.has("2")) {
                    String bodyJsonPath = jo.optString("2");
                    String bodyJson = (String) FileUtil.readObject(new File(bodyJsonPath));
                    JSONObject jo1 = new JSONObject(bodyJson);
                    body = JsonUtils.getStringOrEmpty(jo1, "1");
                    duration = Integer.parseInt(jo1.optString("2"));
                    isMatch = true;
                }
            }
            // 分享地址
            else if (subject.equals("7")) {
                JSONObject jo = new JSONObject(escapedBody);
                if (jo.has("1")) {
                    JSONObject jo1 = jo.optJSONObject("1");
                    if (jo1 != null) {
                        // optString returns an empty string for a missing key, so location fields
                        // are never null.
                        body = jo1.optString("1");
                        localString = jo1.optString("2");
                        longtitude = jo1.optString("3");
                        latitude = jo1.optString("4");
                        isMatch = true;
                    }
                } else if (jo.has("2")) {
                    String bodyJsonPath = jo.optString("2");
                    String bodyJson = (String) FileUtil.readObject(new File(bodyJsonPath));
                    JSONObject jo1 = new JSONObject(bodyJson);
                    body = jo1.optString("1");
                    localString = jo1.optString("2");
                    longtitude = jo1.optString("3");
                    latitude = jo1.optString("4");
                    isMatch = true;
                }
            }
            // 分享名片
            else if (subject.equals("-2")) {
                JSONObject jo = new JSONObject(escapedBody);
                if (jo.has("1")) {
                    JSONObject jo1 = jo.optJSONObject("1");
                    if (jo1 != null) {
                        body = jo1.optString("1");
                        age = jo1.optInt("2");
                        // professional defaults to an empty string, while age and distance default
                        // to 0 through optInt when their keys are missing.
                        professional = JsonUtils.getStringOrDefault(jo1, "3", "");
                        distance = jo1.optInt("4");
                        isMatch = true;
                    }
                } else if (jo.has("2")) {
                    String bodyJsonPath = jo.optString("2");
                    String bodyJson = (String) FileUtil.readObject(new File(bodyJsonPath));
                    JSONObject jo1 = new JSONObject(bodyJson);
                    body = jo1.optString("1");
                    age = jo1.optInt("2");
                    professional = JsonUtils.getStringOrDefault(jo1, "3", "");
                    distance = jo1.optInt("4");
                    isMatch = true;
                }
            }
            // 欢迎消息
            else if (subject.equals("-1")) {
                JSONObject jo = new JSONObject(escapedBody);
                if (jo.has("1")) {
                    JSONObject jo1 = jo.optJSONObject("1");
                    if (jo1 != null) {
                        body = JsonUtils.getStringOrEmpty(jo1, "1");
                        welcomeImage = JsonUtils.getStringOrEmpty(jo1, "2");
                        welcomeUrl = JsonUtils.getStringOrEmpty(jo1, "3");
                        isMatch = true;
                    }
                } else if (jo.has("2")) {
                    String bodyJsonPath = jo.optString("2");
                    String bodyJson = (String) FileUtil.readObject(new File(bodyJsonPath));
                    JSONObject jo1 = new JSONObject(bodyJson);
                    body = JsonUtils.getStringOrEmpty(jo1, "1");
                    welcomeImage = JsonUtils.getStringOrEmpty(jo1, "2");
                    welcomeUrl = JsonUtils.getStringOrEmpty(jo1, "3");
                    isMatch = true;
                }

            } else {
                // Subjects without a payload format are passed through as stored, so their raw
                // column text becomes the body.
                isMatch = true;
                body = escapedBody;
            }

        } catch (JSONException e) {
            // A body that is not valid JSON for a known subject lands here before isMatch is set,
            // so the message is reported as null.
            e.printStackTrace();
        }
        if (isMatch)
            return new SCMessage(body, duration, latitude, longtitude, localString, thumbPath, thumbUrl, width, height, age, distance,
                    professional, welcomeImage, welcomeUrl);
        else
            return null;
    }

    /**
     * 根据消息id获取消息
     * 
     * @param msgid
     * @return
     */
    public synchronized SCMessage getMessageByMsgid(String msgid) {
        // The lookup is scoped to this account, so a msgid stored under another selfId is not
        // found.
        long selfId = PrefManager.getInstance().getLong("userId");
        SCMessage msg = null;
        open();
        String[] columns = new String[] { msgidColumn, subjectColumn, friendIdColumn, friendNickColumn, headUrlColumn, isReceiveColumn,
                bodyColumn, timeColumn, stateColumn };
        String selection = String.format("%s=? and %s=? ", msgidColumn, selfIdColumn);
        String[] selectionArgs = new String[] { msgid, String.valueOf(selfId) };
        // Columns are read by position below, so their order in the array above must match the
        // getString and getLong indexes.
        Cursor cursor = database.query(messagesTable, columns, selection, selectionArgs, null, null, null);
        if (cursor != null) {
            // Only the first matching row is used; if the id has no row or its body does not
            // parse, null is returned.
            if (cursor.moveToFirst()) {
                String msgid1 = cursor.getString(0);
                String subject = cursor.getString(1);
                long friendId = cursor.getLong(2);
                String friendNick = cursor.getString(3);
                String headUrl = cursor.getString(4);
                String isReceive = cursor.getString(5);
                String escapedBody = cursor.getString(6);
                String time = cursor.getString(7);
                String state = cursor.getString(8);
                SCMessage parsedMsg = parseMessageBody(escapedBody, subject);
                if (parsedMsg != null) {
                String latitude = parsedMsg.getLatitude();
                String longtitude = parsedMsg.getLongtitude();
                String localString = parsedMsg.getLocalString();
                String thumbpath = parsedMsg.getThumbpath();
                String thumburl = parsedMsg.getThumburl();
                int width = parsedMsg.getWidth();
                int height = parsedMsg.getHeight();
                String body = parsedMsg.getBody();
                int duration = parsedMsg.getDuration();
                int age = parsedMsg.getAge();
                int distance = parsedMsg.getDistance();
                String professional = parsedMsg.getProfessional();
                String welcomeImage = parsedMsg.getWelcomeImage();
                String welcomeUrl = parsedMsg.getWelcomeUrl();
                // This constructor also keeps friendId and isReceive, unlike the one in
                // loadMessagesBefore.
                msg = new SCMessage(msgid1, subject, friendId, friendNick, headUrl, isReceive, body, time, state, duration, latitude,
                        longtitude, localString, thumbpath, thumburl, width, height, age, distance, professional, welcomeImage,
                        welcomeUrl);
                }
            }
            cursor.close();
        }
        if (isOpen) {
            close();
        }
        return msg;
    }

    /**
     * 获取与用户第一次聊天记录
     * 
     * @param friendId
     * @return
     */
    public synchronized SCMessage getFirstMessageByFriend(long friendId) {
        // Reads the first row of this account's messages with one friend, returning null when
        // there is none or it does not parse.
        long selfId = PrefManager.getInstance().getLong("userId");
        SCMessage msg = null;
        open();
        String[] columns = new String[] { msgidColumn, subjectColumn, friendIdColumn, friendNickColumn, headUrlColumn, isReceiveColumn,
                bodyColumn, timeColumn, stateColumn };
        String selection = String.format("%s=? and %s=? ", friendIdColumn, selfIdColumn);
        String[] selectionArgs = new String[] { String.valueOf(friendId), String.valueOf(selfId) };
        // No ORDER BY is given, so the row taken is the first one the query returns.
        Cursor cursor = database.query(messagesTable, columns, selection, selectionArgs, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                String msgid = cursor.getString(0);
                String subject = cursor.getString(1);
                // Overwrites the parameter with the stored value, which is the same friend since
                // the query filtered on it.
                friendId = cursor.getLong(2);
                String friendNick = cursor.getString(3);
                String headUrl = cursor.getString(4);
                String isReceive = cursor.getString(5);
                String escapedBody = cursor.getString(6);
                String time = cursor.getString(7);
                String state = cursor.getString(8);
                SCMessage parsedMsg = parseMessageBody(escapedBody, subject);
                if (parsedMsg != null) {

                String latitude = parsedMsg.getLatitude();
                String longtitude = parsedMsg.getLongtitude();
                String localString = parsedMsg.getLocalString();
                String thumbpath = parsedMsg.getThumbpath();
                String thumburl = parsedMsg.getThumburl();
                int width = parsedMsg.getWidth();
                int height = parsedMsg.getHeight();
                String body = parsedMsg.getBody();
                int duration = parsedMsg.getDuration();
                int age = parsedMsg.getAge();
                int distance = parsedMsg.getDistance();
                String professional = parsedMsg.getProfessional();
                String welcomeImage = parsedMsg.getWelcomeImage();
                String welcomeUrl = parsedMsg.getWelcomeUrl();

                msg = new SCMessage(msgid, subject, friendId, friendNick, headUrl, isReceive, body, time, state, duration, latitude,
                        longtitude, localString, thumbpath, thumburl, width, height, age, distance, professional, welcomeImage, welcomeUrl);
                }
            }
            cursor.close();
        }
        if (isOpen) {
            close();
        }
        return msg;
    }

    /**
     * 是否有与用户的聊天记录
     * 
     * @param friendId
     * @return
     */
    public synchronized boolean hasMessagesWithFriend(long friendId) {
        // Answers whether any message row exists for this friend and account without parsing
        // bodies.
        long selfId = PrefManager.getInstance().getLong("userId");
        boolean result = false;
        open();
        String[] columns = new String[] { msgidColumn, subjectColumn, friendIdColumn, friendNickColumn, headUrlColumn, isReceiveColumn,
                bodyColumn, timeColumn, stateColumn };
        String selection = String.format("%s=? and %s=? ", friendIdColumn, selfIdColumn);
        String[] selectionArgs = new String[] { String.valueOf(friendId), String.valueOf(selfId) };
        Cursor cursor = database.query(messagesTable, columns, selection, selectionArgs, null, null, null);
        if (cursor != null) {
            // moveToFirst succeeds on the first matching row, which is all this check needs.
            if (cursor.moveToFirst()) {
                result = true;
            }
            cursor.close();
        }
        if (isOpen) {
            close();
        }
        return result;
    }

    /**
     * 获取所有未发送出去的消息
     * 
     * @return
     */
    public synchronized ArrayList<SCMessage> getPendingMessages() {
        // Collects this account's messages whose state is "2", each rebuilt with every parsed
        // field.
        long selfId = PrefManager.getInstance().getLong("userId");
        open();
        ArrayList<SCMessage> messages = new ArrayList<SCMessage>();
        String[] columns = new String[] { msgidColumn, subjectColumn, friendIdColumn, friendNickColumn, headUrlColumn, isReceiveColumn,
                bodyColumn, timeColumn, stateColumn };
        String selection = String.format("%s=? and %s=? ", stateColumn, selfIdColumn);
        String[] selectionArgs = new String[] { "2", String.valueOf(selfId) };
        Cursor cursor = database.query(messagesTable, columns, selection, selectionArgs, null, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                String msgid = cursor.getString(0);
                String subject = cursor.getString(1);
                long friendId = cursor.getLong(2);
                String friendNick = cursor.getString(3);
                String headUrl = cursor.getString(4);
                String isReceive = cursor.getString(5);
                String escapedBody = cursor.getString(6);
                String time = cursor.getString(7);
                String state = cursor.getString(8);
                SCMessage parsedMsg = parseMessageBody(escapedBody, subject);
                // Rows whose body does not parse are skipped, so the list can be shorter than the
                // number of stored pending rows.
                if (parsedMsg == null) continue;

                String latitude = parsedMsg.getLatitude();
                String longtitude = parsedMsg.getLongtitude();
                String localString = parsedMsg.getLocalString();
                String thumbpath = parsedMsg.getThumbpath();
                String thumburl = parsedMsg.getThumburl();
                int width = parsedMsg.getWidth();
                int height = parsedMsg.getHeight();
                String body = parsedMsg.getBody();
                int duration = parsedMsg.getDuration();
                int age = parsedMsg.getAge();
                int distance = parsedMsg.getDistance();
                String professional = parsedMsg.getProfessional();
                String welcomeImage = parsedMsg.getWelcomeImage();
                String welcomeUrl = parsedMsg.getWelcomeUrl();

                SCMessage m = new SCMessage(msgid, subject, friendId, friendNick, headUrl, isReceive, body, time, state, duration,
                        latitude, longtitude, localString, thumbpath, thumburl, width, height, age, distance, professional, welcomeImage,
                        welcomeUrl);
                messages.add(m);
            }
            cursor.close();
        }
        if (isOpen) {
            close();
        }
        return messages;
    }

    /**
     * 修剪消息记录，仅保留最新的10000条消息
     */
    private synchronized void trimMessages() {
        open();
        // LIMIT -1 means no limit, so the subquery returns every msgid after the newest 10000 by
        // time. Example: with 10,005 rows the five oldest msgids are returned and deleted. The cut
        // spans every account, since no selfId filter is applied.
        String clause = String.format("%s IN (SELECT %s FROM %s ORDER BY %s DESC LIMIT -1 OFFSET %s)", msgidColumn, msgidColumn,
                messagesTable, timeColumn, 10000);
        // Because the database is closed at the end here, whatever called trimMessages finds
        // isOpen false afterwards.
        database.delete(messagesTable, clause, null);
        if (isOpen) {
            close();
        }
    }

    /**
     * 保存消息记录
     * 
     * @param message
     * @return
     */
    public synchronized boolean saveMessage(SCMessage message) {
        // Always reports true; insert failures are not detected.
        open();
        insertMessage(message);
        // insertMessage ends with trimMessages, which already closed the database, so this guard
        // normally skips the second close.
        if (isOpen) {
            close();
        }
        return true;
    }

    private synchronized void insertMessage(SCMessage message) {
        ContentValues contentValues = new ContentValues();
        long selfId = PrefManager.getInstance().getLong("userId");
        // The row is tagged with the current account so the scoped reads above can find it.
        contentValues.put(selfIdColumn, selfId);
        contentValues.put(msgidColumn, message.getId());
        contentValues.put(subjectColumn, message.getMsgSubject());
        // serializeBody may write a file for long bodies; the row then holds only the file path in
        // JSON form.
        String escapedBody = serializeBody(message);
        contentValues.put(bodyColumn, escapedBody);
        // The avatar URL is passed through StringUtil.stripHost before storing, and saveHeadUpdate
        // applies the same call so its comparisons match what is stored here.
        contentValues.put(headUrlColumn, StringUtil.stripHost(message.getHeadUrl()));
        // Stored as the text "1" or "0" to fit the varchar column.
        String isReceive = message.isReceive() ? "1" : "0";
        contentValues.put(isReceiveColumn, isReceive);
        contentValues.put(friendIdColumn, message.getFriendId());
        contentValues.put(friendNickColumn, message.getNick());
        contentValues.put(stateColumn, message.getState());
        contentValues.put(timeColumn, message.getTime());
        // The insert result is not checked, so a failed insert still leads to a trim and a true
        // result from saveMessage.
        database.insert(messagesTable, null, contentValues);
        // Trimming runs after the insert so the new row is counted in the 10000 that are kept.
        trimMessages();
    }

    /**
     * 将聊天对象的消息标记为已读
     * 
     * @param friendId
     * @return
     */
    public synchronized boolean markReadByFriend(long friendId) {
        open();
        ContentValues contentValues = new ContentValues();
        contentValues.put(stateColumn, "1");
        // Only rows in state "0" are changed to "1"; the clause matches friendId and state without
        // selfId, so such rows are updated under any account.
        String whereClause = String.format("%s=? and %s=?", friendIdColumn, stateColumn);
        String[] whereArgs = new String[] { String.valueOf(friendId), "0" };
        database.update(messagesTable, contentValues, whereClause, whereArgs);
        if (isOpen) {
            close();
        }
        return true;
    }

    /**
     * 更新消息体
     * 
     * @param msgid
     * @param body
     * @return
     */
    public synchronized boolean updateMessageBody(String msgid, String body) {
        open();
        ContentValues contentValues = new ContentValues();
        // Writes body into the column as given; readers pass that column through parseMessageBody,
        // so callers must supply the serialized form, for example from serializeBody.
        contentValues.put(bodyColumn, body);
        String clause = String.format("%s=?", msgidColumn);
        String[] whereArgs = new String[] { msgid };
        database.update(messagesTable, contentValues, clause, whereArgs);
        if (isOpen) {
            close();
        }
        return true;
    }

    /**
     * 更新消息的状态
     * 
     * @param msgid
     * @param state
     * @return
     */
    public synchronized boolean updateMessageState(String msgid, String state) {
        open();
        ContentValues contentValues = new ContentValues();
        // Matches by msgid alone, across accounts; the new state is stored exactly as passed.
        contentValues.put(stateColumn, state);
        String clause = String.format("%s=?", msgidColumn);
        String[] whereArgs = new String[] { msgid };
        database.update(messagesTable, contentValues, clause, whereArgs);
        if (isOpen) {
            close();
        }
        return true;
    }

    /**
     * 获取消息的状态
     * 
     * @param msgid
     * @return
     */
    public synchronized String getMessageState(String msgid) {
        String state = "";
        open();
        String[] columns = new String[] { stateColumn };
        String whereClause = String.format("%s=?", msgidColumn);
        String[] whereArgs = new String[] { msgid };
        Cursor cursor = database.query(messagesTable, columns, whereClause, whereArgs, null, null, null);
        // Returns an empty string when no row has this msgid.
        if (cursor != null && cursor.moveToFirst()) {
            state = cursor.getString(0);
            // A stored null or empty state is reported as "2", the same code getPendingMessages
            // selects.
            state = TextUtils.isEmpty(state) ? "2" : state;
        }
        if (cursor != null) {
            cursor.close();
        }
        if (isOpen) {
            close();
        }
        return state;
    }

    /**
     * 将未发送出去的消息状态设置为发送失败
     * 
     * @return 是否修改成功
     */
    public synchronized boolean markPendingAsFailed() {
        boolean result = true;
        open();
        ContentValues contentValues = new ContentValues();
        // Every row in state "2", for any account, becomes "4" in one statement.
        contentValues.put(stateColumn, "4");
        String clause = String.format("%s=?", stateColumn);
        String[] whereArgs = new String[] { "2" };
        int num = database.update(messagesTable, contentValues, clause, whereArgs);
        // Returns false when no row was pending, even though nothing went wrong.
        if (num <= 0) {
            result = false;
        }
        if (isOpen) {
            close();
        }
        return result;
    }

    /**
     * 根据消息ID删除消息
     * 
     * @param messageId
     * @return
     */
    public synchronized boolean deleteMessage(String messageId) {
        boolean result = true;
        open();
        String clause = String.format("%s=?", msgidColumn);
        String[] whereArgs = new String[] { messageId };
        // Deletes by msgid across accounts and reports false when no row matched; any body file
        // written by serializeBody is left on disk.
        int num = database.delete(messagesTable, clause, whereArgs);
        if (num <= 0) {
            result = false;
        }
        if (isOpen) {
            close();
        }
        return result;
    }

    /**
     * 删除用户的所有消息
     * 
     * @param friendId
     * @return
     */
    public synchronized boolean deleteMessagesByFriend(long friendId) {
        boolean result = true;
        open();
        // Both the friend and the current account must match, so other accounts' histories with
        // the same friend stay intact.
        String whereClause = String.format("%s=? and %s=?", friendIdColumn, selfIdColumn);
        long selfId = PrefManager.getInstance().getLong("userId");
        String[] whereArgs = new String[] { String.valueOf(friendId), String.valueOf(selfId) };
        int num = database.delete(messagesTable, whereClause, whereArgs);
        if (num <= 0) {
            result = false;
        }
        if (isOpen) {
            close();
        }
        return result;
    }

    /**
     * 保存缓存
     * 
     * @param path 缓存文件的路径
     * @param url 缓存文件的网络路径
     * @return 是否成功
     */
    public synchronized boolean saveCache(String path, String url) {
        open();
        // A plain insert with no duplicate check; touchCache is the variant that refreshes an
        // existing entry instead of adding one.
        insertCache(path, url);
        if (isOpen) {
            close();
        }
        return true;
    }

    private synchronized void insertCache(String path, String url) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(pathColumn, path);
        // Read time starts at insertion, so a fresh entry is not expired by clearExpiredCache for
        // at least a week.
        contentValues.put(cacheReadtimeColumn, String.valueOf(System.currentTimeMillis()));
        contentValues.put(urlColumn, url);
        database.insert(cacheTable, null, contentValues);
    }

    /**
     * 更新缓存文件的读取时间
     * 
     * @param path 缓存文件的路径
     * @param url 缓存文件的网络路径
     * @return 是否成功
     */
    public synchronized boolean touchCache(String path, String url) {
        boolean result = true;
        try {
            open();
            ContentValues contentValues = new ContentValues();
            contentValues.put(cacheReadtimeColumn, String.valueOf(System.currentTimeMillis()));
            // An entry is identified by the pair of path and URL; both must match for the read
            // time to be refreshed.
            String whereClause = String.format("%s=? and %s=?", pathColumn, urlColumn);
            String[] whereArgs = new String[] { path, url };
            int num = database.update(cacheTable, contentValues, whereClause, whereArgs);
            if (num <= 0) {
                // When no row matched, the entry is created, so touchCache also works as an
                // insert-or-update.
                insertCache(path, url);
            }
        } catch (Exception e) {
            result = false;
            e.printStackTrace();
            return result;
        }
        // Failures while closing are printed but do not change the reported result.
        try {
            if (isOpen) {
                close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 清除所有缓存
     * 
     * @return 是否成功
     */
    public synchronized boolean clearCache() {
        open();
        String[] columns = new String[] { pathColumn, urlColumn };
        // Every cache row is read; the ordering has no effect on which files are removed.
        Cursor cursor = database.query(cacheTable, columns, null, null, null, null, cacheReadtimeColumn + " DESC");
        boolean result = true;
        if (cursor != null) {
            while (cursor.moveToNext()) {
                String path = cursor.getString(0);
                String url = cursor.getString(1);
                File imageFile = new File(path);
                // Files already missing are skipped without affecting the result; only a failed
                // delete of an existing file reports false.
                if (imageFile != null && imageFile.exists()) {
                    if (!imageFile.delete()) {
                        result = false;
                    }
                }
            }
            cursor.close();
        }
        // An empty cache table makes delete return 0, so clearing an already empty cache reports
        // false.
        if (database.delete(cacheTable, null, null) <= 0) {
            result = false;
        }
        // The "media" cache directory is removed as well, whether or not it had any cache rows.
        File mediaDir = FileUtil.getCacheDir("media");
        if (mediaDir != null) {
            FileUtil.delete(mediaDir);
        }
        if (isOpen) {
            close();
        }
        return result;
    }

    /**
     * 清除过期的资源文件
     * 
     * @return
     */
    public synchronized boolean clearExpiredCache() {
        // The "cache_clear" preference holds the time of the last run; a negative value makes the
        // method run now but only record the time.
        long lastClearTime = PrefManager.getInstance().getLong("cache_clear");
        long currentTime = System.currentTimeMillis();
        boolean result = true;
        // Runs at most once per 24 hours (86,400,000 ms); otherwise it returns true without
        // touching the database.
        if (lastClearTime < 0 || currentTime - lastClearTime > 1000 * 60 * 60 * 24) {
            open();
            if (lastClearTime >= 0) {
                String whereClause = String.format("%s<=?", cacheReadtimeColumn);
                // The cutoff is seven days (604,800,000 ms, within int range) before the previous
                // run, not before now. Example: last run at T and now T plus 25 hours gives a
                // cutoff of T minus 7 days, so files read after that stay.
                String[] whereArgs = new String[] { String.valueOf(lastClearTime - 1000 * 60 * 60 * 24 * 7) };
                String[] columns = new String[] { pathColumn, urlColumn };
                // Collects the expired entries first so their files can be removed before the
                // rows.
                Cursor cursor = database.query(cacheTable, columns, whereClause, whereArgs, null, null, cacheReadtimeColumn + " DESC");
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        String path = cursor.getString(0);
                        String url = cursor.getString(1);
                        File imageFile = new File(path);
                        if (imageFile != null && imageFile.exists()) {
                            if (!imageFile.delete()) {
                                result = false;
                            }
                        }
                    }
                    cursor.close();
                }
                // The same cutoff deletes the rows; when no entry was old enough this reports
                // false.
                if (database.delete(cacheTable, whereClause, whereArgs) <= 0) {
                    result = false;
                }
            }
            if (isOpen) {
                close();
            }
            // The run time is recorded after any cleanup, whatever the result, so the next run
            // waits another 24 hours.
            PrefManager.getInstance().setLong("cache_clear", currentTime);
        }
        return result;
    }

    /**
     * 保存好友
     * 
     * @param friend
     * @return
     */
    private synchronized boolean saveFriend(DatFriend friend) {
        // Needs an open database, which saveFriends provides; it does not open or close one
        // itself.
        boolean result = true;
        ContentValues contentValues = new ContentValues();
        contentValues.put(ageColumn, friend.getAge());
        long selfId = PrefManager.getInstance().getLong("userId");
        contentValues.put(selfIdColumn, selfId);
        contentValues.put(birthdayColumn, friend.getBirthday());
        contentValues.put(createTimeColumn, friend.getCreateTime());
        contentValues.put(imageUrlColumn, StringUtil.stripHost(friend.getImageUrl()));
        contentValues.put(nicknameColumn, friend.getNickname());
        contentValues.put(personalSignColumn, friend.getPersonalSign());
        contentValues.put(sexColumn, friend.getSex());
        contentValues.put(userIdColumn, friend.getUserId());
        contentValues.put(isVipColumn, friend.getIsVip());
        contentValues.put(vipExpireTimeColumn, friend.getVipExpireTime());
        // A friend is identified by userId together with the current account.
        String whereClause = String.format("%s=? and %s=? ", userIdColumn, selfIdColumn);
        String[] selectionArgs = new String[] { String.valueOf(friend.getUserId()), String.valueOf(selfId) };
        Cursor cursor = database.query(friendsTable, null, whereClause, selectionArgs, null, null, null);
        // An existing row is left unchanged and counts as success, so saving a friend again does
        // not refresh its profile.
        if (cursor != null && cursor.moveToFirst()) {
            cursor.close();
        } else {
            if (cursor != null) {
                cursor.close();
            }
            // insert returns -1 on failure, which becomes false here.
            result = database.insert(friendsTable, null, contentValues) >= 0;
        }
        return result;
    }

    /**
     * 保存好友列表
     * 
     * @param friends
     * @return
     */
    public synchronized boolean saveFriends(List<DatFriend> friends) {
        boolean result = false;
        // A null or empty list returns false without opening the database.
        if (friends != null && friends.size() > 0) {
            open();
            result = true;
            for (int i = 0; i < friends.size(); i++) {
                // One failed friend marks the batch false, but the loop carries on so the
                // remaining friends are still saved.
                if (!saveFriend(friends.get(i))) {
                    result = false;
                }
            }
            if (isOpen) {
                close();
            }
        }
        return result;
    }

    /**
     * 删除好友
     * 
     * @param userId
     * @return
     */
    public synchronized boolean deleteFriend(String userId) {
        boolean result = true;
        open();
        // Matches userId across all accounts, and reports false when no row was deleted.
        String whereClause = String.format("%s=?", userIdColumn);
        String[] whereArgs = new String[] { userId };
        if (database.delete(friendsTable, whereClause, whereArgs) <= 0) {
            result = false;
        }
        if (isOpen) {
            close();
        }
        return result;
    }

    /**
     * 根据userId获得好友实体
     * 
     * @param userId
     * @return
     */
    public synchronized DatFriend getFriend(long userId) {
        long selfId = PrefManager.getInstance().getLong("userId");
        DatFriend friend = null;
        open();
        String[] columns = new String[] { nicknameColumn, ageColumn, birthdayColumn, createTimeColumn, imageUrlColumn, isVipColumn,
                personalSignColumn, sexColumn, vipExpireTimeColumn };
        // Scoped to the current account; the returned friend carries the userId passed in rather
        // than a column read from the row.
        String whereClause = String.format("%s=? and %s=? ", userIdColumn, selfIdColumn);
        String[] whereArgs = new String[] { String.valueOf(userId), String.valueOf(selfId) };
        Cursor cursor = database.query(friendsTable, columns, whereClause, whereArgs, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                String nickname = cursor.getString(0);
                int age = cursor.getInt(1);
                long birthday = cursor.getLong(2);
                long createTime = cursor.getLong(3);
                String imageUrl = cursor.getString(4);
                int isVip = cursor.getInt(5);
                String personalSign = cursor.getString(6);
                int sex = cursor.getInt(7);
                long vipExpireTime = cursor.getLong(8);
                // Columns are stored as text, and the cursor converts them to the int and long
                // values given to the constructor; null is returned when no row matches.
                friend = new DatFriend(imageUrl, nickname, userId, personalSign, sex, age, birthday, createTime, isVip, vipExpireTime);
            }
            cursor.close();
        }
        if (isOpen) {
            close();
        }
        return friend;
    }

    /**
     * 获得所有的好友
     * 
     * @return
     */
    public synchronized List<DatFriend> getFriends() {
        long selfId = PrefManager.getInstance().getLong("userId");
        List<DatFriend> friends = new ArrayList<DatFriend>();
        open();
        String[] columns = new String[] { ageColumn, birthdayColumn, createTimeColumn, imageUrlColumn, nicknameColumn, personalSignColumn,
                sexColumn, userIdColumn, isVipColumn, vipExpireTimeColumn };
        String whereClause = String.format("%s=? ", selfIdColumn);
        String[] whereArgs = new String[] { String.valueOf(selfId) };
        // Newest friends by createTime come first.
        String orderBy = String.format("%s DESC", createTimeColumn);
        Cursor cursor = database.query(friendsTable, columns, whereClause, whereArgs, null, null, orderBy);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                int age = cursor.getInt(0);
                long birthday = cursor.getLong(1);
                long createTime = cursor.getLong(2);
                String imageUrl = cursor.getString(3);
                String nickname = cursor.getString(4);
                String personalSign = cursor.getString(5);
                int sex = cursor.getInt(6);
                long userId = cursor.getLong(7);
                int isVip = cursor.getInt(8);
                long vipExpireTime = cursor.getLong(9);
                DatFriend friend = new DatFriend(imageUrl, nickname, userId, personalSign, sex, age, birthday, createTime, isVip,
                        vipExpireTime);
                friends.add(friend);
            }
            cursor.close();
        }
        if (isOpen) {
            close();
        }
        return friends;
    }

    /**
     * 将变更的头像保存到更新表中
     * 
     * @param friendId
     * @param nickname
     * @param imageUrl
     * @return
     */
    public synchronized boolean saveHeadUpdate(String friendId, String nickname, String imageUrl) {
        // Stripped the same way as in insertMessage and saveFriend so the comparisons below match
        // stored values.
        String headUrl = StringUtil.stripHost(imageUrl);
        boolean hasChanged = false;
        open();
        String[] messageColumns = new String[] { friendNickColumn, headUrlColumn };
        // Looks for any message row of this friend whose stored nickname or avatar differs from
        // the new one; under SQL rules a NULL stored value never compares as different, so such
        // rows do not count.
        String whereClause = String.format("%s=? and (%s!=? or %s!=?)", friendIdColumn, friendNickColumn, headUrlColumn);
        String[] whereArgs = new String[] { friendId, nickname, headUrl };
        Cursor messoageCursor = database.query(messagesTable, messageColumns, whereClause, whereArgs, null, null, null);
        if (messoageCursor != null) {
            int count = messoageCursor.getCount();
            messoageCursor.close();
            if (count > 0) {
                hasChanged = true;
            }
        }
        // The friends table is checked only when the messages showed no difference.
        if (!hasChanged) {
            String[] friendColumns = new String[] { nicknameColumn, imageUrlColumn };
            String whereClause2 = String.format("%s=? and (%s!=? or %s!=?)", userIdColumn, nicknameColumn, imageUrlColumn);
            String[] whereArgs2 = new String[] { friendId, nickname, headUrl };
            Cursor friendCursor = database.query(friendsTable, friendColumns, whereClause2, whereArgs2, null, null, null);
            if (friendCursor != null) {
                int count = friendCursor.getCount();
                friendCursor.close();
                if (count > 0) {
                    hasChanged = true;
                }
            }
        }
        // A change is recorded as one pending row per friend: the update replaces an existing
        // record, and an insert happens only when none was there.
        if (hasChanged) {
            ContentValues contentValues = new ContentValues();
            contentValues.put(friendIdColumn, friendId);
            contentValues.put(headColumn, headUrl);
            contentValues.put(nickColumn, nickname);
            // The friendId column name here is the same string as friendIdColumnCopy used by
            // applyHeadUpdate.
            long num = database.update(updateHeadTable, contentValues, friendIdColumn + "=?", new String[] { String.valueOf(friendId) });
            if (num <= 0) {
                database.insert(updateHeadTable, null, contentValues);
            }
        }
        if (isOpen) {
            close();
        }
        // Returns true only when a difference was found and recorded; the messages and friends
        // rows themselves are not changed here.
        return hasChanged;
    }

    /**
     * 根据friendId获得头像更新记录应用到相关的表中
     * 
     * @param friendId
     * @return
     */
    public synchronized boolean applyHeadUpdate(String friendId) {
        // Copies a pending avatar and nickname change into the messages and friends rows and then
        // removes the pending record.
        boolean result = false;
        open();
        String[] updateColumns = new String[] { headColumn, nickColumn };
        String whereClause = String.format("%s=? ", friendIdColumnCopy);
        String[] whereArgs = new String[] { friendId };
        Cursor updateCursor = database.query(updateHeadTable, updateColumns, whereClause, whereArgs, null, null, null);
        // Only the first pending record is applied; with no record nothing is changed and false is
        // returned.
        if (updateCursor != null && updateCursor.moveToFirst()) {
            String head = updateCursor.getString(0);
            String nick = updateCursor.getString(1);
            ContentValues messageContentValues = new ContentValues();
            messageContentValues.put(friendNickColumn, nick);
            messageContentValues.put(headUrlColumn, head);
            String clause = String.format("%s=?", friendIdColumn);
            String[] whereArgs2 = new String[] { friendId };
            // Updates every message row of this friend, under any account.
            int n1 = database.update(messagesTable, messageContentValues, clause, whereArgs2);
            result = n1 > 0;

            ContentValues friendContentValues = new ContentValues();
            friendContentValues.put(imageUrlColumn, head);
            friendContentValues.put(nicknameColumn, nick);
            String clause2 = String.format("%s=?", userIdColumn);
            String[] whereArgs3 = new String[] { friendId };
            int n2 = database.update(friendsTable, friendContentValues, clause2, whereArgs3);
            // True if either table had a matching row, then forced to false below if the pending
            // record could not be removed.
            result = (n2 > 0 || result) ? true : false;

            String clause3 = String.format("%s=?", friendIdColumnCopy);
            String[] whereArgs4 = new String[] { friendId };
            if (database.delete(updateHeadTable, clause3, whereArgs4) <= 0) {
                result = false;
            }
        }
        if (updateCursor != null) {
            updateCursor.close();
        }
        if (isOpen) {
            close();
        }
        return result;
    }

    /**
     * 删除发布记录, createTime:发布时间
     * 
     * @param createTime
     * @return
     */
    public synchronized boolean deletePost(long createTime, boolean needDBOpen) {
        // needDBOpen is false when the caller already holds an open database, as in loadPost and
        // the media queries, so this call neither opens nor closes it.
        if (needDBOpen) {
            open();
        }
        boolean success1 = true;
        boolean success2 = false;
        String clause = String.format("%s=?", createTimeColumnCopy);
        String[] whereArgs = new String[] { String.valueOf(createTime) };
        // Every row with this createTime is removed.
        long n = database.delete(postTable, clause, whereArgs);
        if (n > 0) {
            success1 = true;
        } else {
            success1 = false;
        }
        // The entity file shares the createTime name used by the save methods, so it is removed
        // along with the row.
        File postFile = FileUtil.getInternalFile("post", String.valueOf(createTime), "", false);
        success2 = postFile.delete();
        if (isOpen && needDBOpen) {
            close();
        }
        // True only when both a row and the file were removed; a post missing either part reports
        // false even though it is gone afterwards.
        return success1 && success2;
    }

    /**
     * 加载发布活动的具体实体
     * 
     * @param createTime 发布时间，用于标识唯一条目
     * @return
     */
    public synchronized Serializable loadPost(long createTime, boolean needDBOpen) {
        // Like deletePost, needDBOpen lets callers such as resetUploadingPosts reuse their open
        // database.
        if (needDBOpen) {
            open();
        }
        Serializable result = null;
        String[] columns = new String[] { stateColumnCopy, dataTypeColumn };
        String selection = createTimeColumnCopy + "=?";
        String[] selectionArgs = new String[] { String.valueOf(createTime) };
        Cursor cursor = database.query(postTable, columns, selection, selectionArgs, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                // dataType picks which entity class parses the file: 2 a moment, 1 a video, 0 a
                // picture.
                int dataType = cursor.getInt(1);
                if (dataType == 2) {
                    Object moment = FileUtil.readObject(FileUtil.getInternalFile("post", String.valueOf(createTime), "", false));
                    // A missing or unreadable file leaves the result null without deleting the
                    // row.
                    if (moment != null) {
                        IFMoment momentEntity = new IFMoment();
                        // The file is expected to hold a JSON string; when fromJson rejects it,
                        // the row and file are deleted so the broken post is not offered again.
                        if (momentEntity.fromJson((String) moment)) {
                            result = momentEntity;
                        } else {
                            deletePost(createTime, false);
                        }
                    }
                } else if (dataType == 1) {
                    Object data = FileUtil.readObject(FileUtil.getInternalFile("post", String.valueOf(createTime), "", false));
                    if (data != null) {
                        VideoHandle videoEntity = new VideoHandle();
                        if (videoEntity.fromJson((String) data)) {
                            result = videoEntity;
                        } else {
                            deletePost(createTime, false);
                        }
                    }
                } else if (dataType == 0) {
                    Object data = FileUtil.readObject(FileUtil.getInternalFile("post", String.valueOf(createTime), "", false));
                    if (data != null) {
                        PicHandle picEntity = new PicHandle();
                        if (picEntity.fromJson((String) data)) {
                            result = picEntity;
                        } else {
                            deletePost(createTime, false);
                        }
                    }
                } else {
                    // An unknown data type is treated as broken and removed.
                    deletePost(createTime, false);
                }
            } else {
                // With no row for this createTime, deletePost still removes any leftover file of
                // that name.
                deletePost(createTime, false);
            }
            cursor.close();
        } else {
            deletePost(createTime, false);
        }
        if (isOpen && needDBOpen) {
            close();
        }
        return result;
    }

    /**
     * 加载本地所有的media
     * 
     * @return
     */
    public synchronized ArrayList<MediaInfo> getAllMedia() {
        // Lists posts in state 0, newest first, and removes those that cannot be read as they are
        // met.
        open();
        ArrayList<MediaInfo> result = new ArrayList<MediaInfo>();
        String[] columns = new String[] { createTimeColumnCopy, dataTypeColumn };
        String selection = stateColumnCopy + "=?";
        String[] selectionArgs = new String[] { String.valueOf(0) };
        String orderBy = String.format("%s DESC", createTimeColumnCopy);
        Cursor cursor = database.query(postTable, columns, selection, selectionArgs, null, null, orderBy);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                long createTime = cursor.getLong(0);
                long dataType = cursor.getLong(1);
                // All cleanup below calls deletePost with false so the database opened here stays
                // open for the rest of the loop.
                Object data = FileUtil.readObject(FileUtil.getInternalFile("post", String.valueOf(createTime), "", false));
                if (data != null) {
                    // Only pictures and videos are listed; moment rows in state 0 are neither
                    // listed nor deleted.
                    if (dataType == 0) {
                        PicHandle picEntity = new PicHandle();
                        if (picEntity.fromJson((String) data)) {
                            MediaInfo mediaInfo = new MediaInfo();
                            // A post whose entity parses but cannot be turned into a MediaInfo is
                            // deleted too.
                            if (mediaInfo.resolveFromPic(picEntity)) {
                                result.add(mediaInfo);
                            } else {
                                deletePost(createTime, false);
                            }
                        } else {
                            deletePost(createTime, false);
                        }
                    } else if (dataType == 1) {
                        VideoHandle vidEntity = new VideoHandle();
                        if (vidEntity.fromJson((String) data)) {
                            MediaInfo mediaInfo = new MediaInfo();
                            if (mediaInfo.resolveFromVid(vidEntity)) {
                                result.add(mediaInfo);
                            } else {
                                deletePost(createTime, false);
                            }
                        } else {
                            deletePost(createTime, false);
                        }
                    }
                } else {
                    // A row whose file is missing or unreadable is deleted, unlike in loadPost,
                    // which keeps it.
                    deletePost(createTime, false);
                }
            }
            cursor.close();
        }
        if (isOpen) {
            close();
        }
        return result;
    }

    /**
     * 加载state不为0的media，按公开状态筛选
     * 
     * @param needPublic
     * @return
     */
    public synchronized ArrayList<MediaInfo> getMediaByPublic(int needPublic) {
        open();
        ArrayList<MediaInfo> result = new ArrayList<MediaInfo>();
        String[] columns = new String[] { createTimeColumnCopy, dataTypeColumn };
        // Picks every post whose state is not 0, newest first, then filters by the entity's own
        // public flag.
        String selection = stateColumnCopy + "!=? ";
        String[] selectionArgs = new String[] { String.valueOf(0) };
        String orderBy = String.format("%s DESC", createTimeColumnCopy);
        Cursor cursor = database.query(postTable, columns, selection, selectionArgs, null, null, orderBy);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                long createTime = cursor.getLong(0);
                long dataType = cursor.getLong(1);
                Object data = FileUtil.readObject(FileUtil.getInternalFile("post", String.valueOf(createTime), "", false));
                if (data != null) {
                    if (dataType == 0) {
                        PicHandle picEntity = new PicHandle();
                        if (picEntity.fromJson((String) data)) {
                            MediaInfo mediaInfo = new MediaInfo();
                            if (mediaInfo.resolveFromPic(picEntity)) {
                                int isPublic = picEntity.getIsPublic();
                                // Keeps the item only when its public flag equals needPublic;
                                // parsed items with another flag are skipped, not deleted.
                                if (isPublic == needPublic) {
                                    result.add(mediaInfo);
                                }
                            } else {
                                deletePost(createTime, false);
                            }
                        } else {
                            deletePost(createTime, false);
                        }
                    } else if (dataType == 1) {
                        VideoHandle vidEntity = new VideoHandle();
                        if (vidEntity.fromJson((String) data)) {
                            MediaInfo mediaInfo = new MediaInfo();
                            if (mediaInfo.resolveFromVid(vidEntity)) {
                                int operation = vidEntity.getUserOperation();
                                // A video is listed only when its user operation is 2; any other
                                // value deletes the post.
                                if (operation == 2) {
                                    int isPublic = vidEntity.getIsPublic();
                                    if (isPublic == needPublic) {
                                        result.add(mediaInfo);
                                    }
                                } else {
                                    deletePost(createTime, false);
                                }
                            } else {
                                deletePost(createTime, false);
                            }
                        } else {
                            deletePost(createTime, false);
                        }
                    } else if (dataType == 2) {
                        // Moments need no resolve step: the parsed entity is attached directly and
                        // filtered by its public flag.
                        IFMoment momentEntity = new IFMoment();
                        if (momentEntity.fromJson((String) data)) {
                            MediaInfo mediaInfo = new MediaInfo();
                            mediaInfo.setMoment(momentEntity);
                            int isPublic = momentEntity.getIsPublic();
                            if (isPublic == needPublic) {
                                result.add(mediaInfo);
                            }
                        } else {
                            deletePost(createTime, false);
                        }
                    }
                } else {
                    deletePost(createTime, false);
                }
            }
            cursor.close();

        }
        if (isOpen) {
            close();
        }
        return result;
    }

    /**
     * 保存发布图片, state：保存状态, createTime：唯一记录
     * 
     * @param picData
     * @return
     */
    public synchronized boolean savePicPost(PicHandle picData) {
        boolean result = true;
        open();
        long currentTime = picData.getCreateTime();
        String selection = createTimeColumnCopy + "=?";
        String[] selectionArgs = new String[] { String.valueOf(currentTime) };
        // createTime identifies the post, so saving the same picture again updates its row instead
        // of adding one.
        Cursor cursor = database.query(postTable, null, selection, selectionArgs, null, null, null);
        if (cursor != null && cursor.moveToFirst()) {
            ContentValues contentValues = new ContentValues();
            contentValues.put(createTimeColumnCopy, currentTime);
            contentValues.put(stateColumnCopy, picData.getState());
            contentValues.put(dataTypeColumn, 0);
            // Updates state and data type of the existing row; the result is false only if the
            // update touched no row.
            int n = database.update(postTable, contentValues, selection, selectionArgs);
            if (n <= 0) {
                result = false;
            }
        } else {
            ContentValues contentValues = new ContentValues();
            contentValues.put(createTimeColumnCopy, currentTime);
            contentValues.put(stateColumnCopy, picData.getState());
            contentValues.put(dataTypeColumn, 0);
            long m = database.insert(postTable, null, contentValues);
            if (m < 0) {
                result = false;
            }
        }
        // The entity file is written whatever the database step returned, so the file can exist
        // even when the result is false.
        picData.saveToLocal();
        cursor.close();
        if (isOpen) {
            close();
        }
        return result;
    }

    /**
     * 保存发布视频
     * 
     * @param vidData
     * @return
     */
    public synchronized boolean saveVideoPost(VideoHandle vidData) {
        boolean result = true;
        open();
        long currentTime = vidData.getCreateTime();
        String selection = createTimeColumnCopy + "=?";
        String[] selectionArgs = new String[] { String.valueOf(currentTime) };
        // Same insert-or-update on createTime as savePicPost, with data type 1.
        Cursor cursor = database.query(postTable, null, selection, selectionArgs, null, null, null);
        if (cursor != null && cursor.moveToFirst()) {
            ContentValues contentValues = new ContentValues();
            contentValues.put(createTimeColumnCopy, currentTime);
            contentValues.put(stateColumnCopy, vidData.getState());
            contentValues.put(dataTypeColumn, 1);
            int n = database.update(postTable, contentValues, selection, selectionArgs);
            if (n <= 0) {
                result = false;
            }
        } else {
            ContentValues contentValues = new ContentValues();
            contentValues.put(createTimeColumnCopy, currentTime);
            contentValues.put(stateColumnCopy, vidData.getState());
            contentValues.put(dataTypeColumn, 1);
            long m = database.insert(postTable, null, contentValues);
            if (m < 0) {
                result = false;
            }
        }
        // As with pictures, the file is written regardless of the database outcome.
        vidData.saveToLocal();
        cursor.close();
        if (isOpen) {
            close();
        }
        return result;
    }

    /**
     * 保存发布瞬间
     * 
     * @param data
     * @return
     */
    public synchronized boolean saveMomentPost(IFMoment data) {
        boolean result = true;
        open();
        long currentTime = data.getCreateTime();
        String selection = createTimeColumnCopy + "=?";
        String[] selectionArgs = new String[] { String.valueOf(currentTime) };
        Cursor cursor = database.query(postTable, null, selection, selectionArgs, null, null, null);
        if (cursor != null && cursor.moveToFirst()) {
            ContentValues contentValues = new ContentValues();
            contentValues.put(createTimeColumnCopy, currentTime);
            // Moments are always stored with state 11, one of the states resetUploadingPosts
            // leaves alone.
            contentValues.put(stateColumnCopy, 11);
            contentValues.put(dataTypeColumn, 2);
            int n = database.update(postTable, contentValues, selection, selectionArgs);
            if (n <= 0) {
                result = false;
            }
        } else {
            ContentValues contentValues = new ContentValues();
            contentValues.put(createTimeColumnCopy, currentTime);
            contentValues.put(stateColumnCopy, 11);
            contentValues.put(dataTypeColumn, 2);
            long m = database.insert(postTable, null, contentValues);
            if (m < 0) {
                result = false;
            }
        }
        // The moment's file is written after the row, keyed by the same createTime.
        data.saveToLocal();
        cursor.close();
        if (isOpen) {
            close();
        }
        return result;
    }

    /**
     * 将状态不为0、4、8、11的发布记录的状态置为12
     */
    public synchronized void resetUploadingPosts() {
        open();
        List<Long> times = new ArrayList<Long>();
        String[] columns = new String[] { createTimeColumnCopy };
        // Matches posts in any state other than 0, 4, 8 and 11, which includes rows already at 12.
        String selection = String.format("%s!=? and %s!=? and %s!=? and %s!=?", stateColumnCopy, stateColumnCopy, stateColumnCopy,
                stateColumnCopy);
        String[] selectionArgs = new String[] { String.valueOf(0), String.valueOf(4), String.valueOf(8), String.valueOf(11) };
        // Times are gathered first so the cursor is closed before loadPost, which may delete rows,
        // runs.
        Cursor cursor = database.query(postTable, columns, selection, selectionArgs, null, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                long time = cursor.getLong(0);
                times.add(time);
            }
            cursor.close();
        }
        for (int i = 0; i < times.size(); i++) {
            long time = times.get(i);
            // Passing false reuses the database opened above; a post that fails to load is deleted
            // by loadPost and returns null.
            Serializable data = loadPost(time, false);
            if (data != null) {
                if (data instanceof VideoHandle) {
                    VideoHandle vidEntity = (VideoHandle) data;
                    // The entity files of videos and pictures get state 12 as well, so the file
                    // and the row agree; moment files are not changed.
                    vidEntity.setState(12);
                    vidEntity.saveToLocal();
                } else if (data instanceof PicHandle) {
                    PicHandle picEntity = (PicHandle) data;
                    picEntity.setState(12);
                    picEntity.saveToLocal();
                }
            }
        }
        ContentValues contentValues = new ContentValues();
        contentValues.put(stateColumnCopy, 12);
        // The same selection updates every remaining matching row to 12 in one statement,
        // including rows whose file could not be loaded.
        database.update(postTable, contentValues, selection, selectionArgs);
        if (isOpen) {
            close();
        }
    }

    /**
     * 在内部使用来直接执行SQL语句建立数据库
     */
    public class DatabaseHelper extends SQLiteOpenHelper {

        /**
         * Uses the fixed file name and version, so both onCreate and onUpgrade are driven by
         * databaseVersion.
         */
        public DatabaseHelper(Context context) {
            super(context, databaseName, null, databaseVersion);
        }

        /**
         * Runs only when no database file exists yet and creates all five tables at the current
         * schema.
         */
        @Override
        public void onCreate(SQLiteDatabase db) {
            // messages表
            StringBuilder builder = new StringBuilder();
            builder.append("create table ");
            builder.append(messagesTable);
            builder.append(" (");
            // Each table gets an autoincrement id; the other columns are declared as varchar, so
            // values written as numbers come back as text and are converted on read.
            builder.append("id integer primary key autoincrement,");
            builder.append(timeColumn + " varchar(64),");
            builder.append(friendIdColumn + " varchar(64),");
            builder.append(friendNickColumn + " varchar(64),");
            builder.append(headUrlColumn + " varchar(64),");
            builder.append(isReceiveColumn + " varchar(64),");
            builder.append(selfIdColumn + " varchar(64),");
            builder.append(subjectColumn + " varchar(64),");
            builder.append(msgidColumn + " varchar(64),");
            // body is the one column declared with 255 characters, the limit serializeBody checks
            // against.
            builder.append(bodyColumn + " varchar(255),");
            builder.append(stateColumn + " varchar(64)");
            builder.append(")");
            db.execSQL(builder.toString());
            // 建立messages表的联合索引
            String indexSQL = String.format("create index x on %s(%s,%s,%s,%s);", messagesTable, friendIdColumn, timeColumn, stateColumn,
                    selfIdColumn);
            // The composite index covers friendId, time, state and selfId, the columns used to
            // filter and order message queries.
            db.execSQL(indexSQL);
            // cache表
            builder = new StringBuilder();
            builder.append("create table ");
            builder.append(cacheTable);
            builder.append(" (");
            builder.append("id integer primary key autoincrement,");
            builder.append(cacheReadtimeColumn + " varchar(64),");
            builder.append(pathColumn + " varchar(64),");
            builder.append(urlColumn + " varchar(64)");
            builder.append(")");
            db.execSQL(builder.toString());
            // friends表
            builder = new StringBuilder();
            builder.append("create table ");
            builder.append(friendsTable);
            builder.append(" (");
            builder.append("id integer primary key autoincrement,");
            builder.append(ageColumn + " varchar(64),");
            builder.append(birthdayColumn + " varchar(64),");
            builder.append(createTimeColumn + " varchar(64),");
            builder.append(imageUrlColumn + " varchar(64),");
            builder.append(nicknameColumn + " varchar(64),");
            builder.append(personalSignColumn + " varchar(64),");
            builder.append(sexColumn + " varchar(64),");
            builder.append(selfIdColumn + " varchar(64),");
            builder.append(isVipColumn + " varchar(64),");
            builder.append(vipExpireTimeColumn + " varchar(64),");
            builder.append(userIdColumn + " varchar(64)");
            builder.append(")");
            db.execSQL(builder.toString());
            // updateHead表
            builder = new StringBuilder();
            builder.append("create table ");
            builder.append(updateHeadTable);
            builder.append(" (");
            builder.append("id integer primary key autoincrement,");
            builder.append(headColumn + " varchar(64),");
            builder.append(friendIdColumn + " varchar(64),");
            builder.append(nickColumn + " varchar(64)");
            builder.append(")");
            db.execSQL(builder.toString());
            // post表
            builder = new StringBuilder();
            builder.append("create table ");
            builder.append(postTable);
            builder.append(" (");
            builder.append("id integer primary key autoincrement,");
            // The post table is declared with createTimeColumn and stateColumn, the same strings
            // the "Copy" fields use in the post queries.
            builder.append(createTimeColumn + " varchar(64),");
            builder.append(stateColumn + " varchar(64),");
            builder.append(dataTypeColumn + " varchar(64)");
            builder.append(")");
            db.execSQL(builder.toString());
        }

        /**
         * Brings older databases to the current version without touching existing data.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // A database at version 1 lacks only the post table, which is created here with the
            // same definition as in onCreate.
            if (oldVersion <= 1) {
                // post表
                StringBuilder builder = new StringBuilder();
                builder.append("create table ");
                builder.append(postTable);
                builder.append(" (");
                builder.append("id integer primary key autoincrement,");
                builder.append(createTimeColumn + " varchar(64),");
                builder.append(stateColumn + " varchar(64),");
                builder.append(dataTypeColumn + " varchar(64)");
                builder.append(")");
                db.execSQL(builder.toString());
            }
        }

    }

}

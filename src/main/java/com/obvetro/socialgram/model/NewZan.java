/*
 * Holds one zan notice for display, with the same fields as a comment notice: post URL and
 * content, the sender's nick, the view, zan and comment counts, an add value and the time. Both
 * constructors derive timeStr from time through DateUtils.formatTimeAgo, setTime keeps it current,
 * and compareTo sorts newest first.
 */
package com.obvetro.socialgram.model;

import com.obvetro.socialgram.utils.DateUtils;

public class NewZan  implements Comparable<NewZan>{

    private String postUrl;
    private String nick;
    /**
     * Event time passed to DateUtils.formatTimeAgo; it is also the sort key in compareTo.
     */
    private long time;
    private String timeStr;
    private String postContent;
    private int eyeCount;
    private int zanCount;
    private int commentCount;
    private int add;
    
    /**
     * Seven-argument form: add is not passed and stays 0.
     */
    public NewZan(String postUrl,
            String nick,
            long time,
            String postContent,
            int eyeCount,
            int zanCount,
            int commentCount) {
        super();
        this.postUrl = postUrl;
        this.nick = nick;
        this.time = time;
        this.postContent = postContent;
        this.eyeCount = eyeCount;
        this.zanCount = zanCount;
        this.commentCount = commentCount;
        // The relative time text is fixed at construction and is only refreshed by setTime.
        this.timeStr = DateUtils.formatTimeAgo(time);
    }
    
    /**
     * Eight-argument form: add sits between zanCount and commentCount in the argument list.
     */
    public NewZan(String postUrl,
            String nick,
            long time,
            String postContent,
            int eyeCount,
            int zanCount,
            int add,
            int commentCount) {
        super();
        this.postUrl = postUrl;
        this.nick = nick;
        this.time = time;
        this.postContent = postContent;
        this.eyeCount = eyeCount;
        this.zanCount = zanCount;
        this.add = add;
        this.commentCount = commentCount;
        this.timeStr = DateUtils.formatTimeAgo(time);
    }

    /**
     * Later times sort earlier: a time of 900 against 700 returns -1.
     */
    @Override
    public int compareTo(NewZan another) {
        long anotherTime = another.getTime();
        if(this.time < anotherTime) {
            return 1;
        } else if(this.time > anotherTime) {
            return -1;
        } else {
            return 0;
        }
    }
    
    public int getAdd() {
        return add;
    }

    public void setAdd(int add) {
        this.add = add;
    }
    
    public String getTimeStr() {
        return timeStr;
    }

    public String getPostUrl() {
        return postUrl;
    }

    public void setPostUrl(String postUrl) {
        this.postUrl = postUrl;
    }

    public String getNick() {
        return nick;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }

    public long getTime() {
        return time;
    }

    /**
     * Recomputes timeStr before storing time; both fields end up describing the new value.
     */
    public void setTime(long time) {
        this.timeStr = DateUtils.formatTimeAgo(time);
        this.time = time;
    }

    public String getPostContent() {
        return postContent;
    }

    public void setPostContent(String postContent) {
        this.postContent = postContent;
    }

    public int getEyeCount() {
        return eyeCount;
    }

    public void setEyeCount(int eyeCount) {
        this.eyeCount = eyeCount;
    }

    public int getZanCount() {
        return zanCount;
    }

    public void setZanCount(int zanCount) {
        this.zanCount = zanCount;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
    }

}

/*
 * Holds a pushed message's title, content, url, time and an int remind flag, with plain getters
 * and setters.
 */
package com.ixnotia.mobile.model;

/**
 * 推送消息；remind 非 0 时提醒
 */
public class PushMessage {

    private String title;
    private String content;
    private String url;
    /**
     * Time stays text; its format isn't fixed here.
     */
    private String time;
    /**
     * Any non-zero value, negatives included, counts as a reminder; 0, the default, means none.
     */
    private int remind;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public int getRemind() {
        return remind;
    }

    public void setRemind(int remind) {
        this.remind = remind;
    }
}

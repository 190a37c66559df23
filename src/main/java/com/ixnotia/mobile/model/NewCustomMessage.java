/*
 * Plain holder for a message's id, int type, title, content and time, with getters and setters.
 */
package com.ixnotia.mobile.model;

/**
 * 推送给用户的消息：标题、内容、时间及类型
 */
public class NewCustomMessage {

    private int id;
    private int type;
    private String title;
    private String content;
    /**
     * A string whose format is not fixed here; compare or sort by it only after parsing it
     * yourself.
     */
    private String time;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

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

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}

/*
 * Summarizes one kind of message and orders these summaries by the time of their latest message.
 * compareTo gets that time from model.senderTime through lastTime, so the order depends on model
 * being set and holding a numeric string.
 */
package com.ixnotia.mobile.model;

/**
 * 消息中心的一类消息：总数、未读数和最后一条；按最后一条消息的时间从新到旧排序，没有消息的排在后面
 */
public class MessageCenterItemModel implements Comparable<MessageCenterItemModel> {

    private String title;
    private int type;
    private int imgId;
    private int allNum;
    private int unReadNum;
    private MessageCenterModel model;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getImgId() {
        return imgId;
    }

    public void setImgId(int imgId) {
        this.imgId = imgId;
    }

    public int getAllNum() {
        return allNum;
    }

    public void setAllNum(int allNum) {
        this.allNum = allNum;
    }

    public int getUnReadNum() {
        return unReadNum;
    }

    public void setUnReadNum(int unReadNum) {
        this.unReadNum = unReadNum;
    }

    public MessageCenterModel getModel() {
        return model;
    }

    public void setModel(MessageCenterModel model) {
        this.model = model;
    }

    @Override
    public int compareTo(MessageCenterItemModel another) {
        long mine = lastTime(this);
        long other = lastTime(another);
        // Compares instead of subtracting, so large long gaps can't overflow an int result; a
        // larger time returns -1, which puts newer items first.
        return mine == other ? 0 : (mine > other ? -1 : 1);
    }

    private static long lastTime(MessageCenterItemModel item) {
        if (item.model == null || item.model.senderTime == null) {
            // A missing model or time maps to -1, below any parsed non-negative time, so such
            // items sort last.
            return -1;
        }
        try {
            return Long.parseLong(item.model.senderTime);
        } catch (NumberFormatException e) {
            // Unparseable text maps to 0, so it sorts after every positive time but before items
            // with no time, e.g. 2000, 1000, "abc", none.
            return 0;
        }
    }
}

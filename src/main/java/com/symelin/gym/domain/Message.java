/*
 * Model of one push message, with a numeric id, a type code, a title, an integer read flag, a list
 * of detail entries and an issue time. It is not Serializable, unlike Fitness and EquipmentInfo.
 */
package com.symelin.gym.domain;

import java.util.List;

public class Message {
    private long id;
    // 推送消息的类型(NOTICE:维修响应提醒;RESERVATION:预约成功通知;
    //RESERVATION_CANCEL:预约取消通知;RESERVATION_CANCEL:预约即将到期提醒;OVERDUE:逾期提醒;HOME_DOOR:上门提醒;)
    private String pushMessageType;
    // 标题
    private String title;
    // 是否已读
    private int hasRead;
    //具体的内容信息
    private List<MessageDetail> detail;
    //消息的发布时间
    private String issueTime;

    /**
     * issueTime is not a parameter, so it stays null until setIssueTime is called. The detail list
     * is stored as the reference that was passed in.
     */
    public Message(long id, String pushMessageType, String title, int hasRead, List<MessageDetail> detail) {
        this.id = id;
        this.pushMessageType = pushMessageType;
        this.title = title;
        this.hasRead = hasRead;
        this.detail = detail;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getPushMessageType() {
        return pushMessageType;
    }

    public void setPushMessageType(String pushMessageType) {
        this.pushMessageType = pushMessageType;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getHasRead() {
        return hasRead;
    }

    public void setHasRead(int hasRead) {
        this.hasRead = hasRead;
    }

    public List<MessageDetail> getDetail() {
        return detail;
    }

    public void setDetail(List<MessageDetail> detail) {
        this.detail = detail;
    }

    public String getIssueTime() {
        return issueTime;
    }

    public void setIssueTime(String issueTime) {
        this.issueTime = issueTime;
    }
}

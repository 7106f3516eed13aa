package com.symelin.gym.domain;

import java.io.Serializable;

/**
 * 留言的评论。Travels inside Issue, so it is Serializable.
 */
public class Comment implements Serializable {
    //评论者
    private User user;
    //评论内容
    private String content;
    //评论时间(yyyy-MM-dd HH:mm:ss)
    private String commentTime;

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public String getContent() {
        return content;
    }

    public String getCommentTime() {
        return commentTime;
    }
}

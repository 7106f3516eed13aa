package com.symelin.gym.domain;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 留言板的一条留言。Passed to CommentAty as the "issue" extra, so it is Serializable.
 */
public class Issue implements Serializable {
    private long id;
    //发布者
    private User user;
    //留言内容
    private String subject;
    //发布时间(yyyy-MM-dd HH:mm:ss)
    private String issueTime;
    //当前用户是否已点赞(0:否;1:是)
    private int isFavour;
    //点赞数
    private int favourNumber;
    //图片
    private List<ImageInfo> images;
    // Callers read size() and add to it, so it is never null.
    private List<Comment> comments = new ArrayList<>();

    public long getId() {
        return id;
    }

    public User getUser() {
        return user;
    }

    public String getSubject() {
        return subject;
    }

    public String getIssueTime() {
        return issueTime;
    }

    public int getIsFavour() {
        return isFavour;
    }

    public void setIsFavour(int isFavour) {
        this.isFavour = isFavour;
    }

    public int getFavourNumber() {
        return favourNumber;
    }

    public void setFavourNumber(int favourNumber) {
        this.favourNumber = favourNumber;
    }

    public List<ImageInfo> getImages() {
        return images;
    }

    public List<Comment> getComments() {
        // A "comments": null in the JSON is turned back into an empty list.
        if (comments == null) {
            comments = new ArrayList<>();
        }
        return comments;
    }

    public void setComments(List<Comment> comments) {
        this.comments = comments == null ? new ArrayList<Comment>() : comments;
    }
}

/*
 * The user's profile and account. It is filled from server JSON, and every field but id has a
 * setter so that local edits (nickname, avatar, body data) can change the held copy. Birthday,
 * height and weight are display strings with their units, such as "175cm", not numbers. Because it
 * is Serializable, Account must stay Serializable too.
 */
package com.symelin.gym.domain;

import java.io.Serializable;

/**
 * 用户信息。Travels inside Issue and Comment, so it is Serializable.
 */
public class User implements Serializable {
    /**
     * Read-only: it has no setter, so it keeps the value it was parsed with.
     */
    private int id;
    //头像地址
    private String avatar;
    //昵称
    private String nickname;
    //用户名(手机号)
    private String username;
    //生日(如"3月15日")
    private String birthday;
    //身高(如"175cm")
    private String height;
    //体重(如"65kg")
    private String weight;
    //二维码内容
    private String qrCode;
    //注册时间
    private String registerTime;
    //账户
    private Account account;

    public int getId() {
        return id;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getHeight() {
        return height;
    }

    public void setHeight(String height) {
        this.height = height;
    }

    public String getWeight() {
        return weight;
    }

    public void setWeight(String weight) {
        this.weight = weight;
    }

    public String getQrCode() {
        return qrCode;
    }

    public void setQrCode(String qrCode) {
        this.qrCode = qrCode;
    }

    public String getRegisterTime() {
        return registerTime;
    }

    public void setRegisterTime(String registerTime) {
        this.registerTime = registerTime;
    }

    public Account getAccount() {
        return account;
    }

    public void setAccount(Account account) {
        this.account = account;
    }
}

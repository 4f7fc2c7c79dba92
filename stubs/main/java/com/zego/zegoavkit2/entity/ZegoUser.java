// Stand-in for the Zego SDK's (zegoavkit2) ZegoUser: the user logging in to a channel.
package com.zego.zegoavkit2.entity;

public class ZegoUser {
    private String userId;
    private String userName;

    public ZegoUser(String userId, String userName) {
        this.userId = userId;
        this.userName = userName;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }
}

/*
 * Serializable bean for one nearby member: nickname, distance text, head picture, sex code, friend
 * flag and member id. The types are mixed: sex is an int, while isFriendFlg and memberId are
 * strings.
 */
package com.galsavia.betbuser.model.data;

import java.io.Serializable;

/**
 * Member near the user. sex is 1 for male here; memberId is a String that the screen
 * parses with Integer.parseInt.
 */
public class NearbyModel implements Serializable {

    String nickName;
    /**
     * Distance stays text as received; it is not a number here.
     */
    String distance;
    String headPic;
    int sex;
    /**
     * "1" when already a friend; may be null.
     */
    String isFriendFlg;
    /**
     * Integer.parseInt throws NumberFormatException on a null or non-numeric value, so a missing
     * id fails at the parse.
     */
    String memberId;

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public String getHeadPic() {
        return headPic;
    }

    public void setHeadPic(String headPic) {
        this.headPic = headPic;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public String getIsFriendFlg() {
        return isFriendFlg;
    }

    public void setIsFriendFlg(String isFriendFlg) {
        this.isFriendFlg = isFriendFlg;
    }

    public String getMemberId() {
        return memberId;
    }

    public void setMemberId(String memberId) {
        this.memberId = memberId;
    }
}

/*
 * Serializable bean for one friend in the contact list, holding the server's friend fields plus a
 * sortLetters value that only the client fills. The int fields default to 0 and the strings to
 * null until set, so a friend sent without a group keeps fFriendgroupsid 0. Getters and setters
 * only read and write the matching field.
 */
package com.galsavia.betbuser.model.data;

import java.io.Serializable;

/**
 * Friend entry. The f-prefixed accessors (getfFirendid and so on) keep the server's key names,
 * so fastjson maps them to "fFirendid", "fFriendgroupsid" and "fName".
 */
public class ContactsModel implements Serializable {

    /**
     * Member id of the friend.
     */
    int fFirendid;
    /**
     * Id of the friend group the entry belongs to; 0 when not set.
     */
    int fFriendgroupsid;
    String fName;
    String nickName;
    String mobile;
    String headPic;
    int memberId;
    /**
     * Local only: the upper-case pinyin letter the list is grouped by, or "#".
     */
    String sortLetters;

    public int getfFirendid() {
        return fFirendid;
    }

    public void setfFirendid(int fFirendid) {
        this.fFirendid = fFirendid;
    }

    public int getfFriendgroupsid() {
        return fFriendgroupsid;
    }

    public void setfFriendgroupsid(int fFriendgroupsid) {
        this.fFriendgroupsid = fFriendgroupsid;
    }

    public String getfName() {
        return fName;
    }

    public void setfName(String fName) {
        this.fName = fName;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getHeadPic() {
        return headPic;
    }

    public void setHeadPic(String headPic) {
        this.headPic = headPic;
    }

    public int getMemberId() {
        return memberId;
    }

    public void setMemberId(int memberId) {
        this.memberId = memberId;
    }

    public String getSortLetters() {
        return sortLetters;
    }

    /**
     * No check is made here, so a lower-case or multi-letter value is stored as given.
     */
    public void setSortLetters(String sortLetters) {
        this.sortLetters = sortLetters;
    }
}

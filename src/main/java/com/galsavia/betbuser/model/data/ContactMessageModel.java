/*
 * Plain Serializable bean for one incoming friend request: login name, head picture, status text
 * and sender id, each reached only through its getter and setter pair. Nothing is validated, so
 * unset strings stay null and the sender id stays 0.
 */
package com.galsavia.betbuser.model.data;

import java.io.Serializable;

/**
 * Friend request. status "1" means the two are already friends.
 */
public class ContactMessageModel implements Serializable {

    String loginName;
    String headPic;
    /**
     * Kept as text, so test it with "1".equals(status) rather than ==.
     */
    String status;
    /**
     * Id of the member who sent the request.
     */
    int srcMemberId;

    public String getLoginName() {
        return loginName;
    }

    public void setLoginName(String loginName) {
        this.loginName = loginName;
    }

    public String getHeadPic() {
        return headPic;
    }

    public void setHeadPic(String headPic) {
        this.headPic = headPic;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public int getSrcMemberId() {
        return srcMemberId;
    }

    public void setSrcMemberId(int srcMemberId) {
        this.srcMemberId = srcMemberId;
    }
}

/*
 * Serializable bean for one member search hit: the member's id and an int flag telling whether the
 * member is already a friend; both default to 0 when unset.
 */
package com.galsavia.betbuser.model.data;

import java.io.Serializable;

/**
 * Result of a member search. isFriend 1 means already a friend.
 */
public class FriendModel implements Serializable {

    int isFriend;
    int memberId;

    public int getIsFriend() {
        return isFriend;
    }

    public void setIsFriend(int isFriend) {
        this.isFriend = isFriend;
    }

    public int getMemberId() {
        return memberId;
    }

    public void setMemberId(int memberId) {
        this.memberId = memberId;
    }
}

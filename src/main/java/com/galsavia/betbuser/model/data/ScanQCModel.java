/*
 * Serializable holder for the result of a scanned code: business type, main key, friend flag and
 * merchant name, all strings with plain accessors. Every field is null until set, and nothing here
 * checks the values.
 */
package com.galsavia.betbuser.model.data;

import java.io.Serializable;

public class ScanQCModel implements Serializable {

    String bussType;
    String mainKey;
    String friendsFlg;
    String merchanName;

    public String getBussType() {
        return bussType;
    }

    public void setBussType(String bussType) {
        this.bussType = bussType;
    }

    public String getMainKey() {
        return mainKey;
    }

    public void setMainKey(String mainKey) {
        this.mainKey = mainKey;
    }

    public String getFriendsFlg() {
        return friendsFlg;
    }

    public void setFriendsFlg(String friendsFlg) {
        this.friendsFlg = friendsFlg;
    }

    public String getMerchanName() {
        return merchanName;
    }

    public void setMerchanName(String merchanName) {
        this.merchanName = merchanName;
    }
}

/*
 * Pairs an offer text with an int picRSID; the constructor sets both, and the setters can replace
 * either later. No no-argument constructor is declared, so every instance must be built with both
 * values.
 */
package com.galsavia.betbuser.model.data;

import java.io.Serializable;

public class ShopOffersModel implements Serializable {
    String content;
    int picRSID;

    public ShopOffersModel(String content, int picRSID) {
        this.content = content;
        this.picRSID = picRSID;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getPicRSID() {
        return picRSID;
    }

    public void setPicRSID(int picRSID) {
        this.picRSID = picRSID;
    }
}

/*
 * Holds one business grid entry as two Strings, a picture URL and a type code, through plain
 * getters and setters; both stay null until set.
 */
package com.galsavia.betbuser.model.data;

import java.io.Serializable;

/**
 * Business grid entry: a picture and its type ("1" or "0").
 */
public class BusinessModel implements Serializable {

    String picUrl;
    String type;

    public String getPicUrl() {
        return picUrl;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}

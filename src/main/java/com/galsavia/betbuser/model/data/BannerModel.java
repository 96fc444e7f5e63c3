/*
 * Serializable holder for one advertising banner: id, name, logo, display order, type and an HTML5
 * page URL, all kept as strings with plain getters and setters.
 */
package com.galsavia.betbuser.model.data;

import java.io.Serializable;

public class BannerModel implements Serializable {

    String id;
    String adName;
    String adLogo;
    /**
     * seq is a String, so ordering by it as text puts "10" before "9".
     */
    String seq;
    String adType;
    /**
     * Stored as given; nothing here checks that it is a valid URL.
     */
    String htm5Url;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getAdName() {
        return adName;
    }

    public void setAdName(String adName) {
        this.adName = adName;
    }

    public String getAdLogo() {
        return adLogo;
    }

    public void setAdLogo(String adLogo) {
        this.adLogo = adLogo;
    }

    public String getSeq() {
        return seq;
    }

    public void setSeq(String seq) {
        this.seq = seq;
    }

    public String getAdType() {
        return adType;
    }

    public void setAdType(String adType) {
        this.adType = adType;
    }

    public String getHtm5Url() {
        return htm5Url;
    }

    public void setHtm5Url(String htm5Url) {
        this.htm5Url = htm5Url;
    }
}

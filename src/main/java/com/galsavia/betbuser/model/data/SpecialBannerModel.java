/*
 * Holds a banner entry: an Integer id plus name, logo and content strings, each behind plain
 * accessors.
 */
package com.galsavia.betbuser.model.data;

import java.io.Serializable;

public class SpecialBannerModel implements Serializable {
    /**
     * The field is bussId but its accessors are getId and setId. As an Integer it can be null, and
     * getId returns null until setId is called, so unboxing that result into an int would throw a
     * NullPointerException.
     */
    private Integer bussId;
    private String specialName;
    private String specialLogo;
    private String content;

    public Integer getId() {
        return bussId;
    }

    public void setId(Integer id) {
        this.bussId = id;
    }

    public String getSpecialName() {
        return specialName;
    }

    public void setSpecialName(String specialName) {
        this.specialName = specialName;
    }

    public String getSpecialLogo() {
        return specialLogo;
    }

    public void setSpecialLogo(String specialLogo) {
        this.specialLogo = specialLogo;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}

/*
 * Pairs a display name with a city code for a city choice. Both are kept as Strings, so codes keep
 * any leading zeros.
 */
package com.galsavia.betbuser.model.data;

import java.io.Serializable;

/**
 * City choice, e.g. name "徐州" with cityCode "0516".
 */
public class CityModel implements Serializable {

    String name;
    String cityCode;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCityCode() {
        return cityCode;
    }

    public void setCityCode(String cityCode) {
        this.cityCode = cityCode;
    }
}

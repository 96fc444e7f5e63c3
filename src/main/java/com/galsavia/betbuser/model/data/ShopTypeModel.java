/*
 * Serializable bean holding one shop type as a name string and a value string, both stored as
 * received and null until set.
 */
package com.galsavia.betbuser.model.data;

import java.io.Serializable;

/**
 * Shop type from the ShopType code list.
 */
public class ShopTypeModel implements Serializable {

    String name;
    String value;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}

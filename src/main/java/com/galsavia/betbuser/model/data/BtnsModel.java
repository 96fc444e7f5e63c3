/*
 * Serializable holder for a fetched set of business buttons: a fetch timestamp string and a list
 * of BtnsInfo entries. Each entry carries an id, name, logo, type, HTML5 URL, status and its own
 * timestamp, all with plain accessors and no checks.
 */
package com.galsavia.betbuser.model.data;

import java.io.Serializable;
import java.util.List;

public class BtnsModel implements Serializable {

    /**
     * Kept as raw text; nothing here parses or checks its format.
     */
    String fetchDateTime;
    /**
     * Null until set; getList returns this same list, so changes made through it change the model.
     */
    List<BtnsInfo> list;


    public String getFetchDateTime() {
        return fetchDateTime;
    }

    public void setFetchDateTime(String fetchDateTime) {
        this.fetchDateTime = fetchDateTime;
    }

    public List<BtnsInfo> getList() {
        return list;
    }

    public void setList(List<BtnsInfo> list) {
        this.list = list;
    }

    /**
     * BtnsInfo is a static nested class and Serializable, so it is written with the list and can
     * be built without a BtnsModel.
     */
    public static class BtnsInfo implements Serializable{

        /**
         * Defaults to 0 when the source gives no id, so 0 cannot be told apart from a missing id.
         */
        int bussId;
        String bussName;
        String bussLogo;
        String bussType;
        String htm5Url;
        String bussStatus;
        /**
         * Each entry's timestamp is separate from the outer fetchDateTime; nothing here keeps the
         * two equal.
         */
        String fetchDateTime;

        public int getBussId() {
            return bussId;
        }

        public void setBussId(int bussId) {
            this.bussId = bussId;
        }

        public String getBussName() {
            return bussName;
        }

        public void setBussName(String bussName) {
            this.bussName = bussName;
        }

        public String getBussLogo() {
            return bussLogo;
        }

        public void setBussLogo(String bussLogo) {
            this.bussLogo = bussLogo;
        }

        public String getBussType() {
            return bussType;
        }

        public void setBussType(String bussType) {
            this.bussType = bussType;
        }

        public String getHtm5Url() {
            return htm5Url;
        }

        public void setHtm5Url(String htm5Url) {
            this.htm5Url = htm5Url;
        }

        public String getBussStatus() {
            return bussStatus;
        }

        public void setBussStatus(String bussStatus) {
            this.bussStatus = bussStatus;
        }

        public String getFetchDateTime() {
            return fetchDateTime;
        }

        public void setFetchDateTime(String fetchDateTime) {
            this.fetchDateTime = fetchDateTime;
        }
    }
}

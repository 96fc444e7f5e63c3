package com.galsavia.betbuser.model.data;

import java.io.Serializable;
import java.util.List;

/**
 * Serializable set of shop banners, plus a fetch time kept as a raw String.
 */
public class ShopBannerModel implements Serializable {

    private String fetchDateTime;
    private List<ModelList> list;


    public List<ModelList> getList() {
        return list;
    }

    public void setList(List<ModelList> list) {
        this.list = list;
    }

    public String getFetchDateTime() {
        return fetchDateTime;
    }

    public void setFetchDateTime(String fetchDateTime) {
        this.fetchDateTime = fetchDateTime;
    }

    /**
     * ModelList is one banner entry, not a list. It is a static nested class and Serializable, so
     * it is written with the list. bussId is a String here, unlike the int in BtnsInfo.
     */
    public static class ModelList implements Serializable{

        String bussId;
        String bussName;
        String bussLogo;
        String bussType;
        String htm5Url;

        public String getBussId() {
            return bussId;
        }

        public void setBussId(String bussId) {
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
    }
}

/*
 * Serializable bean pairing a service name with a picture path for one shop service; both are
 * strings stored as received and null until set.
 */
package com.galsavia.betbuser.model.data;

import java.io.Serializable;

/**
 * Service a shop offers, shown in the shop detail service strip.
 */
public class ShopServiceModel implements Serializable {

    String serviceName;
    String servicePic;

    public String getServiceName() {
        return serviceName;
    }

    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

    public String getServicePic() {
        return servicePic;
    }

    public void setServicePic(String servicePic) {
        this.servicePic = servicePic;
    }
}

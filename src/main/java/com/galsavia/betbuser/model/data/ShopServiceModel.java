package com.galsavia.betbuser.model.data;

import java.io.Serializable;

/**
 * Service a shop offers, shown in the shop detail service strip. serviceCode uses the
 * same codes as the service filter: "01" booking, "02" queue, "03" ordering, "04" private
 * room, "05" Wi-Fi, "06" parking.
 */
public class ShopServiceModel implements Serializable {

    String serviceCode;
    String serviceName;
    String servicePic;

    public String getServiceCode() {
        return serviceCode;
    }

    public void setServiceCode(String serviceCode) {
        this.serviceCode = serviceCode;
    }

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

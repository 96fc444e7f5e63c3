/*
 * Serializable bean for the update check reply: an int status and the download path of the APK.
 * When no status is sent it stays 0, which offers no update.
 */
package com.galsavia.betbuser.model.data;

import java.io.Serializable;

/**
 * Update check result. status other than 0 offers the APK at appPath.
 */
public class UpdateModel implements Serializable {

    int status;
    String appPath;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getAppPath() {
        return appPath;
    }

    public void setAppPath(String appPath) {
        this.appPath = appPath;
    }
}

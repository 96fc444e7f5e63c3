/*
 * Holds one seat entry: its name and two wait counters, waitForNum and waitMinus, as private
 * fields behind plain accessors.
 */
package com.galsavia.betbuser.model.data;

import java.io.Serializable;

public class SiteInfoModel implements Serializable {
    private String seatName;
    /**
     * Both counters are ints that stay 0 until set; nothing here relates one to the other or
     * rejects negatives.
     */
    private int waitForNum;
    private int waitMinus;

    public String getSeatName() {
        return seatName;
    }

    public void setSeatName(String seatName) {
        this.seatName = seatName;
    }

    public int getWaitForNum() {
        return waitForNum;
    }

    public void setWaitForNum(int waitForNum) {
        this.waitForNum = waitForNum;
    }

    public int getWaitMinus() {
        return waitMinus;
    }

    public void setWaitMinus(int waitMinus) {
        this.waitMinus = waitMinus;
    }
}

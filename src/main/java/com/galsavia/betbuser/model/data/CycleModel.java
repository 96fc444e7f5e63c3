/*
 * Serializable bean pairing an area name with the list of business cycles inside it; each Cycles
 * element carries a display name and a String id. The list is stored by reference and stays null
 * when none is sent, so callers check it before iterating.
 */
package com.galsavia.betbuser.model.data;

import java.io.Serializable;
import java.util.List;

/**
 * Business area with its business cycles (districts), used by the area filter.
 */
public class CycleModel implements Serializable {

    String areaName;
    List<Cycles> cycles;

    public String getAreaName() {
        return areaName;
    }

    public void setAreaName(String areaName) {
        this.areaName = areaName;
    }

    public List<Cycles> getCycles() {
        return cycles;
    }

    public void setCycles(List<Cycles> cycles) {
        this.cycles = cycles;
    }

    /**
     * One business cycle inside an area.
     */
    public static class Cycles implements Serializable {

        String bcName;
        /**
         * Unlike most ids in these models, this one is a String.
         */
        String cycleId;

        public String getBcName() {
            return bcName;
        }

        public void setBcName(String bcName) {
            this.bcName = bcName;
        }

        public String getCycleId() {
            return cycleId;
        }

        public void setCycleId(String cycleId) {
            this.cycleId = cycleId;
        }
    }
}

/*
 * A serializable holder for one recommendation batch. It carries position ids, standard-resume
 * ids, a delivery record, and a list of FailPosition entries. Each FailPosition pairs one position
 * object with the standard-resume objects gathered for it through addFailStdRsm.
 */
package kd.tsc.tstpm.business.domain.rsm.sr.entity;

import com.google.common.collect.Lists;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

public class RsmRecommend implements Serializable {
    private static final long serialVersionUID = 8056116603902296212L;

    /**
     * This list and the other top-level lists have no default value, so their getters return null
     * until the matching setter has run.
     */
    private List<Long> positionIds;

    private List<Long> stdRsmIds;

    private DynamicObject deliveryDy;

    private List<FailPosition> failPositions;


    /**
     * Groups standard-resume objects under a single position object. addFailStdRsm adds to the
     * list that already exists, while setStdRsmDys replaces that list entirely.
     */
    public static class FailPosition implements Serializable {
        private static final long serialVersionUID = 8265785515505378785L;
        private DynamicObject positionDy;
        /**
         * Starts as an empty list, so addFailStdRsm works on a new instance without a setter call
         * first.
         */
        private List<DynamicObject> stdRsmDys = new ArrayList<>(0);

        public void addFailStdRsm(DynamicObject stdRsmDy) {
            this.stdRsmDys.add(stdRsmDy);
        }

        public DynamicObject getPositionDy() {
            return positionDy;
        }

        public void setPositionDy(DynamicObject positionDy) {
            this.positionDy = positionDy;
        }

        /**
         * If the list was set to null, for example through setStdRsmDys(null), it is swapped for a
         * new empty list and then returned. Callers can therefore iterate over the result or add
         * to it without a null check.
         */
        public List<DynamicObject> getStdRsmDys() {
            if (this.stdRsmDys == null) {
                this.setStdRsmDys(Lists.newArrayListWithExpectedSize(1));
            }

            return this.stdRsmDys;
        }

        public void setStdRsmDys(List<DynamicObject> stdRsmDys) {
            this.stdRsmDys = stdRsmDys;
        }
    }


    public List<Long> getPositionIds() {
        return positionIds;
    }

    public void setPositionIds(List<Long> positionIds) {
        this.positionIds = positionIds;
    }

    public List<Long> getStdRsmIds() {
        return stdRsmIds;
    }

    public void setStdRsmIds(List<Long> stdRsmIds) {
        this.stdRsmIds = stdRsmIds;
    }

    public DynamicObject getDeliveryDy() {
        return deliveryDy;
    }

    public void setDeliveryDy(DynamicObject deliveryDy) {
        this.deliveryDy = deliveryDy;
    }

    public List<FailPosition> getFailPositions() {
        return failPositions;
    }

    public void setFailPositions(List<FailPosition> failPositions) {
        this.failPositions = failPositions;
    }
}

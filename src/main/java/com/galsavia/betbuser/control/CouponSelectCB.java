package com.galsavia.betbuser.control;

/**
 * Receives the outcome of a selection: a chosen count, or cancellation.
 */
public interface CouponSelectCB {
    void select(int count);
    void cancel();
}

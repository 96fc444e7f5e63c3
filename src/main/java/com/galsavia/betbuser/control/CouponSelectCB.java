package com.galsavia.betbuser.control;

/**
 * Receives the outcome of a selection: a chosen position, or cancellation.
 */
public interface CouponSelectCB {
    void select(int position);
    void cancel();
}

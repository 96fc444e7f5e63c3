/*
 * Distinct request codes, 101 to 105, for screens started for a result, so each returned result
 * can be matched to its request.
 */
package com.galsavia.betbuser.config;

public class ActivityResultHelper {
    /**
     * ActivitiesForResult code
     */
    public static final int REQUEST_REGISTER = 101;
    public static final int REQUEST_MESSAGE = 102;
    public static final int REQUEST_CONNECTION = 103;
    public static final int REQUEST_RECOMMEND = 104;
    public static final int REQUEST_CHOOSECOUPON = 105;
}

/*
 * Holds a single permission name string in a nested class.
 */
package com.galsavia.betbuser;

@SuppressWarnings("ALL")
public final class Manifest {

  public static final class permission {
    public static final String JPUSH_MESSAGE = "com.galsavia.betbuser.permission.JPUSH_MESSAGE";
  }
}

/*
 * Declares four int constants, 0 to 3, whose names DataBinderMapperImpl's lookup table reproduces.
 */
package com.limelight;

public class BR {
  public static final int _all = 0;

  public static final int hasHisData = 1;

  public static final int pageIndex = 2;

  public static final int pageStatus = 3;
}

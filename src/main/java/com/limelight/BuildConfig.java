package com.limelight;

public final class BuildConfig {
  public static final boolean DEBUG = false;

  public static final String APPLICATION_ID = "com.limelight.jinsu";

  public static final String BUILD_TYPE = "release";

  public static final String FLAVOR = "nonRoot";

  public static final int VERSION_CODE = 6;

  public static final String VERSION_NAME = "1.0.6";

  public static final boolean ROOT_BUILD = false;
}

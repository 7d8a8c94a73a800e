package com.sylarix.farmscapes;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.sylarix.farmscapes";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 8877;
  public static final String VERSION_NAME = "2.5.1.0";
}

package com.tallera.secure;

public final class BuildConfig {
  public static final String APP_CENTER_BUILD_ID = null;
  public static final String APP_CENTER_KEY = "YOUR_APP_CENTER_KEY";
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.tallera.secure";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 264;
  public static final String VERSION_NAME = "7.0.5.3";
}

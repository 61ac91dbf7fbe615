package com.tallera.common;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.tallera.common";
  public static final String ZZ = "YOUR_SECRET_HERE";
  public static final String APP_CENTER_KEY = "YOUR_APP_CENTER_KEY";
  public static final String APP_CENTER_BUILD_ID = null;
  public static final String BUILD_TYPE = "release";
}

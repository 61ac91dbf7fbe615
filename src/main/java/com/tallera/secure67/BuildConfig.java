package com.tallera.secure67;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.tallera.secure67";
  public static final String APP_CENTER_KEY = "YOUR_APP_CENTER_KEY";
  public static final String APP_CENTER_BUILD_ID = null;
  public static final String BUILD_TYPE = "release";
}

package com.dream.house.design.makeover.match;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.dream.house.design.makeover.match";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "GooglePlay";
  public static final String PREINSTALL_CHANNEL = "GooglePlay";
  public static final int VERSION_CODE = 4140;
  public static final String VERSION_NAME = "4.1.4";
}

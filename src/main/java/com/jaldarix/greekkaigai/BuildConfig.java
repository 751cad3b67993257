package com.jaldarix.greekkaigai;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.jaldarix.scichickspain";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 8;
  public static final String VERSION_NAME = "1.0.3";
  public static final String CONSUMER_KEY = "null";
  public static final String CONSUMER_SECRET = "null";
  public static final String FACEBOOK_ID = "YOUR_FACEBOOK_APP_ID";
  public static final boolean IS_USE_FACEBOOK = true;
}

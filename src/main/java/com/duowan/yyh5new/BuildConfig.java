package com.duowan.yyh5new;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.duowan.yyh5new";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 321;
  public static final String VERSION_NAME = "3.2.1";
  public static final String SELF_CHANNEL_KEY = "YOUR_SELF_CHANNEL_KEY";
  public static final String HOST = "https://game-center.example";
}

package com.meldaro.kidsshell;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.meldaro.bizshell";
  public static final String AUTHORITY = "com.meldaro.bizshell.settings";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "bizshell";
  public static final int VERSION_CODE = 39;
  public static final String VERSION_NAME = "2.2.0.b";
}

package io.waiter.android;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "io.waiter.android";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "pos";
  public static final int VERSION_CODE = 280;
  public static final String VERSION_NAME = "8.0.0";
}

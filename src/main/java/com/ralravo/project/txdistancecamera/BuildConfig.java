package com.ralravo.project.txdistancecamera;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.ralravo.project.txdistancecamera";
  public static final String BUILD_TYPE = "release";
}

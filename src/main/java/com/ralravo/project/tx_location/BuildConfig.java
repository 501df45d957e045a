package com.ralravo.project.tx_location;

public final class BuildConfig {
  public static final boolean DEBUG = false;

  public static final String APPLICATION_ID = "com.ralravo.project.tx_location";

  public static final String BUILD_TYPE = "release";
}

/*
 * Compile-time build constants for the poi module: a release build with debugging off.
 */
package com.ralravo.project.tx_poi;

public final class PoiBuildConfig {
  public static final boolean debug = false;
  public static final String applicationId = "com.ralravo.project.tx_poi";
  public static final String buildType = "release";
}

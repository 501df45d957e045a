/*
 * Compile-time build constants for the pay tools module: a release build with debugging off.
 */
package com.ralravo.project.tx_pay_tools;

public final class PayBuildConfig {
  public static final boolean debug = false;
  public static final String applicationId = "com.ralravo.project.tx_pay_tools";
  public static final String buildType = "release";
}

/*
 * Holds fixed build constants for the HTTP utility module: a debug flag, its package id, build
 * type, a timeout in seconds and a version name.
 */
package com.ralravo.project.txhttputil;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class HttpBuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.ralravo.project.txhttputil";
  public static final String BUILD_TYPE = "release";
  public static final int TIMEOUT_SECONDS = 60;
  public static final String VERSION_NAME = "1.1.8.20201112";
}

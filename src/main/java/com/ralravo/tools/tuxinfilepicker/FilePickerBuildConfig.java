/*
 * Constant build flags naming the file picker package as a non-debug release build.
 */
package com.ralravo.tools.tuxinfilepicker;

public final class FilePickerBuildConfig {
    public static final String APPLICATION_ID = "com.ralravo.tools.tuxinfilepicker";
    public static final String BUILD_TYPE = "release";
    public static final boolean DEBUG = false;
}

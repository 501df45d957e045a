/*
 * Logging hook: e accepts a message, but its body under the debug check is empty, so it never
 * prints anything.
 */
package com.ralravo.project.tx_poi.network;

public class L {

    private static boolean debug = false;

    public static void e(String msg) {
        if (debug) {
        }
    }

}

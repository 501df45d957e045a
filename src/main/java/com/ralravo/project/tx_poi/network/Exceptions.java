/*
 * illegalArgument always throws; for example, illegalArgument("bad id %d", 5) raises
 * IllegalArgumentException("bad id 5").
 */
package com.ralravo.project.tx_poi.network;

public class Exceptions {

    public static void illegalArgument(String msg, Object... params) {
        throw new IllegalArgumentException(String.format(msg, params));
    }

}

/*
 * Reports whether the previous call was at most 1000 ms ago; each call, throttled or not, restarts
 * the window.
 */
package com.ralravo.project.tx_watercamerax.util;

public class ClickThrottle {
    private static int intervalMillis = 1000;//多久可触发一次
    private static long lastClickTime;

    public static Boolean isFastClick() {
        long time = System.currentTimeMillis();
        boolean isClick = (time - lastClickTime <= intervalMillis);
        lastClickTime = time;
        return isClick;
    }
}

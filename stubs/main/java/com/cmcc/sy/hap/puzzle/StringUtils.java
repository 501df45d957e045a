// Stand-in for the CMCC positioning SDK (not served; native library): its string helpers.
package com.cmcc.sy.hap.puzzle;

public final class StringUtils {
    private StringUtils() {
    }

    public static boolean contains(String s, String part) {
        return s != null && part != null && s.contains(part);
    }

    public static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    public static String replace(String s, String target, String replacement) {
        return s == null ? null : s.replace(target, replacement);
    }
}

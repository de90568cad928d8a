/*
 * A logging front end in which every method, at all five levels and with or without a Throwable,
 * has an empty body, so calls print nothing.
 */
package cn.evralin.wugb.utils;

public class LogUtil {
    /**
     * Compile-time false, and DDBG mirrors it for callers that test a flag.
     */
    public static final boolean ENABLE = false;
    public static final boolean DDBG = ENABLE;

    public static void i(String tag, String info) {
    }

    public static void d(String tag, String info) {
    }

    public static void e(String tag, String info) {
    }

    public static void w(String tag, String info) {
    }

    public static void v(String tag, String info) {
    }

    public static void i(String tag, String info, Throwable t) {
    }

    public static void d(String tag, String info, Throwable t) {
    }

    public static void e(String tag, String info, Throwable t) {
    }

    public static void w(String tag, String info, Throwable t) {
    }

    public static void v(String tag, String info, Throwable t) {
    }
}

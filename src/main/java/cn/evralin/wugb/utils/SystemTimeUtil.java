/*
 * Keeps a clock that follows a time value handed to setSystemTime instead of the device's wall
 * clock. Until setSystemTime is called, getCurrentTimeMillis returns System.currentTimeMillis().
 */
package cn.evralin.wugb.utils;

import android.os.SystemClock;

public class SystemTimeUtil {

  private static long bootTime;
  private static long serviceTime;
  private static boolean fetchTime = false;

  public static void setSystemTime(long time) {
    serviceTime = time;
    bootTime = SystemClock.elapsedRealtime();
    fetchTime = true;
  }

  public static boolean isFetchTime() {
    return fetchTime;
  }

  public static long getCurrentTimeMillis() {
    long time = System.currentTimeMillis();
    if (isFetchTime()) {
      // elapsedRealtime keeps counting since boot even when the user changes the clock. If
      // 1,000,000 is set at 5,000 ms of uptime, a read at 8,000 ms gives 1,003,000.
      time = serviceTime + SystemClock.elapsedRealtime() - bootTime;
    }
    return time;
  }

  public static long getPastTime(long start) {
    return getCurrentTimeMillis() - start;
  }
}

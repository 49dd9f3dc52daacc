/*
 * Formats the current time to the millisecond; creating a new SimpleDateFormat on each call avoids
 * sharing that non-thread-safe class.
 */
package com.valmeza.livingdetection.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeFormatter {
  public static String now() {
    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.getDefault());
    return format.format(new Date());
  }
}

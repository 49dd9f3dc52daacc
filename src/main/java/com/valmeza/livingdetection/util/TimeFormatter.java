package com.valmeza.livingdetection.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeFormatter {
  public static String now() {
    long time = System.currentTimeMillis();
    Date d1 = new Date(time);
    SimpleDateFormat format = new SimpleDateFormat("", Locale.getDefault());
    return format.format(d1);
  }
}

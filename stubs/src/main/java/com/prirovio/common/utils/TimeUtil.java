package com.prirovio.common.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Stand-in for the SDK's time helper: formats a time in milliseconds with a date pattern.
 */
public class TimeUtil {
    public static String format(long timeMillis, String pattern) {
        return new SimpleDateFormat(pattern, Locale.US).format(new Date(timeMillis));
    }
}

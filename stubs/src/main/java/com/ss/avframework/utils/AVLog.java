/*
 * The level methods go through print to the installed filter. logToConsole bypasses the filter and
 * writes to android.util.Log, appending any stack trace.
 */
package com.ss.avframework.utils;

import android.util.Log;

/**
 * Stand-in for the push engine's logger: each line goes to the installed log filter at its level,
 * and is dropped when none is installed.
 */
public class AVLog {
    private static ILogFilter sLogFilter;

    public static void setupLogIODevice(ILogFilter filter) {
        sLogFilter = filter;
    }

    public static void ioi(String tag, String msg) {
        print(Log.INFO, tag, msg, null);
    }

    public static void iod(String tag, String msg) {
        print(Log.DEBUG, tag, msg, null);
    }

    public static void ioe(String tag, String msg) {
        print(Log.ERROR, tag, msg, null);
    }

    public static void ioe(String tag, String msg, Throwable tr) {
        print(Log.ERROR, tag, msg, tr);
    }

    private static void print(int priority, String tag, String msg, Throwable tr) {
        ILogFilter filter = sLogFilter;
        if (filter != null) {
            filter.print(priority, tag, msg, tr);
        }
    }

    public static void logToConsole(int priority, String tag, String msg, Throwable tr) {
        Log.println(priority, tag, tr == null ? msg : msg + '\n' + Log.getStackTraceString(tr));
    }

    public interface ILogFilter {
        void print(int priority, String tag, String msg, Throwable tr);

        void print(int priority, String tag, String msg, String module, Throwable tr);
    }
}

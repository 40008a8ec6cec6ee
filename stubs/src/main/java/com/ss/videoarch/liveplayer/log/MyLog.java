package com.ss.videoarch.liveplayer.log;

import android.util.Log;

/**
 * Stand-in for the player engine's logger: writes to the Android log.
 */
public class MyLog {
    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }
}

package com.prirovio.applog;

/**
 * Stand-in for the app-log engine. The project only looks for this class on the classpath to
 * decide whether DefaultAppLogMonitor can be used; its events go through AppLogWrapper.
 */
public class AppLogEngine {
}

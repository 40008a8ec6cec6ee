package com.prirovio.common.applog;

/**
 * Stand-in for the SDK's app-log observer type; no line calls a member of it.
 */
public interface IApplogObserver {
}

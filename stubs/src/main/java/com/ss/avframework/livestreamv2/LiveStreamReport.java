package com.ss.avframework.livestreamv2;

/**
 * Stand-in for the push engine's stream statistics. No stream is pushed here, so it holds none.
 */
public class LiveStreamReport {
}

package com.ss.avframework.buffer;

/**
 * Stand-in for the push engine's region-of-interest data; no member of it is called here.
 */
public class RoiInfo {
}

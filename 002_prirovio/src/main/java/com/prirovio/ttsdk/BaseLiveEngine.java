/*
 * Abstract base for ILiveEngine implementations that adds no members.
 */
package com.prirovio.ttsdk;

public abstract class BaseLiveEngine implements ILiveEngine {
}

/*
 * Declares no methods; it only types the recorder component.
 */
package com.prirovio.ttsdk;

public interface IRecorder {
}

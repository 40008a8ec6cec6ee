package com.ss.avframework.engine;

/**
 * Stand-in for the push engine's audio device module. There is no audio device here, so the echo
 * settings have nothing to act on.
 */
public class AudioDeviceModule {
    public void enableBuiltInAEC(boolean enable) {
    }

    public void enableEchoMode(boolean enable) {
    }

    /**
     * Receives rendered audio; no member of it is called here.
     */
    public interface AudioRenderSink {
    }
}

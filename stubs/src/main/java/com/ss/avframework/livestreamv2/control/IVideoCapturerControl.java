/*
 * LiveCore.CapturerControl implements it, and Range's public fields stay writable.
 */
package com.ss.avframework.livestreamv2.control;

/**
 * Stand-in for the push engine's camera control interface.
 */
public interface IVideoCapturerControl {
    int toggleFlashLight(boolean enable);

    Range getExposureCompensationRange();

    int setExposureCompensation(float value);

    int setFocusAreas(int viewWidth, int viewHeight, int x, int y);

    int cancelAudioFocus();

    class Range {
        public float min;
        public float max;

        public Range(float min, float max) {
            this.min = min;
            this.max = max;
        }
    }
}

/*
 * Abstract engine that exposes its LiveCore and declares the release, pause and resume controls
 * that subclasses implement.
 */
package com.prirovio.ttsdk.newapi;

import com.ss.avframework.livestreamv2.core.LiveCore;

public abstract class BaseLiveCoreEngine {

    public abstract void release();

    public abstract void pause();

    public abstract void resume();

    public abstract LiveCore getLiveCore();
}

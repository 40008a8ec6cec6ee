package com.ss.avframework.livestreamv2;

/**
 * Stand-in for the push engine's stream listener types: the info and error codes the engine
 * reports.
 */
public interface ILiveStream {
    interface ILiveStreamInfoListener {
        void onInfo(int type, int arg1, int arg2);
    }

    interface ILiveStreamErrorListener {
        void onError(int type, int arg1, Exception e);
    }
}

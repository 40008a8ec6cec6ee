/*
 * Switches frame processing on or off and installs the Processer that is given each frame's
 * textures, buffers, size and timestamp.
 */
package com.prirovio.ttsdk;

import java.nio.ByteBuffer;

public interface IVideoProcesser {

  boolean isEnable();

  void setEnable(boolean enable);

  void setProcessor(Processer processer);

  interface Processer {

    /**
     * Returns true when the frame was processed.
     */
    boolean process(int inTex, ByteBuffer inBuffer, int width, int height, int outTex, ByteBuffer outBuffer, long timestampNs);
  }
}

package com.prirovio.ttsdk;

import com.prirovio.common.Parameter;
import com.ss.avframework.livestreamv2.core.LiveCore;

/**
 * Holds pending values for a builder: fillParameter reads them from the builder at construction,
 * setupParameter writes them back.
 */
abstract class ParameterHelper {

  protected LiveCore.Builder mBuilder;
  protected Parameter mParameter;

  /**
   * fillParameter runs from this constructor, before subclass field initializers, so subclass
   * fields are still unset inside it.
   */
  ParameterHelper(LiveCore.Builder builder) {
    mBuilder = builder;
    mParameter = new Parameter();
    fillParameter(builder);
  }

  protected abstract void fillParameter(LiveCore.Builder builder);

  protected abstract void setupParameter(Parameter parameter);

  public Parameter getParameter() {
    return mParameter;
  }
}

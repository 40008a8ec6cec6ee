/*
 * Holds the adaptive-bitrate tuning values for one stream. Each field starts with a default, and
 * the getters and setters do no validation. When a component carries this object, the composer
 * copies its values into that stream's "sdk_params".
 */
package com.prirovio.live.player.been;

public class TTLiveURLABRParams {
    //
    // ABR check duration.
    //
    private int mABRCheckInterval = 1000;
    private int mABRMethod = 4;
    private int mAbrStallDegradeImmediately = 0;
    private int mEnableABRCheckEnhance = 1;
    /**
     * The default of -1 keeps gop out of the output, because the composer writes gop only when it
     * is greater than 0.
     */
    private int gop = -1;
    /**
     * The default is 1024 * 1000 = 1,024,000. Unlike gop, this value is written whenever a
     * component carries ABR params, whatever its value.
     */
    private int vbitrate = 1024 * 1000;

    /**
     * Each getter returns the stored field as it is, so the composer sees whatever was last set,
     * including zero or negative numbers.
     */
    public int getmABRCheckInterval() {
        return mABRCheckInterval;
    }

    public void setmABRCheckInterval(int mABRCheckInterval) {
        this.mABRCheckInterval = mABRCheckInterval;
    }


    public int getmABRMethod() {
        return mABRMethod;
    }

    public void setmABRMethod(int mABRMethod) {
        this.mABRMethod = mABRMethod;
    }

    public int getmAbrStallDegradeImmediately() {
        return mAbrStallDegradeImmediately;
    }

    public void setmAbrStallDegradeImmediately(int mAbrStallDegradeImmediately) {
        this.mAbrStallDegradeImmediately = mAbrStallDegradeImmediately;
    }

    public int getmEnableABRCheckEnhance() {
        return mEnableABRCheckEnhance;
    }

    public void setmEnableABRCheckEnhance(int mEnableABRCheckEnhance) {
        this.mEnableABRCheckEnhance = mEnableABRCheckEnhance;
    }

    public int getGop() {
        return gop;
    }

    public void setGop(int gop) {
        this.gop = gop;
    }

    public int getVbitrate() {
        return vbitrate;
    }

    public void setVbitrate(int vbitrate) {
        this.vbitrate = vbitrate;
    }

    @Override
    public String toString() {
        return "TTLiveURLABRParams{" +
                "mABRCheckInterval=" + mABRCheckInterval +
                ", mABRMethod=" + mABRMethod +
                ", mAbrStallDegradeImmediately=" + mAbrStallDegradeImmediately +
                ", mEnableABRCheckEnhance=" + mEnableABRCheckEnhance +
                ", gop=" + gop +
                ", vbitrate=" + vbitrate +
                '}';
    }
}

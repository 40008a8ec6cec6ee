/*
 * Holds the settings of one stream URL for the composer: the address, resolution, codec, main or
 * backup role, container format, optional ABR parameters and a QUIC flag. Fields start as h264,
 * main and flv from the composer's constants, while URL, resolution and ABR parameters stay null
 * until set. The composer reads these through the getters when it builds its JSON, and may flip
 * the source type through the setter.
 */
package com.prirovio.live.player.been;

public class TTLiveURLComponent {

    private String mURL;
    private  String mResolution;
    private String mEncodeType = TTLiveURLComposer.MEDIA_ENCODE_TYPE_H264;
    // main or backup, default is main
    private String mMediaSourceType = TTLiveURLComposer.MEDIA_SOURCE_TYPE_MAIN;
    private String mMediaFormat = TTLiveURLComposer.MEDIA_FORMAT_FLV;
    /**
     * Stays null unless set; the composer then writes no ABR fields for this entry.
     */
    private TTLiveURLABRParams mTTLiveURLABRParams;
    /**
     * When true, the composer adds its QUIC keys to this entry's sdk_params.
     */
    private boolean mUseQuic = false;


    public String getURL() {
        return mURL;
    }

    public void setURL(String mURL) {
        this.mURL = mURL;
    }

    /**
     * The returned value becomes a key under data in the composer's JSON, so entries with equal
     * resolution strings share one node.
     */
    public  String getmResolution() {
        return mResolution;
    }

    public  void setResolution(String mResolution) {
        this.mResolution = mResolution;
    }

    public String getEncodeType() {
        return mEncodeType;
    }

    public void setEncodeType(String mEncodeType) {
        this.mEncodeType = mEncodeType;
    }

    public String getMediaSourceType() {
        return mMediaSourceType;
    }

    public void setMediaSourceType(String mMediaSourceType) {
        this.mMediaSourceType = mMediaSourceType;
    }

    public boolean ismUseQuic() {
        return mUseQuic;
    }

    public void setmUseQuic(boolean mUseQuic) {
        this.mUseQuic = mUseQuic;
    }

    public String getMediaFormat() {
        return mMediaFormat;
    }

    public void setMediaFormat(String mMediaFormat) {
        this.mMediaFormat = mMediaFormat;
    }

    public TTLiveURLABRParams getTTLiveURLABRParams() {
        return mTTLiveURLABRParams;
    }

    public void setTTLiveURLABRParams(TTLiveURLABRParams mTTLiveURLABRParams) {
        this.mTTLiveURLABRParams = mTTLiveURLABRParams;
    }

    @Override
    public String toString() {
        return "TTLiveURLComponent{" +
                "mURL='" + mURL + '\'' +
                ", mResolution='" + mResolution + '\'' +
                ", mEncodeType='" + mEncodeType + '\'' +
                ", mMediaSourceType='" + mMediaSourceType + '\'' +
                ", mMediaFormat='" + mMediaFormat + '\'' +
                ", mTTLiveURLABRParams=" + mTTLiveURLABRParams +
                '}';
    }
}

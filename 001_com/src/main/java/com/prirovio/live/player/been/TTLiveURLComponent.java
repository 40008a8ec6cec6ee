/*
 * Describes one stream address plus the attributes the composer uses to place it in its JSON tree:
 * resolution, encode type, source type and format, with optional ABR params. The defaults for
 * encode type, source type and format are read from the composer's public static fields when the
 * object is created. Changing those statics later therefore only affects components created
 * afterwards.
 */
package com.prirovio.live.player.been;

public class TTLiveURLComponent {
    private String mURL;//必须的参数
    /**
     * Resolution has no default here. It becomes the first key under "data", so every component
     * with the same resolution lands in the same JSON object.
     */
    private String mResolution;//清晰度
    private String mEncodeType = TTLiveURLComposer.MEDIA_ENCODE_TYPE_H264;
    /**
     * Source type is the second key level. Because it can be changed after creation, the
     * composer's main/backup swap works by rewriting this field in place.
     */
    private String mMediaSourceType = TTLiveURLComposer.MEDIA_SOURCE_TYPE_MAIN;
    private String mMediaFormat = TTLiveURLComposer.MEDIA_FORMT_FLV;
    /**
     * Left null unless a caller sets it. A null value means no ABR keys are written for this
     * stream.
     */
    private TTLiveURLABRParams mTTLiveURLABRParams;

    public String getURL() {
        return mURL;
    }

    public void setURL(String mURL) {
        this.mURL = mURL;
    }

    public String getmResolution() {
        return mResolution;
    }

    public void setResolution(String mResolution) {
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

    public String getMediaFormat() {
        return mMediaFormat;
    }

    public void setMediaFormat(String mMediaFormat) {
        this.mMediaFormat = mMediaFormat;
    }

    public TTLiveURLABRParams getTTLiveURLABRParams() {
        return mTTLiveURLABRParams;
    }

    /**
     * The object is stored as given, so edits made to it before sdk_params is built for its stream
     * still appear in the output.
     */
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

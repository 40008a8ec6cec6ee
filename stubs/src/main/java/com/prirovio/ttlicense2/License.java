/*
 * Each getter returns its constructor value unchanged. getModules hands back the very list that
 * was passed in, so later changes to that list show through.
 */
package com.prirovio.ttlicense2;

import java.util.List;

/**
 * Stand-in for the license library's license: a plain holder of what a license file says.
 */
public class License {
    private final String mId;
    private final String mPackageName;
    private final String mType;
    private final String mVersion;
    private final List<Module> mModules;

    public License(String id, String packageName, String type, String version, List<Module> modules) {
        mId = id;
        mPackageName = packageName;
        mType = type;
        mVersion = version;
        mModules = modules;
    }

    public String getId() {
        return mId;
    }

    public String getPackageName() {
        return mPackageName;
    }

    public String getType() {
        return mType;
    }

    public String getVersion() {
        return mVersion;
    }

    public List<Module> getModules() {
        return mModules;
    }

    public static class Module {
        private final String mName;
        private final long mStartTime;
        private final long mExpireTime;

        public Module(String name, long startTime, long expireTime) {
            mName = name;
            mStartTime = startTime;
            mExpireTime = expireTime;
        }

        public String getName() {
            return mName;
        }

        public long getStartTime() {
            return mStartTime;
        }

        public long getExpireTime() {
            return mExpireTime;
        }
    }
}

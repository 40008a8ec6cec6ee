package com.prirovio.ttlicense2;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Stand-in for the SDK's license library. No license ships here and none is made: every feature
 * is refused (a result other than 1) and no license is loaded, unless a test's own call grants
 * the feature or loads a license.
 */
public class LicenseManager {
    private static final LicenseManager sInstance = new LicenseManager();
    private final Set<String> mGrantedFeatures = new HashSet<>();
    private License mLoadedLicense;

    public static LicenseManager getInstance() {
        return sInstance;
    }

    /**
     * 1 when the module's feature is granted, 0 when it is refused.
     */
    public int checkFeatureAuth(String module, String feature) {
        return mGrantedFeatures.contains(module + "/" + feature) ? 1 : 0;
    }

    public void setFeatureAuth(String module, String feature, boolean granted) {
        if (granted) {
            mGrantedFeatures.add(module + "/" + feature);
        } else {
            mGrantedFeatures.remove(module + "/" + feature);
        }
    }

    public List<String> getLoadedLicenseIds() {
        List<String> ids = new ArrayList<>();
        if (mLoadedLicense != null) {
            ids.add(mLoadedLicense.getId());
        }
        return ids;
    }

    public License getLicense(String id) {
        return mLoadedLicense != null && mLoadedLicense.getId().equals(id) ? mLoadedLicense : null;
    }

    public void setLoadedLicense(License license) {
        mLoadedLicense = license;
    }
}

package com.ss.avframework.engine;

import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for the push engine's factory, of which only the license check is called. No license
 * ships here: every module is refused (a result other than 1) unless a test's own call grants it.
 */
public class MediaEngineFactory {
    private static final Set<String> sGrantedModules = new HashSet<>();

    /**
     * 1 when the module is granted, 0 when it is refused.
     */
    public static int checkLicense(String module) {
        return sGrantedModules.contains(module) ? 1 : 0;
    }

    public static void setLicenseAuth(String module, boolean granted) {
        if (granted) {
            sGrantedModules.add(module);
        } else {
            sGrantedModules.remove(module);
        }
    }
}

package org.galsalor.prefs;

import java.io.File;

/**
 * Preferences kept as XML files under one root folder. The root has to be set, once, before
 * any preferences are read or written.
 */
public class XMLPreferences {

    protected static File preferencesRoot;

    /**
     * Sets the folder the preference files live in, creating it when it is missing.
     */
    public static void setPreferencesRoot(File root) {
        preferencesRoot = root;
        if (!root.exists()) {
            root.mkdirs();
        }
    }
}

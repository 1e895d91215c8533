// Stand-in for the JS code updater: it downloads nothing; a bundle that an update stored in the
// app's files is used, else the host falls back to the bundled asset.
package com.aerofs.reactnativeautoupdater;

import android.content.Context;

import java.io.File;

public class ReactNativeAutoUpdater {
    public static final String JS_BUNDLE_FILE = "JSCode/index.android.bundle";
    private final Context mContext;

    private ReactNativeAutoUpdater(Context context) {
        mContext = context;
    }

    public static ReactNativeAutoUpdater getInstance(Context context) {
        return new ReactNativeAutoUpdater(context);
    }

    /** The stand-in reads no update metadata, so the name is not kept. */
    public ReactNativeAutoUpdater setMetadataAssetName(String metadataAssetName) {
        return this;
    }

    public String getLatestJSCodeLocation() {
        File bundle = new File(mContext.getFilesDir(), JS_BUNDLE_FILE);
        return bundle.exists() ? bundle.getAbsolutePath() : null;
    }
}

/*
 * Holds one update offer parsed from the config "version" object, plus the state of its download:
 * the running DownloadTask and the listener that UpdateDialog installs. Null JSON leaves the
 * defaults: not forced, version 0, null description and url, and size 0.
 */
package com.obtalia.apps.android;

import org.json.JSONObject;

public class UpdateInfo {
    public interface DownloadListener {
        public void onSuccess();
        public void onProgress(int progress);
        public void onFailure();
    }

    UpdateInfo(JSONObject json) {
        if (json != null) {
            // Missing keys get the opt defaults of false, 0 and "".
            forceUpdate = json.optBoolean("m");
            versionCode = json.optInt("v");
            description = json.optString("i");
            url = json.optString("u");
            fileSize = json.optInt("s");
        }
    }
    public boolean forceUpdate;
    public int versionCode;
    public String description;
    public String url;
    public int fileSize;

    /**
     * Non-null only while a download runs; DownloadTask clears it when it finishes.
     */
    public DownloadTask downloadTask;
    public DownloadListener listener;
}

/*
 * Runnable that downloads the update package at info.url into the given file and reports progress
 * through info.listener. It ends with onSuccess or onFailure, and success is decided only by the
 * final file length matching info.fileSize. It shares info.downloadTask with UpdateDialog: that
 * field marks the task in flight and is cleared when the task ends.
 */
package com.obtalia.apps.android;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class DownloadTask implements Runnable {
    Context context;
    File file;
    UpdateInfo info;
    private boolean cancelled = false;
    /**
     * Running byte count, used as the numerator of the percentage.
     */
    long downloaded = 0;

    DownloadTask(Context context, File file, UpdateInfo info) {
        this.context = context;
        this.info = info;
        this.file = file;
        // Removes a leftover file from an earlier attempt before any bytes are written.
        if (file.exists()) {
            file.delete();
        }
    }

    @Override
    public void run() {
        if (cancelled) {
            return;
        }
        if (TextUtils.isEmpty(info.url)) {
            return;
        }

        // Reports 1 at once, matching the value UpdateDialog gives its progress bar, before the
        // first byte arrives.
        info.listener.onProgress(1);

        HttpGet request;
        HttpResponse response;
        HttpEntity entity = null;
        try {
            request = new HttpGet(info.url);
            response = new DefaultHttpClient().execute(request);
            entity = response.getEntity();
            if (cancelled) {
                info.downloadTask = null;
                return;
            }

            InputStream is = entity.getContent();
            FileOutputStream os;
            // Paths under the external "/download/" folder built by UpdateDialog.getDownloadDir
            // are opened directly; otherwise the file is opened by name in the app's files
            // directory, the same place getDownloadDir falls back to.
            if (file.getPath().contains("/download/")) {
                os = new FileOutputStream(file);
            } else {
                os = context.openFileOutput(file.getName(), Context.MODE_WORLD_READABLE);
            }
            byte[] buffer = new byte[1024];
            int count;
            int lastProgress = 1;
            while (!cancelled && (count = is.read(buffer)) != -1) {
                os.write(buffer, 0, count);
                downloaded += count;
                // Float division then truncation, e.g. 512000 of 2048000 bytes gives 25.
                int progress = (int) (downloaded * 1.0f / info.fileSize * 100);

                // The listener fires only when the whole percentage changes, so there are at most
                // about 100 calls instead of one per 1024-byte chunk.
                if (progress != lastProgress && !cancelled) {
                    lastProgress = progress;
                    info.listener.onProgress(progress);
                }
            }
            is.close();
            os.flush();
            os.close();

        } catch (IOException e) {

        }

        // An IOException or a short stream leaves a file shorter than fileSize, which falls
        // through to the failure branch.
        if (file.exists() && !cancelled && file.length() == info.fileSize) {
            info.listener.onSuccess();
            info.downloadTask = null;
        } else {
            // Failure is reported only while this task is still the one registered on info.
            if (info.downloadTask == this) {
                info.listener.onFailure();
                info.downloadTask = null;
            }
        }
    }

}

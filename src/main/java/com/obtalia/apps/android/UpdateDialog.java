/*
 * Modal dialog offering the update described by an UpdateInfo. Its layout is sized from the
 * shorter screen side. The upgrade button calls startDownload, which installs a listener on the
 * UpdateInfo and swaps the buttons for a ProgressView. It then runs a DownloadTask on the shared
 * executor. If a file of the right size with this app's package name and signatures is already on
 * disk, it opens the system installer instead. Every way out ends in dismiss, which runs the
 * listener LunchActivity passed in.
 */
package com.obtalia.apps.android;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obtalia.apps.android.common.ExecutorHolder;
import com.obtalia.apps.android.views.ProgressView;

import java.io.File;
import java.util.Arrays;

public class UpdateDialog extends Dialog {
    Activity activity;
    UpdateInfo info;
    ProgressView progressView;

    public UpdateDialog(Activity activity, UpdateInfo info, DialogInterface.OnDismissListener listener) {
        super(activity, R.style.prompt_dialog_withdim);
        this.activity = activity;
        this.info = info;
        // Touches outside the panel do not close the dialog; the buttons and download callbacks
        // do.
        setCanceledOnTouchOutside(false);
        setOnDismissListener(listener);
    }

    /**
     * Filled in onCreate and swapped there so screenWidth is always the shorter side.
     */
    int screenWidth;
    int screenHeight;

    private int dpToPx(int dp) {
        // Adding 0.5 before truncating rounds to the nearest pixel, e.g. 40 dp at density 2.0
        // gives 80.5, then 80.
        double px = dp * activity.getResources().getDisplayMetrics().density + 0.5; //屏幕密度
        return (int) px;
    }

    private boolean hasAppSignature(File file) {
        PackageManager pm = activity.getPackageManager();
        PackageInfo archive = pm.getPackageArchiveInfo(file.getPath(), PackageManager.GET_SIGNATURES);
        // Returns true only when the archive parses, names this app's package and has signatures
        // equal to the installed ones; any other result makes startDownload fetch the file again.
        if (archive == null || archive.signatures == null || !activity.getPackageName().equals(archive.packageName)) {
            return false;
        }
        try {
            PackageInfo installed = pm.getPackageInfo(activity.getPackageName(), PackageManager.GET_SIGNATURES);
            return installed.signatures != null && Arrays.equals(archive.signatures, installed.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    private void installApk(File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // ACTION_VIEW with the package-archive MIME type hands the file to the system installer.
        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }

    private View createContentLayout() {
        // E.g. a 1080 px side at density 3 gives 1080 - 120 = 960 wide and 605 * 960 / 590 = 984
        // high in integer math, so the panel keeps a 590:605 shape.
        int width = screenWidth - dpToPx(40);
        int height = 605 * width / 590;

        LinearLayout layout = new LinearLayout(activity);
        layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Bottom padding of a ninth of the panel height moves the centred panel upward, e.g. 984 /
        // 9 = 109 px.
        layout.setPadding(0, 0, 0, height / 9);
        layout.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);

        LinearLayout panel = new LinearLayout(activity);
        panel.setLayoutParams(new LinearLayout.LayoutParams(width, height));
        panel.setBackgroundResource(R.drawable.upgrade_bg);
        // Message and buttons sit at the bottom of the background panel.
        panel.setGravity(Gravity.BOTTOM);
        panel.setPadding(0, 0, 0, dpToPx(20));
        panel.addView(createMessageView());

        layout.addView(panel);

        return layout;
    }

    private View createMessageView() {
        LinearLayout layout = new LinearLayout(activity);
        layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER_HORIZONTAL);

        TextView textView = new TextView(activity);
        textView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        textView.setGravity(Gravity.CENTER);
        textView.setSingleLine(false);
        textView.setTextSize(16);
        textView.setTextColor(0xff444444);
        textView.setText(info.description);
        textView.setPadding(0, 0, 0, dpToPx(20));
        layout.addView(textView);

        // Kept so startDownload can replace the buttons with the progress bar.
        progressLayout = createButtons();
        layout.addView(progressLayout);

        return layout;
    }

    private LinearLayout progressLayout;

    private LinearLayout createButtons() {
        LinearLayout layout = new LinearLayout(activity);
        layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER_HORIZONTAL);

        TextView button = new TextView(activity);
        button.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        button.setPadding(dpToPx(50), dpToPx(6), dpToPx(50), dpToPx(6));
        button.setBackgroundResource(R.drawable.btnselector);
        button.setTextSize(18);
        button.setTextColor(Color.WHITE);
        button.setText("立即升级");
        layout.addView(button);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startDownload();
            }
        });
        // The skip option exists only when the update is not forced; its dismiss lets
        // LunchActivity go on to the main screen.
        if (!info.forceUpdate) {
            TextView textView = new TextView(activity);
            textView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            textView.setTextSize(14);
            textView.setGravity(Gravity.CENTER);
            textView.setTextColor(Color.parseColor("#5fb7fc"));
            textView.setText("暂不升级");
            textView.setPadding(0, dpToPx(15), 0, 0);
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
            layout.addView(textView);
        }
        return layout;
    }


    private void startDownload() {
        // While a task is registered on info, more taps do nothing.
        if (info.downloadTask == null) {
            // The file name contains the package name and target version code, e.g.
            // "<package>-13.apk", so a finished file for that version can be found and reused.
            String path = getDownloadDir() + activity.getPackageName() + "-" + info.versionCode + ".apk";
            final File file = new File(path);
            // Callbacks arrive on the download thread, so each one posts its UI work to the
            // activity's main thread; onSuccess only dismisses.
            info.listener = new UpdateInfo.DownloadListener() {
                @Override
                public void onSuccess() {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dismiss();
                        }
                    });
                }

                @Override
                public void onProgress(final int progress) {
                    // Checked when called; DownloadTask only starts after progressView has been
                    // set below.
                    if (progressView != null) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progressView.setProgress(progress);
                            }
                        });
                    }
                }

                @Override
                public void onFailure() {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(activity, "下载失败,请稍候重试...", Toast.LENGTH_SHORT).show();
                            dismiss();
                        }
                    });
                }
            };
            // Reuses a complete, same-signature file: the installer opens and onSuccess dismisses
            // the dialog without downloading.
            if (file.exists() && file.length() == info.fileSize && hasAppSignature(file)) {
                installApk(file);
                info.listener.onSuccess();
                return;
            } else {
                progressLayout.removeAllViews();
                // The bar is 80 dp narrower than the short screen side and starts at 1, like the
                // first report from DownloadTask.
                progressView = new ProgressView(activity, screenWidth - dpToPx(80));
                progressView.setProgress(1);
                progressLayout.addView(progressView);
            }

            DownloadTask task = new DownloadTask(activity, file, info);
            // Registered before execution, so the task's closing check that info.downloadTask is
            // itself passes and failure can be reported.
            info.downloadTask = task;
            ExecutorHolder.executor.execute(task);
        }
    }

    public String getDownloadDir() {
        String path;
        // Uses the external "download" folder, created if missing, when storage is mounted,
        // otherwise the app files directory; the trailing slash lets callers append a file name.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            path = Environment.getExternalStorageDirectory()
                    .toString() + "/download";
            File p = new File(path);
            if (!p.exists()) {
                p.mkdir();
            }
            path += "/";
        } else {
            path = activity.getFilesDir().toString() + "/";
        }
        return path;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        // Swapping keeps the layout portrait-shaped even when the device is in landscape.
        if (screenWidth > screenHeight) {
            int tmp = screenWidth;
            screenWidth = screenHeight;
            screenHeight = tmp;
        }

        setContentView(createContentLayout());

        WindowManager.LayoutParams params = getWindow().getAttributes();
        // The dialog window covers the full short-by-long screen size, so the centred layout is
        // placed against the whole screen.
        params.width = screenWidth;
        params.height = screenHeight;

        getWindow().setAttributes(params);
    }
}

/*
 * Splash activity shown at launch. onCreate reads the cached cid and pid and shows a background
 * with a spinner, then runs loadConfig on the shared executor. loadConfig posts device and
 * identifier fields as JSON to the config endpoint. From the reply it stores pid and the uid
 * creation time and builds an UpdateInfo from its "version" object. After keeping the splash for
 * at least two seconds, it switches to the UI thread. There launchMain either starts MainActivity
 * or first shows UpdateDialog when the server reports a higher version code.
 */
package com.obtalia.apps.android;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.obtalia.apps.android.common.ExecutorHolder;
import com.obtalia.apps.android.common.Sink;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Date;
import java.util.Properties;
import java.util.UUID;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.json.JSONObject;

public class LunchActivity extends Activity {
    /**
     * Set in onCreate; loadConfig measures the two-second minimum splash time from it.
     */
    long startTime;

    ProgressBar progressBar;

    private View createView() {
        LinearLayout layout = new LinearLayout(this);
        layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        layout.setBackgroundResource(R.drawable.splash);
        layout.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);

        progressBar = new ProgressBar(this);
        progressBar.setIndeterminateDrawable(getResources().getDrawable(R.drawable.progress_ring));

        layout.addView(progressBar);
        return layout;
    }

    /**
     * Built from null JSON, so versionCode is 0 and launchMain skips the update dialog unless a
     * config response replaces this object.
     */
    UpdateInfo updateInfo = new UpdateInfo(null);
    public String cid;
    public String pid;

    /**
     * Runs off the main thread because it does network I/O; every exception is caught, so it
     * always reaches the launchMain step at the end.
     */
    private void loadConfig() {

        String deviceId = null;
        String imsi = null;
        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // Without a TelephonyManager both values stay null, and JSONObject.put with a null value
        // leaves the key out of the request.
        if (tm != null) {
            deviceId = tm.getDeviceId();
            imsi = tm.getSubscriberId();
        }

        try {

            SharedPreferences settings = getSharedPreferences("tb_settings", Context.MODE_PRIVATE);
            String uid = settings.getString("uid", null);
            // Generates and stores the uid the same way as ApplicationManager.getUid, so both
            // report the same persisted value.
            if (uid == null) {
                try {
                    uid = UUID.randomUUID().toString();
                    SharedPreferences.Editor editor = settings.edit();
                    editor.putString("uid", uid);
                    editor.commit();
                }catch (Exception e) {
                    e.printStackTrace();
                }
            }
            Long createTime = settings.getLong("createTime", 0);

            HttpPost request = new HttpPost("https://app.example/config");

          JSONObject header = new JSONObject();
          header.put("cid", cid);
          header.put("imei", deviceId);
          header.put("imsi", imsi);
          header.put("model", Build.MODEL);
          header.put("sdkVer", Build.VERSION.SDK_INT);
          header.put("manufacture", Build.MANUFACTURER);
          header.put("mver", getVersionCode());
          header.put("pkgName", "obtalia");
          // uidCreateTime1 is sent only after a creation time has been stored by an earlier
          // response or by ApplicationManager.getTime.
          if (createTime != 0) {
              header.put("uidCreateTime1", createTime.toString());
          }
          header.put("uid1", uid);
          Sink.consume(header);
          request.addHeader(new BasicHeader("Content-Type", "application/json"));
          request.setEntity(new ByteArrayEntity(header.toString().getBytes()));



          HttpResponse response = new DefaultHttpClient().execute(request);
          int code = response.getStatusLine().getStatusCode();
          Sink.consume(code);
          //200 OK
          if (code == 200) {
            InputStream stream = response.getEntity().getContent();
            ByteArrayOutputStream o = new ByteArrayOutputStream();

            byte[] buffer = new byte[4096];
            int len;
            while ((len = stream.read(buffer, 0, buffer.length)) != -1) {
              o.write(buffer, 0, len);
            }
            stream.close();
            String config = new String(o.toByteArray(), "utf-8");
            JSONObject object = new JSONObject(config);
            Sink.consume(object);

            String pid = object.optString("pid");
            // optLong returns 0 when "ts" is missing or not a number, and then the device clock is
            // used.
            Long time = object.optLong("ts");
            if (time == 0) {
              time = new Date().getTime();
            }
            // The time is stored only when none existed, so the first value sticks across later
            // launches.
            if (createTime == 0) {
              try {
                SharedPreferences.Editor editor = settings.edit();
                editor.putLong("createTime", time);
                editor.commit();
              }catch (Exception e) {
                e.printStackTrace();
              }
            }
            // optString yields "" for a missing pid, so only a non-empty value replaces the stored
            // one.
            if (!"".equals(pid)) {
              savePid(pid);
              this.pid = pid;
            }
            JSONObject versionObject = object.optJSONObject("version");
            // A missing "version" object passes null, which gives versionCode 0 and no update
            // prompt.
            updateInfo = new UpdateInfo(versionObject);

            o.close();
          }
        } catch (Exception e) {
            Sink.consume(e);
        }

        // E.g. a config call that ends 700 ms after startTime sleeps 1300 ms more; one that ends
        // after 3000 ms gives a negative diff and no sleep.
        long diff = startTime + 2000 - System.currentTimeMillis();
        if (diff > 0) {
            try {
                Thread.sleep(diff);
            } catch (InterruptedException e) {
            }
        }
        // Hiding the spinner and starting a dialog or activity must happen on the main thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (progressBar != null) {
                    progressBar.setVisibility(View.GONE);
                }
                launchMain();
            }
        });
    }

    private String getPid() {
        SharedPreferences settings = getSharedPreferences("tb_settings", Context.MODE_PRIVATE);
        // The fallback is returned until a config reply has saved a pid.
        return settings.getString("pid", "mm_000000000_00000000_00000000");
    }

    private void savePid(String pid) {
        SharedPreferences settings = getSharedPreferences("tb_settings", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("pid", pid);
        editor.commit();
    }

    private String getCid() {
        SharedPreferences settings = getSharedPreferences("tb_settings", Context.MODE_PRIVATE);
        String cid = settings.getString("cid", null);
        // On first run the "cid" property is read from the raw channel resource and cached; if
        // loading throws, null is returned, nothing is stored, and the next launch tries again.
        if (cid == null) {
            Properties configProperties = new Properties();
            try {
                InputStream in = getResources().openRawResource(R.raw.channel);
                configProperties.load(in);
                in.close();
                cid = configProperties.getProperty("cid");
                SharedPreferences.Editor editor = settings.edit();
                editor.putString("cid", cid);
                editor.commit();
            } catch (Exception e) {
            }
        }
        return cid;
    }

    public void launchMain() {
        Runnable task = new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(LunchActivity.this, MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                // Finishing the splash keeps it out of the back stack.
                finish();
            }
        };
        // E.g. installed 12 and server 13 shows the dialog; on dismiss, a forced update closes the
        // splash without opening MainActivity, otherwise startup continues.
        if (getVersionCode() < updateInfo.versionCode) {
            UpdateDialog dialog = new UpdateDialog(this, updateInfo, new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (updateInfo.forceUpdate) {
                        finish();
                    } else {
                        task.run();
                    }
                }
            });
            dialog.show();
        } else {
            task.run();
        }
    }

    public int getVersionCode() {
        String pName = getPackageName();
        // If the package lookup fails, MAX_VALUE makes the comparison in launchMain false, so no
        // update is offered.
        int versionCode = Integer.MAX_VALUE;
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(pName, 0);
            versionCode = pInfo.versionCode;

        } catch (PackageManager.NameNotFoundException e) {

        }
        return versionCode;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // cid has to be set before loadConfig runs, because it is sent in the request.
        cid = getCid();
        pid = getPid();
        // requestWindowFeature has to come before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        startTime = System.currentTimeMillis();
        setContentView(createView());
        ExecutorHolder.executor.execute(new Runnable() {
            @Override
            public void run() {
                loadConfig();
            }
        });
    }
}

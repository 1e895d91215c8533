/*
 * React Native bridge module that lets JavaScript open URLs through ACTION_VIEW intents and read
 * identifiers kept in the "tb_settings" preferences obtained through Global. getClientId only
 * reads its value. getTime and getUid create their value on the first call and persist it.
 * LunchActivity writes the same "uid" and "createTime" keys, so both sides report one shared value
 * once either has stored it. Every result goes back to JavaScript through a callback.
 */
package com.obtalia.apps.android;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.tencent.open.utils.Global;

import java.util.Date;
import java.util.UUID;

public class ApplicationManager extends ReactContextBaseJavaModule {
  public ApplicationManager(ReactApplicationContext reactContext) {
    super(reactContext);
  }

  @Override
  public String getName() {
    // JavaScript looks up this module among the native modules by this name.
    return "ApplicationManager";
  }

  @ReactMethod
  public void open(String url) {
    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
    // NEW_TASK is needed because the intent is started from the application context rather than
    // from an activity.
    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    this.getReactApplicationContext().startActivity(intent);
  }

  @ReactMethod
  public void openApp(String url, Callback callback) {
    PackageManager packageManager = this.getReactApplicationContext().getPackageManager();
    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    // The callback is invoked only when no activity can handle the URL; when the intent does
    // start, the callback is never called.
    if (intent.resolveActivity(packageManager) == null) {
      callback.invoke(true);
    }else {
      this.getReactApplicationContext().startActivity(intent);
    }
  }

  @ReactMethod
  public void getClientId(Callback callback) {
    SharedPreferences settings = Global.getSharedPreferences("tb_settings", Context.MODE_PRIVATE);
    String clientId = settings.getString("clientId", null);
    if (clientId == null) {
      // An empty string replaces null, so JavaScript always receives a string.
      clientId = "";
    }
    callback.invoke(clientId);
  }

  @ReactMethod
  public void getTime(Callback callback) {
    SharedPreferences settings = Global.getSharedPreferences("tb_settings", Context.MODE_PRIVATE);
    Long createTime = settings.getLong("createTime", 0);
    // A stored 0 means no creation time yet, so the current epoch milliseconds become the value;
    // if the commit throws, the fresh time is still returned but not persisted.
    if (createTime == 0) {
      try {
        SharedPreferences.Editor editor = settings.edit();
        createTime = new Date().getTime();
        editor.putLong("createTime", createTime);
        editor.commit();
      }catch (Exception e) {
        e.printStackTrace();
      }
    }
    callback.invoke(createTime.toString());
  }

  @ReactMethod
  public void getUid(Callback callback) {
    String uid;
    // Locking on the module instance makes read, generate and write one step, so two concurrent
    // calls to this method cannot store different UUIDs.
    synchronized (this) {
      SharedPreferences settings = Global.getSharedPreferences("tb_settings", Context.MODE_PRIVATE);
      uid = settings.getString("uid", null);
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
      callback.invoke(uid);
    }
  }

}

/*
 * React Native host activity that renders the "mmmios" component and passes cid and pid from
 * TaoSettings as launch options. It also forwards push intents delivered to a running instance to
 * JavaScript as "showPush" events, carrying the intent's title and param extras.
 */
package com.obtalia.apps.android;

import android.content.Intent;
import android.os.Bundle;

import com.facebook.react.ReactActivity;
import com.facebook.react.ReactActivityDelegate;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.obtalia.apps.android.common.TaoSettings;

import java.io.InputStream;
import java.util.Properties;

public class MainActivity extends ReactActivity {

    @Override
    protected ReactActivityDelegate createReactActivityDelegate() {
        return new ReactActivityDelegate(this, getMainComponentName()) {
            @Override
            protected Bundle getLaunchOptions() {
              getReactInstanceManager().getCurrentReactContext();
              Bundle bundle = new Bundle();
              Properties configProperties = new Properties();
              try {
                InputStream in = MainActivity.this.getResources().openRawResource(R.raw.channel);
                configProperties.load(in);
                in.close();
                // These puts run only if the channel resource opens and loads; an exception leaves
                // the bundle empty.
                bundle.putString("cid", TaoSettings.getCid(MainActivity.this));
                bundle.putString("pid", TaoSettings.getPid(MainActivity.this));
              }catch (Exception e) {

              }
              return bundle;
            }
        };
    }

    @Override
    protected String getMainComponentName() {
        // Must match the component name that the JavaScript bundle registers.
        return "mmmios";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onNewIntent(Intent intent) {
        // Only intents whose "type" extra equals "push" are forwarded; title and param are copied
        // as given, possibly null.
        super.onNewIntent(intent);
        try {
            String type = null;
            if (intent.getStringExtra("type") != null) {
                type = intent.getStringExtra("type");
            }
            if (type != null && type.equals("push")) {
                WritableMap param = new WritableNativeMap();
                String title = intent.getStringExtra("title");
                String paramString = intent.getStringExtra("param");
                param.putString("title", title);
                param.putString("param", paramString);

                // getCurrentReactContext returns null until the React instance is up; the emit
                // then throws inside the try, and the event is logged and dropped.
                ReactContext mContext = getReactInstanceManager().getCurrentReactContext();
                mContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit("showPush", param);
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

}

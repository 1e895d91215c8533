// Stand-in for React Native's host (the real bridge needs native libraries that the JVM can't load).
// No JS runs: the start of a component and every call to a JS module are written to the log.
package com.facebook.react;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.uimanager.DisplayMetricsHolder;
import com.facebook.react.uimanager.ViewManager;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

public class ReactInstanceManager {
    private final ReactNativeHost mHost;
    private ReactApplicationContext mReactContext;
    private final Map<String, NativeModule> mModules = new HashMap<>();
    private final Map<String, ViewManager> mViewManagers = new HashMap<>();

    ReactInstanceManager(ReactNativeHost host) {
        mHost = host;
    }

    public ReactContext getCurrentReactContext() {
        return mReactContext;
    }

    /**
     * Builds the context at once on this thread and runs no JS, unlike React Native, which builds
     * it in the background.
     */
    void startReactApplication(Activity activity, String moduleName, Bundle launchOptions) {
        if (mReactContext == null) {
            mReactContext = new ReactApplicationContext(mHost.getApplication());
            DisplayMetricsHolder.initDisplayMetrics(mReactContext);
            for (ReactPackage reactPackage : mHost.getPackages()) {
                for (NativeModule module : reactPackage.createNativeModules(mReactContext)) {
                    // A same-named module silently replaces the earlier one, where React Native
                    // throws unless overriding is allowed.
                    mModules.put(module.getName(), module);
                }
                for (ViewManager manager : reactPackage.createViewManagers(mReactContext)) {
                    mViewManagers.put(manager.getName(), manager);
                }
            }
        }
        mReactContext.setCurrentActivity(activity);
        Map<String, Object> options = new TreeMap<>();
        if (launchOptions != null) {
            for (String key : launchOptions.keySet()) {
                options.put(key, launchOptions.get(key));
            }
        }
        String bundle = mHost.getJSBundleFile();
        if (bundle == null) {
            bundle = "assets://" + mHost.getBundleAssetName();
        }
        Log.i(ReactContext.TAG, "runApplication " + moduleName + " " + options + " bundle " + bundle);
    }

    public NativeModule getNativeModule(String name) {
        return mModules.get(name);
    }

    public ViewManager getViewManager(String name) {
        return mViewManagers.get(name);
    }
}

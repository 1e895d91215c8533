// Stand-in for React Native's host (the real bridge needs native libraries that the JVM can't load).
package com.facebook.react;

import android.app.Activity;
import android.os.Bundle;

public class ReactActivityDelegate {
    private final Activity mActivity;
    private final String mMainComponentName;

    public ReactActivityDelegate(Activity activity, String mainComponentName) {
        mActivity = activity;
        mMainComponentName = mainComponentName;
    }

    protected Bundle getLaunchOptions() {
        return null;
    }

    public ReactInstanceManager getReactInstanceManager() {
        return ((ReactApplication) mActivity.getApplication()).getReactNativeHost().getReactInstanceManager();
    }

    /**
     * Sets no content view, where React Native's delegate puts a ReactRootView on screen.
     */
    void onCreate() {
        getReactInstanceManager().startReactApplication(mActivity, mMainComponentName, getLaunchOptions());
    }
}

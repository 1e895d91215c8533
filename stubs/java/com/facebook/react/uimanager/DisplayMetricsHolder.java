// Stand-in for React Native's UI manager (the real one needs native libraries that the JVM can't load).
package com.facebook.react.uimanager;

import android.content.Context;
import android.util.DisplayMetrics;

public class DisplayMetricsHolder {
    private static DisplayMetrics sScreenDisplayMetrics;

    public static void initDisplayMetrics(Context context) {
        // Unlike React Native, this keeps the resource metrics as they are and does not fill in
        // the display's real size.
        sScreenDisplayMetrics = context.getResources().getDisplayMetrics();
    }

    public static DisplayMetrics getScreenDisplayMetrics() {
        return sScreenDisplayMetrics;
    }
}

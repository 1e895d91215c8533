// Stand-in for React Native's UI manager (the real one needs native libraries that the JVM can't load).
package com.facebook.react.uimanager;

public class PixelUtil {
    public static float toPixelFromDIP(float value) {
        return value * DisplayMetricsHolder.getScreenDisplayMetrics().density;
    }
}

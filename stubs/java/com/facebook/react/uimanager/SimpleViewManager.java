// Stand-in for React Native's UI manager (the real one needs native libraries that the JVM can't load).
package com.facebook.react.uimanager;

import android.view.View;

public abstract class SimpleViewManager<T extends View> extends ViewManager<T, Object> {
}

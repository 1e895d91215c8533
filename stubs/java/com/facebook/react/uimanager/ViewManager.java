// Stand-in for React Native's UI manager (the real one needs native libraries that the JVM can't load).
package com.facebook.react.uimanager;

import android.view.View;

import java.util.Map;

public abstract class ViewManager<T extends View, C> {
    public abstract String getName();

    protected abstract T createViewInstance(ThemedReactContext reactContext);

    public T createView(ThemedReactContext reactContext) {
        // This only builds the view, while React Native's createView also calls the manager's
        // addEventEmitters hook.
        return createViewInstance(reactContext);
    }

    public Map getExportedCustomDirectEventTypeConstants() {
        return null;
    }
}

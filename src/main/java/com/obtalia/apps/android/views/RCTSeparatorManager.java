/*
 * Registers SeparatorView with React Native as "RCTSeparator"; it exposes no props, so every
 * instance looks the same.
 */
package com.obtalia.apps.android.views;

import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;

public class RCTSeparatorManager extends SimpleViewManager<SeparatorView> {
    public static final String REACT_CLASS = "RCTSeparator";

    @Override
    public String getName() {
        return REACT_CLASS;
    }

    @Override
    public SeparatorView createViewInstance(ThemedReactContext reactContext) {
        return new SeparatorView(reactContext);
    }
}

/*
 * Registers BorderView with React Native as "RCTBorder" and passes its "leftColor" prop, hex
 * digits without '#', to the view, which then redraws.
 */
package com.obtalia.apps.android.views;

import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.annotations.ReactProp;

public class RCTBorderManager extends SimpleViewManager<BorderView> {
    public static final String REACT_CLASS = "RCTBorder";

    @Override
    public String getName() {
        return REACT_CLASS;
    }

    @Override
    public BorderView createViewInstance(ThemedReactContext reactContext) {
        return new BorderView(reactContext);
    }

    @ReactProp(name = "leftColor")
    public void setLeftColor(BorderView view, String color){
        view.setLeftColor(color);
    }
}

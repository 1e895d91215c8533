/*
 * Exposes HeaderView to React Native as "ListHeaderView" and forwards the "totalHeight" prop, in
 * dp, to it.
 */
package com.obtalia.apps.android.views;

import android.view.View;

import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewGroupManager;
import com.facebook.react.uimanager.annotations.ReactProp;

public class HeaderViewManager extends ViewGroupManager<HeaderView> {
    @Override
    public String getName() {
        return "ListHeaderView";
    }

    @Override
    public HeaderView createViewInstance(ThemedReactContext reactContext) {
        return new HeaderView(reactContext);
    }

    @Override
    public void addView(HeaderView parent, View child, int index) {
        parent.addView(child);
    }

    @ReactProp(name = "totalHeight")
    public void setTotalHeight(HeaderView view, int h){
        view.setTotalHeight(h);
    }
}

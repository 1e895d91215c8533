/*
 * Registers RowItemView under its simple class name, which JS must use. Each instance is a plain
 * RowItemView with no props.
 */
package com.obtalia.apps.android.recycle;

import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewGroupManager;

public class RowItemViewManager extends ViewGroupManager<RowItemView> {
    @Override
    public String getName() {
        return RowItemView.class.getSimpleName();
    }

    @Override
    protected RowItemView createViewInstance(ThemedReactContext reactContext) {
        return new RowItemView(reactContext);
    }
}

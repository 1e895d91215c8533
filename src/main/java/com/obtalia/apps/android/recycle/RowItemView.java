/*
 * A row view filled by React that the recycler reuses. setHeight fixes its height, and
 * setInnerRowID sends JS a topChange event on the view's own id only when the bound data row
 * changes.
 */
package com.obtalia.apps.android.recycle;

import android.content.Context;
import android.view.ViewGroup;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.events.RCTEventEmitter;

/**
 * A row rendered by React that RecyclerRowView hands out again for other data rows; React lays
 * out its children. JS learns which data row it shows through "topChange".
 */
public class RowItemView extends ViewGroup {

    /**
     * -1 means no data row is bound yet, so the first id other than -1 always fires an event.
     */
    private int innerRowID = -1;

    public RowItemView(Context context) {
        super(context);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
    }

    /**
     * Without existing params it creates ones with MATCH_PARENT width. In both cases only the
     * height is changed.
     */
    public void setHeight(int height) {
        ViewGroup.LayoutParams params = getLayoutParams();
        if (params == null) {
            params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
        }
        params.height = height;
        setLayoutParams(params);
    }

    public void setInnerRowID(int rowID) {
        // Skipping an unchanged id means rebinding the same data row sends no repeat event to JS.
        if (rowID == innerRowID) {
            return;
        }
        innerRowID = rowID;
        WritableMap params = Arguments.createMap();
        params.putInt("rowID", rowID);
        ((ReactContext) getContext()).getJSModule(RCTEventEmitter.class).receiveEvent(getId(), "topChange", params);
    }
}

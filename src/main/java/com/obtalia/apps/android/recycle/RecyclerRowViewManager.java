/*
 * Exposes RecyclerRowView to React as a view group whose React children are the row views it
 * recycles. numRows and rowHeight set the list's size. React's add and remove-all calls go to the
 * view's own row bookkeeping instead of the ViewGroup defaults.
 */
package com.obtalia.apps.android.recycle;

import android.view.View;
import android.view.ViewGroup;

import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewGroupManager;
import com.facebook.react.uimanager.annotations.ReactProp;

public class RecyclerRowViewManager extends ViewGroupManager<RecyclerRowView> {
    @Override
    public String getName() {
        // The React view name is the simple class name, so renaming RecyclerRowView changes the
        // name JS must use.
        return RecyclerRowView.class.getSimpleName();
    }

    @Override
    protected RecyclerRowView createViewInstance(ThemedReactContext reactContext) {
        RecyclerRowView rv = new RecyclerRowView(reactContext);
        // Fills the parent. The row height and row count come from props, not from these params.
        rv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return rv;
    }

    @Override
    public int getChildCount(RecyclerRowView parent) {
        // Reports only the children currently attached to the view. This can be fewer than the
        // rows React added: ViewsTest adds 10 and sees 4.
        return parent.getChildCount();
    }

    @Override
    public void addView(RecyclerRowView parent, View child, int index) {
        // The index is ignored; rows are appended, and only the first visibleRowCount of them are
        // kept.
        parent.addRow(child);
    }

    @Override
    public void removeAllViews(RecyclerRowView parent) {
        // Clears the cached rows, the dispatcher and the row count.
        parent.reset();
    }

    @ReactProp(name = "numRows")
    public void setNumRows(RecyclerRowView view, int num){
        // The number of data rows. It can exceed the number of row views React supplies, because
        // views are rebound as the list scrolls.
        view.setNumRows(num);
    }

    @ReactProp(name = "rowHeight")
    public void setRowHeight(RecyclerRowView view, int height){
        // The height is in dp. ViewsTest sees rows (int) (height * density) pixels high.
        view.setRowHeight(height);
    }
}

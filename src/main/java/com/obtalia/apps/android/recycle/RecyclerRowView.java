/*
 * Shows a vertical list whose rows are drawn by a capped set of row views supplied from outside,
 * not views the adapter inflates. setRowHeight must run before addRow, because it fixes both the
 * pixel row height and the cap; while the cap is still 0, addRow keeps nothing. addRow collects
 * views up to the cap, and setNumRows sets how many positions the list has. The adapter hands the
 * cached views to new holders in order and, on bind, gives each view its position and height.
 * reset empties the cache and the row count.
 */
package com.obtalia.apps.android.recycle;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.react.uimanager.DisplayMetricsHolder;
import com.facebook.react.uimanager.PixelUtil;
import com.facebook.react.uimanager.events.EventDispatcher;

import java.util.ArrayList;
import java.util.List;

public class RecyclerRowView extends RecyclerView {

    private List<View> rowViews = null;
    private EventDispatcher eventDispatcher;
    private final RowAdapter adapter;
    private int rowHeightPx;
    private int visibleRowCount;

    public RecyclerRowView(Context context) {
        super(context);
        setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new RowAdapter();
        setAdapter(adapter);
        // Keeps every holder, so a row view stays with the holder it was handed to and is not
        // handed to a second one after its first holder was dropped from a full pool.
        getRecycledViewPool().setMaxRecycledViews(0, Integer.MAX_VALUE);
    }

    void reset(){
        if(rowViews != null){
            rowViews.clear();
        }
        eventDispatcher = null;
        adapter.setRowCount(0);
    }
    void addRow(View v){
        RowItemView iv = (RowItemView)v;
        if(rowViews == null){
            rowViews = new ArrayList<>(visibleRowCount);
        }
        // Views beyond the cap are dropped, but the list is still told its data changed.
        if(rowViews.size() < visibleRowCount){
            rowViews.add(iv);
            iv.setHeight(rowHeightPx);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Takes the size part of each incoming spec, whatever its mode, as this view's size, and
        // does not call super.
        int widthSpec = View.MeasureSpec.makeMeasureSpec(widthMeasureSpec, View.MeasureSpec.AT_MOST);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(heightMeasureSpec, View.MeasureSpec.AT_MOST);
        setMeasuredDimension(View.MeasureSpec.getSize(widthSpec), View.MeasureSpec.getSize(heightSpec));
    }

    void setNumRows(int num){
        adapter.setRowCount(num);
    }
    void setRowHeight(int hEm){
        this.rowHeightPx = (int) PixelUtil.toPixelFromDIP(hEm);
        // Keeps enough views to cover 1.6 times the screen's longer side. For example, a 1920 px
        // screen and a 50 dp row at density 3 give 150 px rows and 3072 / 150 = 20.48, which
        // rounds to 20.
        this.visibleRowCount = Math.round((Math.max(DisplayMetricsHolder.getScreenDisplayMetrics().heightPixels, DisplayMetricsHolder.getScreenDisplayMetrics().widthPixels) * 1.6f) / rowHeightPx);
        // Whatever the screen or row height, at least 6 views are kept.
        if(visibleRowCount < 6){
            visibleRowCount = 6;
        }
    }

    private class RowAdapter extends RecyclerView.Adapter<ViewHolder>{

        private int rowCount = 0;
        private int nextViewIndex = 0;
        public void setRowCount(int count){
            rowCount = count;
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return rowCount;
        }

        @Override
        public void onBindViewHolder(ViewHolder viewHolder, final int position) {
            if(viewHolder.itemView instanceof RowItemView) {
                RowItemView rv =(RowItemView) viewHolder.itemView;
                // The same view is rebound to a new position whenever it scrolls back in, so its
                // content follows the position and not the view.
                rv.setInnerRowID(position);
                rv.setHeight(rowHeightPx);
            }
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // row views are reused round-robin once every cached row has been handed out
            int idx = nextViewIndex >= rowViews.size() ? (nextViewIndex % rowViews.size()) : nextViewIndex;
            View v = rowViews.get(idx);
            nextViewIndex += 1;
            return new ViewHolder(v) {};
        }
    }

}

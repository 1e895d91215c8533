/*
 * A vertical layout used as a list header, whose height is set in dp from outside rather than
 * taken from its children.
 */
package com.obtalia.apps.android.views;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;

public class HeaderView extends LinearLayout {

    private int totalHeight;

    public HeaderView(Context context) {
        super(context);
        this.setOrientation(LinearLayout.VERTICAL);
        this.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();

        // Height is totalHeight dp converted to px, or 1054 dp when it is unset or not positive.
        // Width copies the first child's last measured width, so a child must already exist, and
        // children are not measured here.
        if(this.totalHeight > 0) {
            this.setMeasuredDimension(this.getChildAt(0).getMeasuredWidth(), (int)(this.totalHeight * metrics.density));
        }else{
            this.setMeasuredDimension(this.getChildAt(0).getMeasuredWidth(), (int)(1054 * metrics.density));
        }
    }

    public void setTotalHeight(int h){
        this.totalHeight = h;
    }
}

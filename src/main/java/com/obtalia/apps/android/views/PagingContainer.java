/*
 * Hosts a CouponListView in a vertical layout and relays its clicks to React as events on this
 * view's id. A buy click sends "taoCounter", and an item click sends "topChange" with the item's
 * JSON. The setters only store the refresh URL, paging mode, first-page data and current id, which
 * are read when loading starts. loadData starts loading only once the list has a header; otherwise
 * it marks the load pending, and setHeader starts it after adding the header. The setters
 * therefore need to run before whichever of loadData or setHeader starts the load.
 */
package com.obtalia.apps.android.views;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.events.RCTEventEmitter;
import com.obtalia.apps.android.views.image.CouponClickListener;
import com.obtalia.apps.android.views.image.CouponListView;
import com.obtalia.apps.android.views.image.PagingMode;

import org.json.JSONObject;

public class PagingContainer extends LinearLayout {
    private String refreshUrl;
    private PagingMode pagingStyle = PagingMode.BY_PAGE;
    private ReactContext reactContext;

    private String firstPageData;
    private Activity activity;
    private Context context;
    private String currentId;

    // set when data arrives before the header view, so loading waits for setHeader
    private boolean pendingLoad;

    private CouponListView pager;

    public PagingContainer(Context ctx, Activity activity) {
        super(ctx);
        this.context = ctx;
        this.activity = activity;
        this.setBackgroundColor(Color.RED);
        this.setOrientation(LinearLayout.VERTICAL);
        // The context passed in must be a ReactContext, or this cast throws.
        reactContext = (ReactContext)this.getContext();
        pager = new CouponListView(activity, new CouponClickListener() {
            @Override
            public void onBuyClick(String goodsId, String couponId) {
                WritableMap params = Arguments.createMap();
                // The "goodsid" key carries couponId; goodsId itself is not sent.
                params.putString("data", "p");
                params.putString("goodsid", couponId);
                reactContext.getJSModule(RCTEventEmitter.class).receiveEvent(PagingContainer.this.getId(), "taoCounter", params);
            }

            @Override
            public void onItemClick(JSONObject data) {
                WritableMap params = Arguments.createMap();
                params.putString("data", data.toString());
                reactContext.getJSModule(RCTEventEmitter.class).receiveEvent(PagingContainer.this.getId(), "topChange", params);
            }
        });

        this.addView(pager);
    }

    protected void loadData(){
        // A header must be present before loading, so without one the load is deferred to
        // setHeader.
        if(pager.getHeaderViewsCount() > 0) {
            pager.load(this.refreshUrl, this.pagingStyle, this.firstPageData, this.currentId);
            pendingLoad = false;
        }else{
            pendingLoad = true;
        }
    }

    public void setCurrentId(String id){
        this.currentId = id;
    }
    public void setFirstPageData(String data){
        this.firstPageData = data;
    }
    public void setHeader(View header){
        // Each call adds another header view, and loading starts here only if loadData had
        // deferred it.
        pager.addHeaderView(header);
        if(pendingLoad){
            pager.load(this.refreshUrl, this.pagingStyle, this.firstPageData, this.currentId);
            pendingLoad = false;
        }
    }
    public void setPagingStyle(PagingMode ps){
        this.pagingStyle = ps;
    }
    public void setRefreshUrl(String url){
        this.refreshUrl = url;
    }
}

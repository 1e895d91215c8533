/*
 * Bridges PagingContainer, a native paged list, to React under the name RCTContainer. React
 * children become list headers. The data prop sets the paging style, first page, refresh URL and
 * current id together, then starts the load. The single-value props set one field and never call
 * loadData. The container's taoCounter direct event is registered here so that JS can receive it.
 */
package com.obtalia.apps.android.views;

import android.content.Context;
import android.view.View;

import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.common.MapBuilder;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewGroupManager;
import com.facebook.react.uimanager.annotations.ReactProp;
import com.obtalia.apps.android.views.image.PagingMode;

import java.util.Map;

public class PagingContainerManager extends ViewGroupManager<PagingContainer> {
    public static final String REACT_CLASS = "RCTContainer";

    private Context context;

    @Override
    public String getName(){
        return REACT_CLASS;
    }

    @Override
    public boolean needsCustomLayoutForChildren() {
        // Children are laid out by the native list, not by React's layout.
        return true;
    }

    @Override
    public PagingContainer createViewInstance(ThemedReactContext ctx) {
        // Passes the current activity alongside the themed context.
        return new PagingContainer(ctx, ctx.getCurrentActivity());
    }

    @Override
    public void addView(PagingContainer parent, View child, int index) {
        // Each child becomes a list header; the index is ignored.
        parent.setHeader(child);
    }

    @ReactProp(name = "firstPageData")
    public void setFirstPageData(PagingContainer view, String data){
        view.setFirstPageData(data);
    }

    @ReactProp(name = "refreshUrl")
    public void setRefreshUrl(PagingContainer view, String url){
        view.setRefreshUrl(url);
    }

    @ReactProp(name = "pageType")
    public void setPageType(PagingContainer view, String pageType){
    }

    @ReactProp(name = "data")
    public void setData(PagingContainer view, ReadableMap data){
        // Any pageType other than "byIdx" selects page-based paging. Style, data, URL and id are
        // all set before loadData, which reads them.
        String pageType = data.getString("pageType");
        String fpd = data.getString("firstPageData");
        String url = data.getString("refreshUrl");
        String currentId = data.getString("currentId");
        // The comparison is case-sensitive. For example, "byPage" and "ByIdx" both select BY_PAGE.
        if(pageType.equals("byIdx")){
            view.setPagingStyle(PagingMode.BY_LAST_IDX);
        }else{
            view.setPagingStyle(PagingMode.BY_PAGE);
        }
        view.setFirstPageData(fpd);
        view.setRefreshUrl(url);
        view.setCurrentId(currentId);
        // This runs on every data update. CouponListTest shows a new map replacing the listed
        // items: a five-item last page gives 1 + 5 adapter rows.
        view.loadData();
    }
    @Override
    public Map getExportedCustomDirectEventTypeConstants() {
        // Registers the "taoCounter" direct event sent by PagingContainer.
        return MapBuilder.builder()
                .put("taoCounter", MapBuilder.of("registrationName", "taoCounter"))
                .build();
    }
}

/*
 * A full-size white list without dividers that owns one CouponAdapter.
 */
package com.obtalia.apps.android.views.image;

import android.app.Activity;
import android.graphics.Color;
import android.widget.LinearLayout;
import android.widget.ListView;

public class CouponListView extends ListView {
	
	CouponClickListener listener;
	CouponAdapter adapter;
	Activity activity;
	
	public CouponListView(Activity activity,CouponClickListener listener) {
		super(activity);
		
		this.activity=activity;
		this.listener=listener;
		setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		setDividerHeight(0);
		setCacheColorHint(Color.TRANSPARENT);
		setBackgroundColor(Color.WHITE);
	}

	/**
	 * The first call builds the adapter and later calls reset it with the new URL, mode and
	 * payload; id is used only on the first call to exclude one goods entry.
	 */
	public void load(String url,PagingMode mode,String json,final String id) {
		if(adapter==null){
			adapter=new CouponAdapter(activity,url,mode,listener,json,id);
			setAdapter(adapter);
		}else
			adapter.reset(url,mode,json);
		adapter.notifyDataSetChanged();
	}
}

/*
 * Callbacks that JsonLoadTask invokes from its worker thread after loading a page.
 */
package com.obtalia.apps.android.views.image;

public interface ResultListener {

	public void onLoaded(CouponItem item, int total, boolean isOver, int idx, Double price,
			Double ratio, int fav) ;
	public void onFailure() ;
}

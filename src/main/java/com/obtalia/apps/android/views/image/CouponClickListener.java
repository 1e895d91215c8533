/*
 * Receives taps on a coupon row and on its buy button.
 */
package com.obtalia.apps.android.views.image;

import org.json.JSONObject;

public interface CouponClickListener {
	void onItemClick(JSONObject goods);
	void onBuyClick(String type, String id);
}

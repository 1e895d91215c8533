/*
 * Typed fields read from one stored coupon JSON object; the no-argument constructor keeps the
 * empty defaults.
 */
package com.obtalia.apps.android.views.image;

import org.json.JSONObject;

public class CouponItem {
	public JSONObject json=new JSONObject();
	
	public String goodsId=""; 
    public String imageUrl="";
    public String title="";
    public int couponPrice=0;
    public double price=0;
    public int receivedCount=0;
    public int isTmall=0;
    public String clickUrl="";
    public boolean isOver=false;
    public int index;
    
    public CouponItem() {
	}
    
	/**
	 * A null json keeps all defaults; couponPrice truncates, so 5.9 becomes 5, and a missing Price
	 * reads as NaN.
	 */
	public CouponItem(JSONObject json) {
		if(json!=null){
		this.json=json;
		this.goodsId=json.optString("GoodsID");
		this.imageUrl=json.optString("sImageUrl");
		this.title=json.optString("D_title");
		this.couponPrice=(int) json.optDouble("Quan_price");
		this.price=json.optDouble("Price");
		this.receivedCount=json.optInt("Quan_receive");
		this.isTmall=json.optInt("IsTmall");
		this.clickUrl=json.optString("ali_click");
		this.index=json.optInt("idx");
		this.isOver=json.optBoolean("isOver");
		}
	}
}

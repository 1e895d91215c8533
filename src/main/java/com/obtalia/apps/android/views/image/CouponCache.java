/*
 * Stores coupon JSON objects as text rows in one table per instance, with an autoincrementing rid
 * that also serves as the 1-based display position. init must run first, since it creates the
 * table and sets the context and table name the other methods use.
 */
package com.obtalia.apps.android.views.image;

import android.content.Context;
import android.database.Cursor;

import org.json.JSONException;
import org.json.JSONObject;

public class CouponCache {
	Context context;
	String tableName;
	
	public CacheState loadState() {
		CacheState state=new CacheState();
				
		// The newest row by rid holds the paging cursor; optDouble gives NaN and optInt 0 when a
		// key is missing.
		Cursor cursor=DatabaseManager.getInstance(context).query("SELECT * FROM "+tableName+" ORDER BY rid DESC LIMIT 1", null);
		if(cursor.moveToNext()){
			String json=cursor.getString(cursor.getColumnIndex("json"));
			try {
				JSONObject obj=new JSONObject(json);
				state.ratio=obj.optDouble("ratio");
				state.index=obj.optInt("idx");
				state.isOver=obj.optBoolean("isOver");
				state.price=obj.optDouble("Price");
				state.weight=obj.optInt("weight");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		cursor.close();
		return state;
	}
	
	public void init(Context context,String tableName){
		this.context=context;
		this.tableName=tableName;
		String sql="CREATE TABLE IF NOT EXISTS "+tableName+" (rid INTEGER PRIMARY KEY AUTOINCREMENT, json text)";
		DatabaseManager.getInstance(context).execute(sql);
	}
	
	public void insert(JSONObject json){
		// NULL lets rid autoincrement; the JSON text is bound as an argument, while the table
		// name, which can't be bound, is concatenated.
		String sql="INSERT INTO "+tableName+" VALUES (NULL,?)";
		DatabaseManager.getInstance(context).executeWithArgs(sql, new Object[]{json.toString()});
	}
	
	public int count(){
		Cursor c=DatabaseManager.getInstance(context).query("SELECT count(*) FROM "+tableName, null);
		int count=0;
		if(c.moveToNext())
			count=c.getInt(0);
		c.close();
		return count;
	}
	
	/**
	 * Returns an empty CouponItem when no row has this rid or its JSON can't be parsed.
	 */
	public CouponItem getItem(int rid){
		CouponItem item=new CouponItem();
		Cursor c=DatabaseManager.getInstance(context).query("SELECT * FROM "+tableName+" WHERE rid=?", new String[]{String.valueOf(rid)});
		
		if(c.moveToNext()){
			String json=c.getString(c.getColumnIndex("json"));
			try {
				JSONObject obj=new JSONObject(json);
				item=new CouponItem(obj);
			} catch (JSONException e) {
			}
		}
		c.close();
		return item;
	}
	
	public class CacheState {
		public int index;
		public boolean isOver = false;
		public Double ratio;
		public Double price;
		public int weight;
	}
}

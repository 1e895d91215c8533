/*
 * Downloads a JSON page, passes each object in its "d" array to a CouponCache and reports the
 * outcome through a ResultListener. A page with at least one item leads to onLoaded, while an
 * empty array or any exception leads to onFailure.
 */
package com.obtalia.apps.android.views.image;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonLoadTask implements Runnable {

	ResultListener callback ;
	String url ;
	Context context ;
	CouponCache consumer ;
	
	public JsonLoadTask(Context context, CouponCache consumer, String url, ResultListener callback){
		this.context = context ;
		this.consumer = consumer ;
		this.url = url ;
		this.callback = callback ;
	}

	@Override
	public void run() {
		
		try{

			DefaultHttpClient httpClient = new DefaultHttpClient();
			HttpGet get = new HttpGet(url);
			HttpResponse response = httpClient.execute(get);
			InputStream is = response.getEntity().getContent() ;
			ByteArrayOutputStream bos = new ByteArrayOutputStream() ;
			
			int len = 4096 ;
			byte[] bts = new byte[len] ;
			
			int readLen = 0 ;
			
			// Reads the body into memory in 4096-byte chunks until the end of the stream, then
			// decodes it as UTF-8.
			while((readLen = is.read(bts, 0, len)) != -1){
				bos.write(bts, 0, readLen) ;
			}
			is.close() ;
			httpClient.getConnectionManager().shutdown() ;
			
			
			
			String content = new String(bos.toByteArray(), "utf-8") ;
			
			JSONObject json = new JSONObject(content) ;

			// optJSONArray returns null when "d" is absent, so the length call throws and the
			// catch reports failure.
			JSONArray array = json.optJSONArray("d");
			int itemCount = array.length() ;
			
			boolean isOver = json.optBoolean("isOver") ;
			
			CouponItem retItem = null ;
			
			// After the loop these hold the last non-null item's values, which onLoaded receives;
			// a missing field makes the get call throw, which also ends in failure.
			Double price = 0.0 ;
			Double ratio = 0.0 ;
			int fav = 20 ;
			int idx = 0 ;
			
			for (int j = 0 ; j < itemCount ;j ++ ){
				JSONObject jo = array.optJSONObject(j);
				if (jo != null){
					
					ratio = jo.getDouble("ratio");
					price = jo.getDouble("Price") ;
					idx = jo.getInt("idx") ;
					fav = jo.getInt("weight") ;
					
					// retItem comes from index 0 only, so it stays null if that slot is not an
					// object.
					if (j == 0){
						retItem = new CouponItem(jo) ;
					}
					
					// the last item of the final page carries the end marker
					if (isOver && j == itemCount - 1){
						try{
							jo.put("isOver", isOver) ;
						}catch(JSONException jex){}
					}
					
					consumer.insert(jo) ;
				}
			}
			
			// The early return keeps onFailure from also firing after a successful onLoaded.
			if (itemCount > 0 && callback != null){
				callback.onLoaded(retItem, itemCount, isOver, idx, price, ratio, fav);
				return ;
			}
			
		}catch(Exception e){e.printStackTrace() ;}
		if (callback != null){
			callback.onFailure();
		}
	}
	
	
}

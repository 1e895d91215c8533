/*
 * An ImageView that loads its picture off the UI thread by submitting a load task to a shared
 * executor.
 */
package com.obtalia.apps.android.views.image;

import android.app.Activity;
import android.content.Context;
import android.widget.ImageView;

import com.obtalia.apps.android.common.ExecutorHolder;

public class AsyncImageView extends ImageView{
	
	public ImageLoadTask loadTask ;
	private Context context ;
	
	public AsyncImageView(Context context) {
		super(context);
		this.context = context ;
	}

	public void setImageAsync(String url){
		
		// The context must be an Activity, which the task uses to post the bitmap back to the UI
		// thread.
		loadTask = new ImageLoadTask((Activity)context, url, this) ;
		ExecutorHolder.executor.execute(loadTask);
	}
}

/*
 * Loads one URL through the shared ImageCache on a worker thread and posts the bitmap to its view
 * on the UI thread.
 */
package com.obtalia.apps.android.views.image;

import android.app.Activity;
import android.graphics.Bitmap;

public class ImageLoadTask implements Runnable{
	
	Activity activity ;
	Bitmap bitmap ;
	AsyncImageView view ;
	ImageCache cache ;
	
	String url ;
	
	public ImageLoadTask(Activity activity, String url, AsyncImageView view){
		this.activity = activity ;
		this.url = url ;
		this.view = view ;
		this.cache = ImageCache.getInstance(activity) ;
	}

	@Override
	public void run() {
		
		bitmap = cache.loadBitmap(url) ;
		// This allows up to four loadBitmap calls in all: the one above plus up to three retries
		// while the result is null.
		int count = 3 ;
		
		while(bitmap == null && count > 0){
			bitmap = cache.loadBitmap(url) ;
			count -- ;
		}
		
		// only the latest task of the view may set its image
		if (bitmap != null && view.loadTask == this){
			activity.runOnUiThread(new Runnable(){

				@Override
				public void run() {
					if (view != null){
						view.setImageBitmap(bitmap) ;
					}
				}
			}) ;
		}
	}

}

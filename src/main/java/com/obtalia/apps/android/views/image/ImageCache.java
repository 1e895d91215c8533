/*
 * Turns image URLs into Bitmaps through three tiers: a map of weak references in memory, PNG files
 * on disk named by the URL's MD5 hash, and finally an HTTP or HTTPS download that fills both
 * tiers. Disk files older than ten days are purged when the singleton is built and are treated as
 * expired when read. HTTPS requests share one pooled client that is built lazily with TLS sockets,
 * while each plain HTTP download uses a fresh client. Every read or write of the memory map holds
 * the private lock.
 */
package com.obtalia.apps.android.views.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.math.BigInteger;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.util.WeakHashMap;

import javax.net.ssl.SSLContext;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

public class ImageCache {
	
	/**
	 * Created lazily by getInstance and shared by every ImageLoadTask.
	 */
	static ImageCache instance ;
	
	/**
	 * Maps hashed keys to weak bitmap references, so a bitmap can be reclaimed once nothing else
	 * holds it.
	 */
	private WeakHashMap<String, WeakReference<Bitmap>> memoryCache ;
	private Context context ;
	private final Object lock = new Object() ;
	
	private ImageCache(Context context){
		this.context = context ;
		memoryCache = new WeakHashMap<String, WeakReference<Bitmap>>() ;
		trimDiskCache() ;
	}
	
	/**
	 * Later calls get the first instance, whatever context they pass.
	 */
	public static ImageCache getInstance(Context context){
		
		if (instance == null){
			instance = new ImageCache(context) ;
		}
		
		return instance ;
	}
	
	
	// removes cached files older than ten days
	private void trimDiskCache(){
		long curTm = System.currentTimeMillis() ;
		File diskCacheDir = getCacheDir() ;
		// A missing or non-directory cache path ends the trim early.
		if (!diskCacheDir.isDirectory()){
			return ;
		}
		
		File[] files = diskCacheDir.listFiles() ;
		for (File f : files){
			// 10 * 24 * 3600 * 1000 is 864,000,000 ms, which fits in an int, so a file counts as
			// stale once its modification time is more than ten days old.
			if (!f.isDirectory() && f.exists()
					&& f.lastModified() + 10 * 24 * 3600 * 1000 < curTm){
				f.delete() ;
			}
		}
	}
	
	/**
	 * Uses a hidden image folder on mounted external storage, creating it if it is absent, and
	 * otherwise the app's internal cache directory. The trim and loadBitmap both call this, so
	 * both use the same location for the current storage state.
	 */
	private File getCacheDir() {

		String sdState = Environment.getExternalStorageState();
		File cacheDir = null;
		if (sdState.equals(Environment.MEDIA_MOUNTED)) {
			File sdDir = Environment.getExternalStorageDirectory();
			String fn = sdDir.toString() + "/.taobaoke/cache/img";
			cacheDir = new File(fn);
			if (!cacheDir.exists()) {
				cacheDir.mkdirs();
			}
		} else {
			cacheDir = context.getCacheDir();
		}
		return cacheDir;
	}
	
	
	/**
	 * Hashes the URL's bytes in the default charset with MD5 and writes the result as lowercase
	 * hex. BigInteger drops leading zeros, so a digest whose first byte is 0x0f gives 31 digits
	 * and one "0" is added in front to make 32. If MD5 throws, the raw URL becomes the key.
	 */
	public static String hashKey(String url) {

		String key = url;
		try {
			MessageDigest messageDigest = MessageDigest.getInstance("MD5");
			messageDigest.update(url.getBytes());
			key = new BigInteger(1, messageDigest.digest()).toString(16);

			if (key.length() < 32) {
				int mod = 32 - key.length();
				StringBuilder sb = new StringBuilder();
				for (int i = 0; i < mod; i++) {
					sb.append("0");
				}
				key = sb.toString() + key;
			}

		} catch (Exception ex) {
			key = url;
		}
		return key;
	}
	
	/**
	 * Returns null on a miss or when the bitmap has been collected, and removes an entry whose
	 * reference is null or cleared.
	 */
	private Bitmap getFromMemory(String file){
		
		synchronized (lock) {
			Bitmap bitmap = null ;
			if(memoryCache.containsKey(file)){
				WeakReference<Bitmap> ref = memoryCache.get(file) ;
				if (ref == null){
					memoryCache.remove(file) ;
				}else{
					bitmap = ref.get() ;
					if (bitmap == null){
						memoryCache.remove(file) ;
					}
				}
			}
			return bitmap ;
		}
	}
	
	/**
	 * Returns null for a null or empty URL, and also when every tier fails, since download errors
	 * are swallowed. Network I/O runs synchronously, so this is called from ImageLoadTask on an
	 * executor thread.
	 */
	public Bitmap loadBitmap(String url) {

		if (url == null || "".equals(url)) {
			return null;
		}

		String cacheFile = hashKey(url);
		Bitmap bitmap = getFromMemory(cacheFile);

		if (bitmap == null){
			File cacheImageFile = new File(getCacheDir(), cacheFile);
			boolean needReload = false ;
			
			// An expired file is deleted, so the exists check below fails and the image is
			// downloaded again.
			if (cacheImageFile.exists()){
				needReload = cacheImageFile.lastModified() + 10 * 24 * 3600 * 1000 <
					System.currentTimeMillis() ;
			}
			
			if (needReload){
				cacheImageFile.delete() ;
			}
			
			if (cacheImageFile.exists()) {
				bitmap = BitmapFactory.decodeFile(cacheImageFile.getPath());
				if (bitmap != null) {
					synchronized (lock) {
						memoryCache.put(cacheFile, new WeakReference<Bitmap>(bitmap)) ;
					}
					return bitmap;
				} else {
					// A file that cannot be decoded is deleted so that the download below replaces
					// it.
					cacheImageFile.delete();
					bitmap = null;
				}
			}

			if (url.startsWith("http://")) {
				try {
					DefaultHttpClient httpClient = new DefaultHttpClient();
					HttpGet get = new HttpGet(url);
					HttpResponse response = httpClient.execute(get);
					InputStream is = response.getEntity().getContent();
					bitmap = BitmapFactory.decodeStream(is);
					if (bitmap != null) {
						// Writes the bitmap as PNG under the hashed name; PNG is lossless, so the
						// quality value of 80 has no effect.
						FileOutputStream out = new FileOutputStream(cacheImageFile);
						bitmap.compress(Bitmap.CompressFormat.PNG, 80, out);
						out.close();
						synchronized (lock) {
							memoryCache.put(cacheFile, new WeakReference<Bitmap>(bitmap)) ;
						}
					}

					is.close();
					httpClient.getConnectionManager().shutdown();
				} catch (Exception e) {
				}
			} else if (url.startsWith("https://")){
				try{
					
					// Unlike the HTTP branch, the shared client is never shut down here.
					HttpResponse resp = HttpClientHolder.getClient().execute(new HttpGet(url)) ;
					InputStream is = resp.getEntity().getContent() ;
					bitmap = BitmapFactory.decodeStream(is) ;
					if (bitmap != null) {
						FileOutputStream out = new FileOutputStream(cacheImageFile);
						bitmap.compress(Bitmap.CompressFormat.PNG, 80, out);
						out.close();
						synchronized (lock) {
							memoryCache.put(cacheFile, new WeakReference<Bitmap>(bitmap)) ;
						}
					}
					// gives the connection back to the pool
					is.close();
				}catch(Exception ex){}
				
			}
		}

		return bitmap;
    }
	
	/**
	 * Builds one client on first use under class-level synchronization, and the thread-safe
	 * connection manager lets loads running at the same time share it. If setup throws, that call
	 * gets a plain default client and the field stays null, so the next call tries the setup
	 * again.
	 */
	static class HttpClientHolder {
		private static HttpClient client = null ;
		
		public synchronized static HttpClient getClient(){
			if (client == null){
				
				try{
					KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());  
		            trustStore.load(null, null);  
	
		            SSLSocketFactory sf = new TlsSocketFactory(trustStore);  
		            sf.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);  
	
		            HttpParams params = new BasicHttpParams();  
		            HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);  
		            HttpProtocolParams.setContentCharset(params, "ISO-8859-1");  
		            HttpProtocolParams.setUseExpectContinue(params, true);  
	
		            // Ten-second limits apply to waiting for a pooled connection, to connecting
		            // and to each socket read.
		            ConnManagerParams.setTimeout(params, 10000);  
		            HttpConnectionParams.setConnectionTimeout(params, 10000);  
		            HttpConnectionParams.setSoTimeout(params, 10000);  
	
		            SchemeRegistry schReg = new SchemeRegistry();  
		            schReg.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));  
		            schReg.register(new Scheme("https", sf, 443));  
	
		            ClientConnectionManager conMgr = new ThreadSafeClientConnManager(params, schReg);  
		            client = new DefaultHttpClient(conMgr, params);

				}catch(Exception e){
					e.printStackTrace() ;
					return new DefaultHttpClient() ;
				}
			}
			return client ;
		}
	}
	
	/**
	 * Both createSocket variants hand out sockets from this TLS SSLContext instead of the
	 * superclass's own context.
	 */
	static class TlsSocketFactory extends SSLSocketFactory {
	    SSLContext sslContext = SSLContext.getInstance("TLS");
	   
	    public TlsSocketFactory(KeyStore truststore) throws NoSuchAlgorithmException, KeyManagementException, KeyStoreException, UnrecoverableKeyException {
	        super(truststore);
	   
	        // uses the platform's default trust managers
	        sslContext.init(null, null, null);
	    }
	   
	    @Override
	    public Socket createSocket() throws IOException {
	        return sslContext.getSocketFactory().createSocket();
	    }
	   
	    @Override
	    public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
	        return sslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
	    }
	    
	}
}

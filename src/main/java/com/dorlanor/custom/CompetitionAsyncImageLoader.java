/*
 * Supplies list images either at once from a memory LruCache or a per-user database cache, or
 * later through a callback after a Volley network fetch. loadBitmap turns the URL into a key and
 * asks showCacheBitmap for a memory hit, then a database hit. On a miss it starts a request whose
 * response reaches imageLoaded through a Handler and is written back into both caches. Started
 * requests stay in icList until cancelTask cancels and forgets them.
 */
package com.dorlanor.custom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.support.v4.util.LruCache;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.bean.PersonBean;
import com.db.FitShow_image_DB;
import com.utils.GetPerson;
import com.utils.VolleyHelper;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

public class CompetitionAsyncImageLoader {
	private LruCache<String, Bitmap> lruImageCache;
	private ImageLoader mImageLoader;
	private List<ImageLoader.ImageContainer> icList;
	private Context context;
	private FitShow_image_DB data_db;
	public CompetitionAsyncImageLoader(Context context) {
		super();
		this.context = context;
		data_db = new FitShow_image_DB(context);
		int maxMemory = (int) Runtime.getRuntime().maxMemory();
		// The budget is an eighth of the heap in bytes, matching sizeOf below; a 256 MB heap gives
		// a 32 MB cache.
		int cacheSize = maxMemory / 8;
		lruImageCache = new LruCache<String, Bitmap>(cacheSize) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				return bitmap.getByteCount();
			}
		};
		mImageLoader = VolleyHelper.getSingleton().getmImageLoader();
		icList = new ArrayList<ImageLoader.ImageContainer>();
	}
	/** 
     * 缓存中没有该 key 时，将 Bitmap 加入 LruCache 
     * @param key 
     */  
    public void addBitmapToMemoryCache(String key, Bitmap bm) {  
        if (getBitmapFromMemCache(key) == null) {  
            if (bm != null) {
                lruImageCache.put(key, bm);		// 没有则添加到缓冲池中
            }  
        }  
    }  
    /** 
     * 根据 key 从内存缓存获取 Bitmap 
     * @param key 
     * @return 
     */  
    public Bitmap getBitmapFromMemCache(String key) {  
        return lruImageCache.get(key);  
    }  
	
    ImageLoader.ImageContainer imageContainer = null;
	public Bitmap loadBitmap(final int position, final String imageUrl, final ImageCallback imageCallback) {
		final String key = imageUrl.replaceAll("[^\\w]", "");
		Bitmap bitmap = showCacheBitmap(key);
		if (bitmap != null) {
			return bitmap; 
		} else { 
			// The no-argument Handler binds to the calling thread's Looper, so loadBitmap must run
			// on a looper thread, and imageLoaded is called back on that same thread.
			final Handler handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					Bitmap bm = (Bitmap) msg.obj;
					imageCallback.imageLoaded(bm, imageUrl);
				}

			};
			imageContainer = mImageLoader.get(imageUrl,
					new ImageLoader.ImageListener() {
						// On a failed request nothing is sent, so imageLoaded is never called and
						// nothing is cached for that URL.
						@Override
						public void onErrorResponse(VolleyError error) {
						}

						@Override
						public void onResponse(ImageLoader.ImageContainer container, boolean isImmediate) {
							Bitmap bitmap = container.getBitmap();
							// a cache miss first answers at once without a bitmap
							if (bitmap == null && isImmediate) {
								return;
							}
							Message msg = handler.obtainMessage();
							msg.obj = bitmap;
							handler.sendMessage(msg);
							
							// Only real bitmaps are stored, under the uid current when the
							// response arrives, so the next loadBitmap for this URL is answered
							// from cache.
							if (bitmap != null) {
								data_db.add(uid(), key, Bitmap2Bytes(bitmap));
								addBitmapToMemoryCache(key,bitmap);
							}
						}
					});
			
			icList.add(imageContainer);
			// Null tells the caller the image will arrive later through imageLoaded.
			return null;
		}
	}

	public Bitmap loadBitmap(String imageUrl, ImageCallback imageCallback) {
		return loadBitmap(0, imageUrl, imageCallback);
	}

	public Bitmap showCacheBitmap(String key) {
		if (getBitmapFromMemCache(key) != null) {
			return getBitmapFromMemCache(key);
		} else {
			boolean imageStatus = data_db.find(uid(), key);
			Bitmap bitmap = null;
			// A database hit is decoded and promoted into memory; if decoding yields null,
			// addBitmapToMemoryCache skips it and null is returned as a miss.
			if (imageStatus && data_db.selectImage(key) != null) {
				bitmap = Bytes2Bimap(data_db.selectImage(key));
				addBitmapToMemoryCache(key, bitmap);
			}
			return bitmap;
		}
	}

	/** The user's uid, or "0", under which the app keeps a guest's local data. */
	private String uid() {
		PersonBean person = GetPerson.getInstance().getPerson(context);
		return person == null || person.getUid() == null ? "0" : person.getUid();
	}

	public interface ImageCallback {
		public void imageLoaded(Bitmap imageBitmap, String imageHttp);
	}
	
	
	public byte[] Bitmap2Bytes(Bitmap bm) {
		if (bm != null) {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			// PNG is lossless, so the quality value of 100 has no effect.
			bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
			return baos.toByteArray();
		} else {
			return null;
		}
	}

	public Bitmap Bytes2Bimap(byte[] b) {
		// An empty array gives null; a null array would throw, which showCacheBitmap avoids by
		// checking selectImage first.
		if (b.length != 0) {
			return BitmapFactory.decodeByteArray(b, 0, b.length);
		} else {
			return null;
		}
	}
	
	public void cancelTask(){
		for (int i=0;i<icList.size();i++) {
			if (icList.get(i) != null) {
				icList.get(i).cancelRequest();
			}
		}
		icList.clear();
	}
}

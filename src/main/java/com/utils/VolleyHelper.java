/*
 * Provides one shared Volley request queue and an image loader backed by a two-level bitmap cache.
 * The first level is an in-memory LRU cache that is bounded by bitmap bytes. When it drops or
 * replaces an entry, the bitmap is written as a PNG to a disk cache, and a memory miss falls back
 * to that disk cache. The disk cache names files by key hash and deletes any file older than its
 * expiry time when it reads it or sweeps the folder. Build it through DiskImageCache.Builder,
 * because build() runs init() to choose and create the cache folder.
 */
package com.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.support.v4.util.LruCache;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.base.BaseApplication;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class VolleyHelper {
	private static VolleyHelper mVolleyHelper;

	/**
	 * Creates the instance on the first call with the context from
	 * BaseApplication.getApplication(), and returns that same instance on later calls.
	 */
	public static VolleyHelper getSingleton() {
		if (mVolleyHelper == null)
			mVolleyHelper = new VolleyHelper(BaseApplication.getApplication());
		return mVolleyHelper;
	}

	private RequestQueue mRequestQueue;
	private ImageLoader mImageLoader;

	private VolleyHelper(Context context) {
		mRequestQueue = Volley.newRequestQueue(context);
		// 默认5M的内存缓存，并启用文件缓存
		LruBitmapCache lruBitmapCache = LruBitmapCache.configCache(5 * 1024 * 1024, true, null, "wherewego", 0, true);
		mImageLoader = new ImageLoader(mRequestQueue, lruBitmapCache);
	}

	public RequestQueue getmRequestQueue() {
		return mRequestQueue;

	}

	public ImageLoader getmImageLoader() {
		return mImageLoader;
	}

	/**
	 * Responses are cached for every method except POST. DefaultRetryPolicy(1000, 1, 1f) allows
	 * one retry, and a backoff multiplier of 1 adds the current timeout to itself: the first try
	 * waits 1000 ms and the retry 2000 ms.
	 */
	public void addRequest(StringRequest stringRequest) {
		stringRequest.setShouldCache(true);
		if(stringRequest.getMethod() == Request.Method.POST){
			stringRequest.setShouldCache(false);
		}
		stringRequest.setRetryPolicy(new DefaultRetryPolicy(1000, 1, 1f));
		getmRequestQueue().add(stringRequest);
	}

	/**
	 * Memory level of the image cache, sized in bytes by sizeOf. It hands evicted or replaced
	 * bitmaps to the optional disk cache.
	 */
	public static class LruBitmapCache extends LruCache<String, Bitmap> implements ImageLoader.ImageCache {
		private static final int DEFAULT_MAX_SIZE = 5 * 1024 * 1024;

		/**
		 * Returns an instance of this class with the cache size specified.
		 * 
		 * @param maxSize
		 *            Cache size in bytes.
		 */
		public LruBitmapCache(int maxSize, DiskImageCache mDiskImageCache) {
			super(maxSize);
			// The budget goes to LruCache and is also kept here, so that memoryCache() can return
			// it.
			this.maxSize = maxSize;
			this.mDiskImageCache = mDiskImageCache;
		}

		private boolean debug = false;

		public LruBitmapCache() {
			this(DEFAULT_MAX_SIZE, null);
		}

		private int maxSize;

		public int memoryCache() {
			return maxSize;
		}

		public boolean isDebug() {
			return debug;
		}

		public void setDebug(boolean debug) {
			this.debug = debug;
		}

		/**
		 * Only a negative size is rejected here. With isUseFileCache false, no disk level exists,
		 * so a bitmap that leaves memory is lost.
		 */
		public static LruBitmapCache configCache(int memoryCache, boolean isUseFileCache, File cacheDir, String cacheDirName, long expiryTime, boolean debug) {
			if (memoryCache < 0) {
				throw new IllegalArgumentException("LruBitmapCache:configCache:memoryCache必须大于0");
			}

			LruBitmapCache cache = null;
			if (isUseFileCache) {
				DiskImageCache.Builder mBuilder = new DiskImageCache.Builder();

				// Each Builder call ignores null folders, empty names and expiries of zero or
				// less, keeping the defaults.
				mBuilder.configCacheDir(cacheDir);
				mBuilder.configCacheDirName(cacheDirName);
				mBuilder.configExpiryTime(expiryTime);
				DiskImageCache diskCache = mBuilder.build();
				diskCache.setDebug(debug);
				cache = new LruBitmapCache(memoryCache, diskCache);
			} else {
				cache = new LruBitmapCache(memoryCache, null);
			}
			// The flag is set on both levels, so statistics are logged from each.
			cache.setDebug(debug);
			return cache;
		}

		public void enbleDenug() {
			debug = true;
		}

		public void debug() {
			if (debug) {
				statics();
			}
		}

		/**
		 * Looks in memory first, then on disk. A disk hit is returned without being copied back
		 * into memory by this method.
		 */
		public Bitmap getBitmap(String key) {
			debug();
			Bitmap bitmap = get(key);
			if (bitmap == null) {
				if (mDiskImageCache != null) {
					bitmap = mDiskImageCache.getBitmap(key);
				}
			}
			return bitmap;
		}

		public void putBitmap(String key, Bitmap bitmap) {
			debug();
			put(key, bitmap);
		}

		/**
		 * Runs on eviction, on remove and on replacement by put. The bitmap may still be shown,
		 * so it is only saved, not recycled.
		 */
		@Override
		protected void entryRemoved(boolean evicted, String key,

				Bitmap oldValue, Bitmap newValue) {
			Log.e("entryRemoved:", "oldvalue:-" + oldValue);
			Log.e("entryRemoved:", "newValue:-" + newValue);
			Log.e("entryRemoved:", "key:-" + key);
			Log.e("entryRemoved:", "evicted:-" + evicted);
			// Recycled bitmaps are skipped, and only live ones go to the disk write.
			if (oldValue.isRecycled() == false) {
				if (mDiskImageCache != null) {
					mDiskImageCache.putBitmap(key, oldValue);
				}
			}
		}

		@Override
		protected int sizeOf(String key, Bitmap value) {
			if (value == null)
				return 0;
			// Counts real pixel bytes. A 100x100 ARGB_8888 bitmap has 400 row bytes, so it takes
			// 40,000 bytes, and the 5,242,880-byte budget holds about 131 of them.
			return value.getHeight() * value.getRowBytes();
		}

		public void statics() {
			Log.e("LruBitmapCache:-", "hitCount:-" + this.hitCount());
			Log.e("LruBitmapCache:-", "missCount:--" + this.missCount());
			Log.e("LruBitmapCache:-", "evictionCount():--" + this.evictionCount());

		}

		/**
		 * Only the disk level is swept; entries in memory are untouched.
		 */
		public void recyleCache() {
			if (mDiskImageCache != null) {
				mDiskImageCache.recyleDiskCache();
			}
		}

		/** diskcache */
		private DiskImageCache mDiskImageCache;

	}

	/**
	 * Disk level: one PNG file per key inside cacheDir, each valid until expiryTime has passed
	 * since it was last modified.
	 */
	public static class DiskImageCache implements ImageLoader.ImageCache {

		private static final String DEFAULT_CACHE_DIR = "wx";
		// 默认30天过期
		private static final long DEFAULT_EXPIRY_TIME = 30L * 24 * 60 * 60 * 1000;
		private boolean debug = false;
		private boolean isExternalUseful = false;
		/**
		 * Set only when init() falls back to the app's internal cache folder; recyleDiskCache
		 * checks it.
		 */
		private boolean hasUseInternalStorage = false;
		/** 过期时间 */
		private long expiryTime;
		private String cacheDirName;

		public DiskImageCache(long expiryTime, String cacheDirName) {
			super();
			this.expiryTime = expiryTime;
			this.cacheDirName = cacheDirName;
		}

		/**
		 * 是否开启调试开关
		 */
		public void enbleDebug() {
			debug = true;
		}

		public boolean isDebug() {
			return debug;
		}

		public void setDebug(boolean debug) {
			this.debug = debug;
		}

		public DiskImageCache() {
			this(DEFAULT_EXPIRY_TIME, DEFAULT_CACHE_DIR);
		}

		private File cacheDir;

		public File getCacheDir() {
			return cacheDir;
		}

		public void setCacheDir(File cacheDir) {
			this.cacheDir = cacheDir;
		}

		public String getCacheDirName() {
			return cacheDirName;
		}

		public void setCacheDirName(String cacheDirName) {
			this.cacheDirName = cacheDirName;
		}

		public long getExpiryTime() {
			return expiryTime;
		}

		public void setExpiryTime(long expiryTime) {
			this.expiryTime = expiryTime;
		}

		public void debug() {
			if (debug) {
				statics();
			}
		}

		/**
		 * A null from readFromFile counts as a miss. That covers a missing file, an expired file
		 * or undecodable data.
		 */
		public Bitmap getBitmap(String key) {
			debug();
			Bitmap bitmap = readFromFile(generateFileName(key));
			if (bitmap == null) {
				faileCount++;
			} else {
				hitCount++;
			}
			return bitmap;
		}

		public void putBitmap(String key, Bitmap bitmap) {
			debug();
			if (bitmap.isRecycled() == false) {
				writeToFile(generateFileName(key), bitmap);
			}
		}

		private int saveCount;
		private int saveFaileCount;
		private int faileCount;
		private int hitCount;

		private void init() {
			isExternalUseful = true;
			// External storage is used only when its state is mounted and not read-only; in any
			// other state the internal cache folder is used.
			if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) == false || Environment.getExternalStorageState().equals("mounted_ro") == true) {
				isExternalUseful = false;
			}
			initCacheDir();
		}

		private File internalCacheDir;

		private void initCacheDir() {
			// A folder set beforehand through configCacheDir is kept, and cacheDirName is then not
			// used.
			if (cacheDir != null) {
				return;
			}

			if (isExternalUseful) {
				cacheDir = new File(Environment.getExternalStorageDirectory(), cacheDirName);
			} else {
				internalCacheDir = new File(BaseApplication.getApplication().getCacheDir(), cacheDirName);
				hasUseInternalStorage = true;
				cacheDir = internalCacheDir;
			}
			if (cacheDir.exists() == false) {
				// Creates every missing parent folder as well.
				cacheDir.mkdirs();
			}

		}

		/**
		 * Write bitmap to file
		 * 
		 * @param filename
		 * @param bitmap
		 */
		private final boolean writeToFile(String filename, Bitmap bitmap) {
			// PNG is lossless, so the quality value 100 has no effect. The counters record each
			// outcome for statics().
			File fimageCacheFile = generateFile(filename);
			boolean isSucess = true;
			DataOutputStream mDataOutputStream = null;
			try {
				// bitmap缓存到外存
				mDataOutputStream = new DataOutputStream(new FileOutputStream(fimageCacheFile));
				isSucess = bitmap.compress(Bitmap.CompressFormat.PNG, 100, mDataOutputStream);
				if (debug) {
					System.err.println("bm.compress(CompressFormat.PNG, 100, outputStream);" + isSucess);
				}
				if (isSucess)
					saveCount++;
				else
					saveFaileCount++;
			} catch (FileNotFoundException e) {
				Log.e("DiskImageCache:", e.toString());
				isSucess = false;
				saveFaileCount++;
				// Removes the file left behind when the stream could not be opened.
				fimageCacheFile.delete();
			} finally {
				if (mDataOutputStream != null) {
					try {
						mDataOutputStream.close();
					} catch (IOException ex) {
						Log.e("writeToFile", ex.toString());
					}
				}
			}
			return isSucess;
		}

		/**
		 * Read bitmap from file
		 * 
		 * @param filename
		 */
		private final Bitmap readFromFile(String filename) {
			File fimageCacheFile = generateFile(filename);
			if (fimageCacheFile.exists() == false) {
				return null;
			}
			// Example: with the 30-day default, a file last modified 31 days ago is deleted here
			// and read as a miss.
			if (System.currentTimeMillis() - fimageCacheFile.lastModified() > expiryTime) {
				fimageCacheFile.delete();
				return null;
			}
			DataInputStream dis = null;
			Bitmap bitmap = null;
			try {

				dis = new DataInputStream(new FileInputStream(fimageCacheFile));
				// decodeStream returns null when the bytes are not a valid image, which getBitmap
				// counts as a miss.
				bitmap = BitmapFactory.decodeStream(dis);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				bitmap = null;
			} finally {
				if (dis != null) {
					try {
						dis.close();
					} catch (IOException ex) {
						Log.e("readFromFile", ex.toString());
					}
				}
			}
			return bitmap;
		}

		private BitmapFactory.Options findBestOptions(int maxWidth, int maxHeight, DataInputStream is) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeStream(is);
			int width = options.outWidth;
			int height = options.outHeight;
			int scaleRatio = findBestSampleSize(maxWidth, maxHeight, height, width);
			options.inJustDecodeBounds = false;
			options.inSampleSize = scaleRatio;
			return options;
		}

		private int findBestSampleSize(int actualWidth, int actualHeight, int desiredWidth, int desiredHeight) {
			if (debug) {
				Log.e("findBestSampleSize:", desiredWidth + ":" + actualWidth + ":" + desiredWidth + ":" + desiredHeight);
			}
			return 1;
		}

		private File generateFile(String filename) {
			File fimageCacheFile = new File(cacheDir, filename);
			if (debug) {
				System.err.println("file:" + fimageCacheFile.getAbsolutePath());
			}
			return fimageCacheFile;

		}

		/**
		 * Expired files are deleted now. When the internal folder was used, every file in it,
		 * expired or not, is also marked for deletion when the JVM exits.
		 */
		public void recyleDiskCache() {
			if (cacheDir != null) {
				checkExpiryFile();
				if (hasUseInternalStorage == true) {
					final File[] files = internalCacheDir.listFiles();
					if (files != null)
					for (File f : files) {
						f.deleteOnExit();
					}
				}
			}
		}

		/**
		 * 检测过期文件
		 */
		public void checkExpiryFile() {

			// listFiles returns null when the folder is missing or cannot be read, so the sweep
			// stops without error.
			final File[] files = cacheDir.listFiles();
			if (files == null) {
				return;
			}
			for (File f : files) {
				if (System.currentTimeMillis() - f.lastModified() > expiryTime) {
					f.delete();
				}
			}
		}

		/**
		 * The file name is the key's hashCode in decimal. For example, "a" gives 97 and becomes
		 * file "97", and negative hashes keep their minus sign. Two keys with equal hashes share
		 * one file, so each overwrites the other.
		 */
		public static String generateFileName(String key) {
			return "" + key.hashCode();
		}

		public void statics() {
			Log.e("DiskImageCache:-", "hitCount:-" + hitCount());
			Log.e("DiskImageCache:-", "missCount:--" + faileCount());
			Log.e("DiskImageCache:-", "saveCount:--" + saveCount());
			Log.e("DiskImageCache:-", "saveFailureCount:--" + saveFailureCount());
		}

		public int saveCount() {
			return saveCount;
		}

		public int saveFailureCount() {
			return saveFaileCount;
		}

		public int faileCount() {
			return faileCount;
		}

		public int hitCount() {
			return hitCount;
		}

		/**
		 * Starts from the default 30-day, default-folder cache and applies only the settings that
		 * pass each check.
		 */
		public static class Builder {
			private DiskImageCache mDiskImageCache;

			public Builder() {
				mDiskImageCache = new DiskImageCache();
			}

			public Builder configCacheDir(File cacheDir) {
				if (cacheDir != null) {
					mDiskImageCache.setCacheDir(cacheDir);
				}
				return this;
			}

			public Builder configCacheDirName(String cacheDirName) {
				if (TextUtils.isEmpty(cacheDirName) == false) {
					mDiskImageCache.setCacheDirName(cacheDirName);
				}
				return this;
			}

			public Builder configExpiryTime(long expiryTime) {
				if (expiryTime > 0) {
					mDiskImageCache.setExpiryTime(expiryTime);
				}
				return this;
			}

			/**
			 * The folder is chosen and created here, once, so config calls made after build() do
			 * not move it.
			 */
			public DiskImageCache build() {
				mDiskImageCache.init();
				return mDiskImageCache;
			}
		}
	}
}

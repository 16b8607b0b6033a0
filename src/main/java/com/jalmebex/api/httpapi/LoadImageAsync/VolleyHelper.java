/*
 * Holds one lazily created Volley RequestQueue and an ImageLoader whose cache has two levels.
 * LruBitmapCache keeps bitmaps in memory under a byte budget, and DiskImageCache stores PNG files
 * named by the URL's hash in a directory chosen at build time. Lookups check memory, then disk,
 * while bitmaps reach disk only when LruCache drops or replaces them, through entryRemoved.
 * DiskImageCache is set up through its Builder, whose build() calls init() after the config
 * methods to pick and create the directory. addRequest applies a caching and retry policy before
 * queuing string requests.
 */
package com.jalmebex.api.httpapi.LoadImageAsync;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.util.LruCache;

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

/**
 * Volley初始化
 */
public class VolleyHelper {

    private RequestQueue mRequestQueue;        //请求队列
    private ImageLoader mImageLoader;          //获取图片加载器
    private static VolleyHelper mVolleyHelper;

    /**
     * Memory level of 5 MiB (5242880 bytes) with disk caching in the "wherewego" directory; the
     * expiry of 0L is ignored by configExpiryTime, so files keep the 30-day default, and debug
     * true logs statistics on every get and put.
     */
    private VolleyHelper(Context context) {
        mRequestQueue = Volley.newRequestQueue(context);
        LruBitmapCache lruBitmapCache = LruBitmapCache.configCache(1024 * 1024 * 5,
                true, null, "wherewego", 0L, true);

        mImageLoader = new ImageLoader(mRequestQueue, lruBitmapCache);
    }

    /**
     * 获取单列的Volley对象
     *
     * @param context
     * @return
     */
    public static VolleyHelper getSingleton(Context context) {
        // The instance is created on the first call only; the Context passed to later calls is
        // ignored.
        if (mVolleyHelper == null) {
            mVolleyHelper = new VolleyHelper(context);
        }
        return mVolleyHelper;
    }

    public RequestQueue getmRequestQueue() {
        return mRequestQueue;
    }

    public ImageLoader getmImageLoader() {
        return mImageLoader;
    }

    /**
     * 通过 Volley 请求网络数据
     *
     * @param request 要加入队列的 StringRequest
     */
    public void addRequest(StringRequest request) {
        // 是否进行缓存,默认 true
        request.setShouldCache(true);
        // POST responses are never cached, whatever the request asked for.
        if (request.getMethod() == Request.Method.POST) {
            // post 方式不缓存数据
            request.setShouldCache(false);
        }
        //设置超时时间 1 秒，重试 1 次
        request.setRetryPolicy(new DefaultRetryPolicy(1000, 1, 1.0f));
        // Queued only after the policy is set; with DefaultRetryPolicy(1000, 1, 1.0f) the single
        // retry's timeout grows by 1000 × 1.0 to 2000 ms.
        getmRequestQueue().add(request);
    }

    /**
     * 磁盘缓存
     */
    public static class DiskImageCache implements ImageLoader.ImageCache {

        /**
         * 1000L makes the product a long: 2592000000 ms, which would overflow an int.
         */
        private final static long DEFAULT_EXPIRY_TIME = 1000L * 60 * 60 * 24 * 30;// 30 day
        private final static String DEFAULT_CACHE_DIR = "wx";
        /**
         * 外部存储是否可用
         */
        private boolean isExternalUseful = false;
        //外部存储内部存储
        private File cacheDir, internalCacheDir;
        private boolean debug = false;
        /**
         * Counts disk reads that found or missed an image and writes that succeeded or failed;
         * they are read only by statics() and the getters.
         */
        private int hitCount, faileCount, saveCount, saveFaileCount;
        //是否使用过内部存储
        private boolean hasUseInternalStorage = false;

        /**
         * Age limit in milliseconds, measured from a file's last-modified time.
         */
        private long expiryTime = DEFAULT_EXPIRY_TIME; //设置文件的 最长缓存时间 ；
        private String cacheDirName = DEFAULT_CACHE_DIR;

        /**
         * @param expiryTime   文件的最长缓存时间
         * @param cacheDirName 缓存目录名
         */
        public DiskImageCache(long expiryTime, String cacheDirName) {
            super();
            this.expiryTime = expiryTime;
            this.cacheDirName = cacheDirName;
        }

        /**
         * 允许调试模式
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

        /**
         * Called at the start of each getBitmap and putBitmap, so with debug on every access logs
         * the counters.
         */
        public void debug() {
            if (debug)
                statics();
        }

        @Override
        public Bitmap getBitmap(String url) {
            debug();
            // A miss covers a missing file, an expired file (deleted during the read) and a file
            // that fails to decode.
            Bitmap bitmap = readFromFile(generateFileName(url));
            if (bitmap == null)
                ++faileCount;
            else
                ++hitCount;
            return bitmap;
        }

        @Override
        public void putBitmap(String url, Bitmap bitmap) {
            debug();
            // Recycled bitmaps can't be compressed, so they are skipped. The bitmap may still be
            // shown, so it is not recycled here.
            if (!bitmap.isRecycled()) {
                writeToFile(generateFileName(url), bitmap);
            }
        }

        /**
         * 初始化
         */
        private void init() {
            // External storage counts as usable only when its state is exactly MEDIA_MOUNTED; any
            // other state falls back to the app's internal cache directory.
            isExternalUseful = true;
            if (!Environment.getExternalStorageState().equals(
                    Environment.MEDIA_MOUNTED)
                    || Environment.getExternalStorageState().equals(
                    Environment.MEDIA_MOUNTED_READ_ONLY)) {
                isExternalUseful = false;
            }
            initCacheDir();
        }

        //初始化磁盘文件夹

        private void initCacheDir() {
            // A directory set through the Builder is kept as is: cacheDirName is not used and
            // mkdirs is not called for it.
            if (cacheDir != null)
                return;
            if (isExternalUseful) {
                cacheDir = new File(Environment.getExternalStorageDirectory(),
                        cacheDirName);
            } else {
                internalCacheDir = new File(BaseApplication.getApplication().getCacheDir()
                        , cacheDirName);
                // Recorded so that recyleDiskCache also clears the internal directory.
                hasUseInternalStorage = true;
                cacheDir = internalCacheDir;
            }
            if (!cacheDir.exists()) {
                cacheDir.mkdirs();
            }
        }

        /**
         * @param des    缓存文件名
         * @param bitmap 要写入的图片
         * @return 是否压缩成功
         */

        private final boolean writeToFile(String des, Bitmap bitmap) {
            File file = generateFile(des);
            DataOutputStream outputStream = null;
            boolean result = false;
            try {
                // FileOutputStream truncates any existing file of this name, so a rewrite also
                // resets the file's age.
                outputStream = new DataOutputStream(new FileOutputStream(file));
                // False means the bitmap could not be encoded; the counters below record which way
                // it went.
                result = bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);

                if (debug)
                    System.err
                            .println("bm.compress(CompressFormat.PNG, 100, outputStream);"
                                    + result);
                if (result)
                    ++saveCount;
                else
                    ++saveFaileCount;
            } catch (FileNotFoundException e) {
                Log.e("DiskImageCache:", e.toString());
                if (outputStream != null)
                    try {
                        outputStream.close();
                    } catch (IOException e1) {
                        Log.e("writeToFile", e1.toString());
                    }
                ++saveFaileCount;
                // When the file cannot be opened for writing, the failure is counted and any
                // partial file is removed; the finally block still runs after this return.
                file.delete();
                return false;
            } finally {
                if (outputStream != null)
                    try {
                        outputStream.close();
                    } catch (IOException e) {
                        Log.e("writeToFile", e.toString());
                    }
            }

            return result;
        }

        /**
         * @param des 缓存文件名
         * @return 读取到的图片，失败时返回 null
         */

        private final Bitmap readFromFile(String des) {
            File file = generateFile(des);
            if (!file.exists()) {
                return null;
            }
            // Expired files are deleted on read: with the 30-day default, a file last modified 31
            // days ago is removed and reported as a miss.
            if (System.currentTimeMillis() - file.lastModified() > expiryTime) {
                file.delete();
                return null;
            }
            DataInputStream inputStream = null;
            Bitmap result = null;
            try {
                inputStream = new DataInputStream(new FileInputStream(file));
                // decodeStream returns null for data it cannot decode, which getBitmap counts as a
                // miss.
                result = BitmapFactory.decodeStream(inputStream);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } finally {
                if (inputStream != null)
                    try {
                        inputStream.close();
                    } catch (IOException ex) {
                        Log.e("readFromFile", ex.toString());
                    }
            }
            return result;
        }

        /**
         * 计算最佳的图片大小
         *
         * @param desWidth
         * @param desHeight
         * @param inputStream
         * @return
         */
        private BitmapFactory.Options findBestOptions(int desWidth,
                                                      int desHeight, DataInputStream inputStream) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            //inJustDecodeBounds 第一次解析将inJustDecodeBounds设置为true，来获取图片大小
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(inputStream);
            int width = options.outWidth;
            int height = options.outHeight;
            int inSampleSize = findBestSampleSize(desWidth, desHeight, height, width);
            options.inJustDecodeBounds = false;
            options.inSampleSize = inSampleSize;
            return options;
        }

        private int findBestSampleSize(int desWidth, int desHeight, int height, int width) {
            if (debug)
                Log.e("findBestSampleSize:", height + ":" + desWidth + ":" + height + ":" + width);
            return 1;
        }

        /**
         * 產生緩存文件對象
         *
         * @param des
         * @return
         */
        private File generateFile(String des) {
            // Resolves inside cacheDir, which init() sets; the name has no extension.
            File file = new File(cacheDir, des);
            if (debug)
                System.err.println("file:" + file.getAbsolutePath());
            return file;
        }

        /**
         * 回收磁盘缓存，使用当前目录 ,定期去检查文件的有效时间，回收过期文件；回收内部存储数据
         */
        public void recyleDiskCache() {
            //使用外部存储
            if (cacheDir != null) {
                // Expired files are deleted during this call.
                checkExpiryFile();
                // When the internal directory was used it is also cacheDir, so these are the same
                // files checkExpiryFile just scanned; deleteOnExit only marks them for deletion
                // when the VM exits normally.
                if (hasUseInternalStorage) {
                    //使用过内部存储，那么要清理一下
                    File[] files = internalCacheDir.listFiles();
                    if (files != null)
                    for (File file : files) {
                        file.deleteOnExit();
                    }
                }
            }
        }

        public void checkExpiryFile() {
            File[] files = cacheDir.listFiles();
            // listFiles returns null when the directory is missing or cannot be read, and then
            // nothing is deleted.
            if (files == null)
                return;
            for (File file : files) {
                long lastModified = file.lastModified();
                // Uses the same age rule as readFromFile, so this sweep removes files that were
                // never read again.
                if (System.currentTimeMillis() - lastModified > expiryTime)
                    file.delete();
            }

        }

        /**
         * 生產緩存文件的名字 方便對緩存對象進行重命名
         *
         * @param url
         * @return
         */
        public static String generateFileName(String url) {
            StringBuffer stringBuffer = new StringBuffer();
            // The decimal String.hashCode of the URL, which may be negative; for example "a" gives
            // "97".
            stringBuffer.append(url.hashCode());
            return stringBuffer.toString();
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
         * The config methods ignore a null directory, a null or empty directory name and a
         * non-positive expiry time, keeping the defaults; build() must come last because init()
         * reads these settings.
         */
        public static class Builder {
            private DiskImageCache mDiskImageCache;

            public Builder() {
                mDiskImageCache = new DiskImageCache();
            }

            public Builder configCacheDir(File cacheDir) {
                if (cacheDir != null)
                    mDiskImageCache.setCacheDir(cacheDir);
                return this;
            }

            public Builder configCacheDirName(String cacheDirName) {
                if (!TextUtils.isEmpty(cacheDirName)) //不为null 且不为""
                    mDiskImageCache.setCacheDirName(cacheDirName);
                return this;
            }


            public Builder configExpiryTime(long expiryTime) {
                if (expiryTime > 0)
                    mDiskImageCache.setExpiryTime(expiryTime);
                return this;
            }

            public DiskImageCache build() {
                mDiskImageCache.init();
                return mDiskImageCache;
            }

        }


    }


    /**
     * Memory level of the image cache; its limit is in bytes through sizeOf, and entries leaving
     * it are written to the optional disk cache.
     */
    public static class LruBitmapCache extends LruCache<String, Bitmap> implements ImageLoader.ImageCache {
        //---------------------LruCache 单位是byte
        //-------------不宜过大，一般为1/8app 内存

        private final static int DEFAULT_MAX_SIZE = 1024 * 1024 * 5;

        /**
         * 磁盘缓存
         */
        private DiskImageCache mDiskImageCache;
        private boolean debug = false;
        private int maxSize;

        /**
         * @param maxSize         内存缓存大小
         * @param mDiskImageCache 磁盘缓存，可为 null
         */
        public LruBitmapCache(int maxSize, DiskImageCache mDiskImageCache) {
            super(maxSize);
            this.maxSize = maxSize;
            this.mDiskImageCache = mDiskImageCache;
        }

        public LruBitmapCache() {
            this(DEFAULT_MAX_SIZE, null);
        }

        /**
         * Returns the byte limit given at construction.
         */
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
         * @param memoryCache  内存缓存大小
         * @param mDiskCache   是否使用磁盘缓存
         * @param cacheDir     外部存储位置
         * @param cacheDirName 缓存目录名
         * @param expiryTime   文件的最长缓存时间
         * @param debugEnabled 是否开启调试
         */
        public static LruBitmapCache configCache(int memoryCache, boolean mDiskCache, File cacheDir, String cacheDirName, long expiryTime, boolean debugEnabled) {
            // Zero passes this check, but LruCache's own constructor rejects a maxSize of 0 or
            // less with IllegalArgumentException.
            if (memoryCache < 0) {
                throw new IllegalArgumentException("LruBitmapCache:configCache:memoryCache必须大于0");
            }
            // The disk level is built first so the memory level can hand removed bitmaps to it.
            if (mDiskCache) {
                DiskImageCache.Builder builder = new DiskImageCache.Builder();
                builder.configCacheDir(cacheDir);
                builder.configCacheDirName(cacheDirName);
                builder.configExpiryTime(expiryTime);
                DiskImageCache mDiskImageCache = builder.build();
                mDiskImageCache.setDebug(debugEnabled);
                LruBitmapCache lruBitmapCache = new LruBitmapCache(memoryCache, mDiskImageCache);
                lruBitmapCache.setDebug(debugEnabled);
                return lruBitmapCache;
            } else {
                LruBitmapCache lruBitmapCache = new LruBitmapCache(memoryCache, null);
                lruBitmapCache.setDebug(debugEnabled);
                return lruBitmapCache;
            }

        }

        public void enbleDenug() {
            this.debug = true;
        }

        public void debug() {
            if (debug)
                statics();
        }

        @Override
        public Bitmap getBitmap(String url) {
            debug();
            // A disk hit is returned without being put back into memory, so later lookups for it
            // keep reading the file until it expires.
            Bitmap bm = get(url);
            if (bm == null && mDiskImageCache != null) {
                bm = mDiskImageCache.getBitmap(url);
            }
            return bm;

        }


        @Override
        public void putBitmap(String key, Bitmap bitmap) {
            debug();
            // Putting a key that already exists replaces its bitmap and triggers entryRemoved with
            // the old one, which then goes to disk.
            put(key, bitmap);
        }

        /**
         * LRUCache回收的时候存储到本地缓存
         *
         * @param evicted
         * @param key
         * @param oldValue
         * @param newValue
         */
        @Override
        protected void entryRemoved(boolean evicted, String key, Bitmap oldValue, Bitmap newValue) {
            // Logged on every removal, whatever the debug flag says.
            Log.e("entryRemoved:", "oldvalue:-" + oldValue);
            Log.e("entryRemoved:", "newValue:-" + newValue);
            Log.e("entryRemoved:", "key:-" + key);
            Log.e("entryRemoved:", "evicted:-" + evicted);
            // LruCache calls this for evictions, explicit removals and replacement by a put with
            // the same key (evicted false), so all three reach the disk cache.
            if (!oldValue.isRecycled()) {
                // Without a disk cache, removed bitmaps are simply dropped.
                if (mDiskImageCache != null)
                    mDiskImageCache.putBitmap(key, oldValue);
            }
        }

        /**
         * A 100 × 100 ARGB_8888 bitmap has 400 row bytes and so costs 40000 bytes; the
         * 5242880-byte default holds about 131 of them.
         */
        @Override
        protected int sizeOf(String key, Bitmap bm) {
            // The cache size will be measured in bytes rather than number of
            // items.
            return bm == null ? 0 : bm.getHeight() * bm.getRowBytes();
        }

        public void statics() {
            Log.e("LruBitmapCache:-", "hitCount:-" + hitCount());
            Log.e("LruBitmapCache:-", "missCount:--" + missCount());
            Log.e("LruBitmapCache:-", "evictionCount():--" + evictionCount());

        }

        public void recyleCache() {
            // Only the disk level is trimmed; memory entries stay untouched.
            if (mDiskImageCache != null) {
                mDiskImageCache.recyleDiskCache();
            }

        }
    }
}

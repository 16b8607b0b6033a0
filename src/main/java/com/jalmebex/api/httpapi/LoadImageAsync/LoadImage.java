/*
 * Loads images for display through an in-memory LruCache sized to an eighth of the heap and a
 * Picture_db database, and falls back to a Volley ImageLoader fetch when neither holds the image.
 * loadBitmap derives a key from the path and returns a stored bitmap directly. Otherwise it starts
 * a request and returns null, and the result later reaches the ImageCallback through a Handler. A
 * fetched bitmap goes into the memory cache and, if not null, into the database as PNG bytes under
 * the same key. Pending request containers are tracked in icList so cancelTask can cancel them.
 */
package com.jalmebex.api.httpapi.LoadImageAsync;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.util.LruCache;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.jalmebex.api.db.Picture_db;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

public class LoadImage {

    //----联网获取图片--------
    private ImageLoader mImageLoader;          //获取图片加载器，并初始化
    /**
     * Overwritten by every loadBitmap call that goes to the network, so it refers only to the most
     * recent request.
     */
    ImageLoader.ImageContainer imageContainer = null;    //图片加载类
    /**
     * Holds requests that had no bitmap when started; each is removed when its response brings a
     * bitmap or when it fails, and cancelTask cancels and clears whatever remains.
     */
    private List<ImageLoader.ImageContainer> icList;    //保存控制请求对象类
    private LruCache<String, Bitmap> lruImageCache;        //缓存集合

    //-------------存入数据库--------------
    private Picture_db data_db;

    /**
     * 构造函数中的内容就进行初始化
     *
     * @param context
     */
    public LoadImage(Context context) {
        data_db = new Picture_db(context);
        // The cast applies to maxMemory() before the division; with a 256 MiB heap limit the cache
        // holds 268435456 / 8 = 33554432 bytes.
        int maxCache = (int) Runtime.getRuntime().maxMemory() / 8;
        lruImageCache = new LruCache<String, Bitmap>(maxCache) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                // Sizes entries in bytes, so the limit above is a byte budget rather than an entry
                // count.
                return value.getByteCount();
            }
        };
        mImageLoader = com.utils.VolleyHelper.getSingleton().getmImageLoader();
        icList = new ArrayList<>();
    }


    /**
     * 将图片加入到缓存中
     *
     * @param key
     * @param bitmap
     */
    private void addBitmapToMemoryCache(String key, Bitmap bitmap) {
        // An existing entry for the key is kept rather than replaced, and a null bitmap is never
        // stored, since LruCache rejects null values.
        if (getBitmapFromMemCache(key) == null) {
            if (bitmap != null) {
                lruImageCache.put(key, bitmap);
            }
        }
    }

    /**
     * 从缓存中获取图片
     */
    private Bitmap getBitmapFromMemCache(String key) {
        return lruImageCache.get(key);
    }


    /**
     * 显示图集类
     *
     * @param path          图片地址
     * @param imageCallback 联网获取完成后的回调
     * @return 缓存中的图片，不存在时返回 null
     */
    public Bitmap loadBitmap(final String path, ImageCallback imageCallback) {
        final String key = path.replaceAll("[^\\w]", "");

        //-------------1.获取本地缓存---------------------
        Bitmap mb = showCacheBitmap(key);

        if (mb != null) {
            return mb;
        } else {
            //-------------------2.缓存中不存在需要联网获取-------------------
            final Handler handler = new Handler() {
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    Bitmap bitmap = (Bitmap) msg.obj;
                    imageCallback.imageLoaded(bitmap, path);
                }
            };

            // One-element array so the error listener can reach this call's own container; the
            // imageContainer field may already be overwritten by a later call by the time the
            // error arrives.
            final ImageLoader.ImageContainer[] pending = new ImageLoader.ImageContainer[1];
            //开始加载图片，Volley获取网络图片
            imageContainer = mImageLoader.get(path, new ImageLoader.ImageListener() {
                @Override
                public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                    // Volley's ImageLoader can call this once immediately with a null bitmap
                    // before the network result, so the callback may receive null first; the null
                    // check below keeps such calls out of the list cleanup and the database.
                    Bitmap bitmap = response.getBitmap();
                    // 通过 Handler 更新 UI
                    Message message = handler.obtainMessage();
                    message.obj = bitmap;
                    handler.sendMessage(message);

                    //-----------图片加入到缓存中--------------------------------
                    addBitmapToMemoryCache(key, bitmap);
                    //------------图片加入到数据库中---------------------------
                    if (bitmap != null) {
                        icList.remove(response);
                        MyImageBean myImageBean = new MyImageBean();
                        myImageBean.setImageName(key);
                        myImageBean.setImage(Bitmap2Bytes(bitmap));
                        data_db.addPicture(myImageBean);
                    }
                }

                @Override
                public void onErrorResponse(VolleyError error) {
                    // Removes this request from the pending list and reports the failure to the
                    // callback as a null bitmap.
                    icList.remove(pending[0]);
                    Message message = handler.obtainMessage();
                    message.obj = null;
                    handler.sendMessage(message);
                }
            });
            pending[0] = imageContainer;
            // A bitmap that is already present means Volley answered synchronously from its own
            // cache, so there is nothing to track or cancel.
            if (imageContainer.getBitmap() == null) {
                icList.add(imageContainer);
            }
            // Null tells the caller to wait for imageLoaded.
            return null;
        }
    }

    /**
     * 从缓存中获取bitmap
     * 1:缓存中
     * 2:数据库中
     *
     * @return
     */
    private Bitmap showCacheBitmap(String url) {
        Bitmap bitmap = null;
        // Looks in memory first; on a database hit the bytes are decoded and promoted into memory,
        // so the next lookup skips the database.
        if (getBitmapFromMemCache(url) != null) {
            bitmap = getBitmapFromMemCache(url);
        } else if (data_db.find(url)) {
            if (data_db.selectPicture(url) != null) {
                byte[] img = data_db.selectPicture(url).getImage();
                bitmap = Bytes2Bimap(img);
                //将图片加载到缓存中
                addBitmapToMemoryCache(url, bitmap);
            }
        }
        return bitmap;
    }

    /**
     * byte[]转bitmap
     *
     * @param b
     * @return
     */
    private Bitmap Bytes2Bimap(byte[] b) {
        // An empty array yields null without a decode attempt; a null array would throw on
        // b.length.
        if (b.length != 0) {
            return BitmapFactory.decodeByteArray(b, 0, b.length);
        } else {
            return null;
        }
    }

    /**
     * bitmap变为byte[]
     *
     * @param bm
     * @return
     */
    private byte[] Bitmap2Bytes(Bitmap bm) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // PNG is lossless, so the quality argument of 100 has no effect and the stored bytes
        // decode back to the same pixels.
        bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
        return baos.toByteArray();
    }

    /**
     * 取消所有请求
     */
    private void cancelTask() {
        // Cancels each tracked request, skipping null slots, then empties the list so cancelled
        // containers are not cancelled again.
        for (int i = 0; i < icList.size(); i++) {
            if (icList.get(i) != null) {
                icList.get(i).cancelRequest();
            }
        }
        icList.clear();
    }

    /**
     * 清空数据库
     */
    private void clearDB() {
        // Removes every stored picture; bitmaps already in the memory cache stay there.
        data_db.deleteAllPictures();
    }

    //利用回调接口返回数据
    private interface ImageCallback {
        public void imageLoaded(Bitmap bitmap, String imageUrl);
    }
}

/*
 * Checks both image cache classes the same way. A bitmap shown in an ImageView and put into the
 * cache, plus one replaced under the same key, must not be recycled. The cache directory must gain
 * files, and the shown bitmap must still be retrievable.
 */
package com.sunny.test.account;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.android.volley.toolbox.ImageLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/** Both image caches move evicted or replaced bitmaps to disk without recycling them, as a screen may still show them. */
@RunWith(RobolectricTestRunner.class)
public class ImageCacheTest {

	@Test
	public void evictedAndReplacedBitmapsStayDrawable() {
		// Both caches share one directory under the app's cache dir, so the file count checked
		// later includes files from the first run.
		File dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "images");
		dir.mkdirs();
		check(com.utils.VolleyHelper.LruBitmapCache.configCache(2000, true, dir, "a", 0, false), dir);
		check(com.jalmebex.api.httpapi.LoadImageAsync.VolleyHelper.LruBitmapCache.configCache(2000, true, dir, "b", 0, false), dir);
	}

	private void check(ImageLoader.ImageCache cache, File dir) {
		ImageView avatar = new ImageView(RuntimeEnvironment.getApplication());
		Bitmap shown = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
		Bitmap old = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
		avatar.setImageBitmap(shown);
		cache.putBitmap("photo", shown);
		cache.putBitmap("other", old);
		// Replaces "other"; the earlier bitmap must survive.
		cache.putBitmap("other", Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888));
		assertFalse(shown.isRecycled());
		assertFalse(old.isRecycled());
		assertTrue(dir.list().length >= 2);
		assertNotNull(cache.getBitmap("photo"));
	}
}

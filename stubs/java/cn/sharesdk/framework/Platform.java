// Stand-in for the outside share SDK (ShareSDK): a share target that accepts the content
// without sending it anywhere and reports the outcome to its listener from a worker thread.
package cn.sharesdk.framework;

import android.graphics.Bitmap;

import java.io.File;
import java.util.HashMap;

public class Platform {
	private static final int ACTION_SHARE = 9;
	private final String name;
	private PlatformActionListener listener;

	public Platform(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setPlatformActionListener(PlatformActionListener listener) {
		this.listener = listener;
	}

	/** Shares text and an image (file or bitmap); an error when neither is given. */
	public void share(final ShareParams sp) {
		new Thread() {
			public void run() {
				if (listener == null)
					return;
				boolean image = sp.imageData != null || (sp.imagePath != null && new File(sp.imagePath).isFile());
				if (!image && (sp.text == null || sp.text.length() == 0)) {
					listener.onError(Platform.this, ACTION_SHARE, new Throwable("nothing to share"));
				} else {
					HashMap<String, Object> res = new HashMap<String, Object>();
					res.put("platform", name);
					listener.onComplete(Platform.this, ACTION_SHARE, res);
				}
			}
		}.start();
	}

	public static class ShareParams {
		String text, imagePath;
		Bitmap imageData;

		public void setText(String text) {
			this.text = text;
		}

		public void setImagePath(String path) {
			imagePath = path;
		}

		public void setImageData(Bitmap bitmap) {
			imageData = bitmap;
		}
	}
}

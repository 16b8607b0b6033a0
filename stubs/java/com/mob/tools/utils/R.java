// Stand-in for the outside share SDK's tools (MobTools): the members this app calls.
package com.mob.tools.utils;

import android.content.Context;

import java.io.File;

public class R {
	/** The SDK's cache directory (a sub-folder when category is given), ending with a separator. */
	public static String getCachePath(Context context, String category) {
		File dir = new File(context.getCacheDir(), category == null ? "mob" : "mob" + File.separator + category);
		dir.mkdirs();
		return dir.getAbsolutePath() + File.separator;
	}
}

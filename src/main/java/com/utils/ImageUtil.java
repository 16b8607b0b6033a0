/*
 * Saves bitmaps to storage and decodes image files or resources at reduced size to limit memory.
 * setPhoto writes a bitmap as PNG under Utility.photo_SDcare. Each decoder first reads only the
 * image bounds, derives a sample factor from them, and then decodes for real. getPhoto and
 * setBitmapOption use integer size ratios. The decodeSampledBitmap pair share
 * calculateInSampleSize, which yields a power of two, and createScaleBitmap, which resizes to the
 * requested size only when that factor is odd, that is 1.
 */
package com.utils;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

public class ImageUtil {
	/**
	 * Creates the folder if needed and writes the bitmap at PNG quality 100 to photo_SDcare +
	 * pathString. It returns the same bitmap it was given.
	 */
	public static Bitmap setPhoto(String pathString, Bitmap bitmap) {
		File dir = new File(Utility.photo_SDcare);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		
		File file = new File(Utility.photo_SDcare + pathString);
		
		// Errors creating the file are ignored here; opening the stream reports its own failure.
		try {
			file.createNewFile();
		} catch (Exception ex) {
			
		}
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		if (out != null) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		
		try {
			out.flush();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		try {
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bitmap;
	}
	
	/**
	 * Returns a bitmap stretched to exactly dstWidth x dstHeight, so the aspect ratio is not kept.
	 */
	public static Bitmap getPhoto(String pathName, int dstWidth, int dstHeight) {
		float maxWidth = 0;
		float maxHeight = 0;
		
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
		
		BitmapFactory.decodeFile(pathName, opts);
		
		int srcWidth = opts.outWidth;
		int srcHeight = opts.outHeight;
		
		// Example: a 1200x800 file with target 300x200 gives ratios 4.0 and 4.0, so inSampleSize
		// is 4 and the decode is 300x200. A file that already fits gets 0, which the decoder
		// treats as 1.
		if ((srcWidth > dstWidth) || (srcHeight > dstHeight)) {
			maxWidth = (float) srcWidth / dstWidth;
			maxHeight = (float) srcHeight / dstHeight;
		} else {
			maxWidth = 0;
			maxHeight = 0;
		}
		
		opts.inJustDecodeBounds = false;
		// The cast truncates, so 1000/300 = 3.33 becomes 3. The larger ratio wins, so neither side
		// of the decode drops far below the target.
		opts.inSampleSize = (int) Math.max(maxWidth, maxHeight);
		
		Bitmap bitmap = BitmapFactory.decodeFile(pathName, opts);
		Bitmap thum = Bitmap.createScaledBitmap(bitmap, dstWidth, dstHeight, true);
		return thum;
	}
	
	/**
	 * Returns null if the file cannot be opened or decoding throws. The size limits only pick the
	 * sample factor, so the result is not resized to them.
	 */
	public static Bitmap readBitmapAutoSize(String filePath, int outWidth, int outHeight) {
		// outWidth和outHeight是目标图片的最大宽度和高度，用于限制内存消耗
		Bitmap bmp = null;
		FileInputStream fs = null;
		BufferedInputStream bs = null;
		try {
			fs = new FileInputStream(filePath);
			bs = new BufferedInputStream(fs);
			BitmapFactory.Options options;
			options = setBitmapOption(filePath, outWidth, outHeight);
			bmp = BitmapFactory.decodeStream(bs, null, options);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			try {
				bs.close();
				fs.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return bmp;
	}
	
	/**
	 * Builds decode options by averaging the integer width and height ratios. Example: 1600x1200
	 * for 400x300 gives (1200/300 + 1600/400) / 2 = 4. A picture smaller than the target gives 0,
	 * which decodes at full size.
	 */
	private static BitmapFactory.Options setBitmapOption(String file, int width, int height) {
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inJustDecodeBounds = true;
		// Only the bounds are read on this pass; no pixel memory is allocated.
		BitmapFactory.decodeFile(file, opt);
		// 获取到这个图片的原始宽度和高度
		int picWidth = opt.outWidth;
		int picHeight = opt.outHeight;
		// inDensity/inTargetDensity 一般情况不用设定
		opt.inDither = false; // 不进行图片抖动处理
		// RGB_565 uses 2 bytes per pixel instead of 4, halving memory but dropping alpha.
		opt.inPreferredConfig = Bitmap.Config.RGB_565; // 设置色彩模式
		opt.inSampleSize = 1;// 缩放比例
		// 原来的尺寸和指定的尺寸
		if (picWidth != 0 && picHeight != 0 && width != 0 && height != 0) {
			// 按宽高缩放比例的平均值压缩
			opt.inSampleSize = (picHeight / height + picWidth / width) / 2;
		}
		opt.inJustDecodeBounds = false;// 这里一定要将其设置回false，因为之前我们将其设置成了true
		return opt;
	}
	
	/**
	 * Same bounds-then-decode sequence as decodeSampledBitmapFromFile, but it reads a resource id.
	 */
	public static Bitmap decodeSampledBitmapFromResource(Resources res, int resId, int reqWidth, int reqHeight) {
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(res, resId, options);// 解析图片大小
		
		options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
		
		options.inJustDecodeBounds = false;
		final Bitmap bmp = BitmapFactory.decodeResource(res, resId, options);
		return createScaleBitmap(bmp, reqWidth, reqHeight, options.inSampleSize);
	}
	
	public static Bitmap decodeSampledBitmapFromFile(String pathName, int reqWidth, int reqHeight) {
		
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(pathName, options);// 解析图片大小
		
		options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
		
		options.inJustDecodeBounds = false;
		final Bitmap bmp = BitmapFactory.decodeFile(pathName, options);
		return createScaleBitmap(bmp, reqWidth, reqHeight, options.inSampleSize);
	}
	
	/**
	 * Doubles the factor while both half-dimensions still exceed the request after division.
	 * Example: 2000x1500 for 400x300 halves to 1000x750. The factor goes 1 → 2 (1000>400, 750>300)
	 * → 4 (500>400, 375>300) and stops at 4, since 250 is not above 400. The decode is 500x375,
	 * never smaller than requested on either side.
	 */
	private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		final int width = options.outWidth;
		final int height = options.outHeight;
		int inSampleSize = 1;
		
		if (width > reqWidth || height > reqHeight) {
			final int halfwidth = width / 2;
			final int halfHeight = height / 2;
			
			while ((halfwidth / inSampleSize) > reqWidth && (halfHeight / inSampleSize) > reqHeight) {
				inSampleSize *= 2;
			}
		}
		
		return inSampleSize;
	}
	
	/**
	 * With an even factor the decoded bitmap is returned as is, possibly larger than requested.
	 * With factor 1 it is scaled to exactly reqWidth x reqHeight. Example: 700x500 for 400x300
	 * keeps factor 1 and becomes 400x300.
	 */
	private static Bitmap createScaleBitmap(Bitmap bmp, int reqWidth, int reqHeight, int inSampleSize) {
		if (inSampleSize % 2 == 0) { return bmp; }
		
		Bitmap scaleBmp = Bitmap.createScaledBitmap(bmp, reqWidth, reqHeight, true);
		// The source is recycled only when scaling produced a new object, so the returned bitmap
		// is never a recycled one.
		if (bmp != scaleBmp) {
			bmp.recycle();
		}
		return scaleBmp;
	}
}

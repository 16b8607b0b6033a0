package com.utils;

import java.io.File;
import java.util.Locale;

public class FileUtils {

	/** Bytes held by a file, or by everything under a directory. */
	public static long getFileLen(File file) {
		if (file == null || !file.exists())
			return 0;
		if (file.isFile())
			return file.length();
		long len = 0;
		File[] files = file.listFiles();
		if (files != null)
			for (File f : files)
				len += getFileLen(f);
		return len;
	}

	/** A byte count for display: "0B", "12.00KB", "1.50MB", "2.00GB". */
	public static String size(long len) {
		if (len < 1024)
			return len + "B";
		if (len < 1024 * 1024)
			return String.format(Locale.getDefault(), "%.2fKB", len / 1024.0);
		if (len < 1024 * 1024 * 1024)
			return String.format(Locale.getDefault(), "%.2fMB", len / 1048576.0);
		return String.format(Locale.getDefault(), "%.2fGB", len / 1073741824.0);
	}

	/** Deletes everything under the directory and keeps the directory itself. */
	public static void delFilesFromPath(File dir) {
		File[] files = dir == null ? null : dir.listFiles();
		if (files == null)
			return;
		for (File f : files) {
			if (f.isDirectory())
				delFilesFromPath(f);
			f.delete();
		}
	}
}

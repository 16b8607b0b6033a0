package com.share;

import android.graphics.Bitmap;

/**
 * What a share carries: a text and an image, as a bitmap and as a file path.
 */
public class ShareModel {
	private Bitmap imageBitmap;
	private String imagePath;
	private String text;

	public Bitmap getImageBitmap() {
		return imageBitmap;
	}

	public void setImageBitmap(Bitmap imageBitmap) {
		this.imageBitmap = imageBitmap;
	}

	public String getImagePath() {
		return imagePath;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}
}

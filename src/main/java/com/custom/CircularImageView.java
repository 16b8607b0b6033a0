/*
 * Draws an ImageView's drawable centre-cropped into a circle, with up to two stroke rings. The
 * static drawRound does the work and is shared with CiccularNetworkImageView. Both border colours
 * default to 0, so by default no ring is drawn.
 */
package com.custom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView drawn as a circle, with an optional outer and inner border ring.
 */
public class CircularImageView extends ImageView {
	private int borderWidth;
	private int borderOutsideColor = 0;
	private int borderInsideColor = 0;

	public CircularImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		borderWidth = (int) (2 * getResources().getDisplayMetrics().density);
	}

	public void setBorderWith(int width) {
		borderWidth = width;
		invalidate();
	}

	public void setBorderOutsideColor(int color) {
		borderOutsideColor = color;
		invalidate();
	}

	public void setBorderInsideColor(int color) {
		borderInsideColor = color;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		drawRound(this, canvas, borderWidth, borderOutsideColor, borderInsideColor);
	}

	/** Draws the view's image cropped to a circle; a colour of 0 leaves its ring out. */
	static void drawRound(ImageView v, Canvas canvas, int bw, int outside, int inside) {
		// Nothing is drawn before there is a drawable and a non-zero size.
		Drawable d = v.getDrawable();
		int w = v.getWidth(), h = v.getHeight();
		if (d == null || w == 0 || h == 0) {
			return;
		}
		Bitmap bm;
		if (d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap() != null) {
			bm = ((BitmapDrawable) d).getBitmap();
		} else {
			// Any drawable that is not a bitmap is rasterised again on every draw, at its
			// intrinsic size, or at the view size when it reports none.
			int iw = d.getIntrinsicWidth() > 0 ? d.getIntrinsicWidth() : w;
			int ih = d.getIntrinsicHeight() > 0 ? d.getIntrinsicHeight() : h;
			bm = Bitmap.createBitmap(iw, ih, Bitmap.Config.ARGB_8888);
			Canvas c = new Canvas(bm);
			d.setBounds(0, 0, iw, ih);
			d.draw(c);
		}
		float cx = w / 2f, cy = h / 2f, r = Math.min(w, h) / 2f;
		// Each drawn ring takes one border width off the image radius. For example, w=100, h=80,
		// bw=4 and both colours set give r=40 and ir=32.
		int rings = (outside != 0 ? 1 : 0) + (inside != 0 ? 1 : 0);
		float ir = r - rings * bw;
		// centre-crop the bitmap into the inner circle
		float scale = Math.max(2 * ir / bm.getWidth(), 2 * ir / bm.getHeight());
		Matrix m = new Matrix();
		m.setScale(scale, scale);
		// The scale uses the larger ratio so the bitmap covers the whole inner circle. For
		// example, a 200×100 bitmap with ir=32 gets scale max(0.32, 0.64) = 0.64, which is 128×64,
		// centred on the view.
		m.postTranslate(cx - bm.getWidth() * scale / 2, cy - bm.getHeight() * scale / 2);
		BitmapShader shader = new BitmapShader(bm, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		shader.setLocalMatrix(m);
		Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
		p.setShader(shader);
		canvas.drawCircle(cx, cy, ir, p);
		Paint ring = new Paint(Paint.ANTI_ALIAS_FLAG);
		ring.setStyle(Paint.Style.STROKE);
		ring.setStrokeWidth(bw);
		if (outside != 0) {
			ring.setColor(outside);
			// The stroke is centred on its radius. With r=40 and bw=4 it is drawn at 38 and covers
			// 36 to 40.
			canvas.drawCircle(cx, cy, r - bw / 2f, ring);
		}
		if (inside != 0) {
			ring.setColor(inside);
			// With ir=32 and bw=4 it is drawn at 34 and covers 32 to 36, between the image and the
			// outer ring.
			canvas.drawCircle(cx, cy, ir + bw / 2f, ring);
		}
	}
}

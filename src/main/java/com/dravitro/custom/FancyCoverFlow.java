/*
 * A Gallery that transforms each child from one value, amount(), that depends on the child's
 * offset from the centre. getChildStaticTransformation applies alpha, a camera Y rotation and a
 * scale; drawChild adds desaturation through a colour-matrix layer. Because both read amount(),
 * they stay in step while scrolling.
 */
package com.dravitro.custom;

import android.content.Context;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Transformation;
import android.widget.Gallery;

/**
 * Gallery carousel: items away from the centre are scaled, faded, desaturated and turned by up to
 * the given amounts, in proportion to their distance, reaching them at the action distance (at
 * most the item's distance to the view's edge).
 */
@SuppressWarnings("deprecation")
public class FancyCoverFlow extends Gallery {
	/**
	 * An unselected value of 1 means no change, and a maxRotation of 0 means no turn.
	 */
	private float unselectedAlpha = 1f;
	private float unselectedSaturation = 1f;
	private float unselectedScale = 1f;
	private float scaleDownGravity = 0.5f;
	private int maxRotation;
	/**
	 * Integer.MAX_VALUE leaves the range to the view width in amount().
	 */
	private int actionDistance = Integer.MAX_VALUE;
	private final Camera camera = new Camera();
	private final Paint paint = new Paint();

	public FancyCoverFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Without this, Gallery never calls getChildStaticTransformation.
		setStaticTransformationsEnabled(true);
	}

	@Override
	public void setUnselectedAlpha(float unselectedAlpha) {
		// Also passed to Gallery's own unselected alpha; the field is what the transformation
		// uses.
		super.setUnselectedAlpha(unselectedAlpha);
		this.unselectedAlpha = unselectedAlpha;
	}

	public void setUnselectedSaturation(float saturation) {
		unselectedSaturation = saturation;
	}

	public void setUnselectedScale(float scale) {
		unselectedScale = scale;
	}

	public void setMaxRotation(int maxRotation) {
		this.maxRotation = maxRotation;
	}

	/** 0 scales towards the top, 1 towards the bottom */
	public void setScaleDownGravity(float gravity) {
		scaleDownGravity = gravity;
	}

	public void setActionDistance(int distance) {
		actionDistance = distance;
	}

	/** -1 (left) to 1 (right): how far the child is from the centre */
	private float amount(View child) {
		float off = child.getLeft() + child.getWidth() / 2f - getWidth() / 2f;
		// Example: view width 1000, child width 200 at left 700. The child's centre is 800, so off
		// is 300 and range is min(MAX, 600) = 600, giving 0.5.
		float range = Math.min(actionDistance, (getWidth() + child.getWidth()) / 2f);
		return Math.max(-1f, Math.min(1f, off / range));
	}

	@Override
	protected boolean getChildStaticTransformation(View child, Transformation t) {
		float a = amount(child), w = child.getWidth(), h = child.getHeight();
		t.clear();
		t.setTransformationType(Transformation.TYPE_BOTH);
		// With amount 0.5 and unselectedAlpha 0.4, alpha is 1 - 0.5 * 0.6 = 0.7.
		t.setAlpha(1 - Math.abs(a) * (1 - unselectedAlpha));
		Matrix m = t.getMatrix();
		// save and restore keep the rotation from building up from child to child.
		camera.save();
		camera.rotateY(-a * maxRotation);
		camera.getMatrix(m);
		camera.restore();
		// These two translations make the rotation turn about the child's centre instead of its
		// corner.
		m.preTranslate(-w / 2, -h / 2);
		m.postTranslate(w / 2, h / 2);
		float s = 1 - Math.abs(a) * (1 - unselectedScale);
		// The pivot's y comes from scaleDownGravity, so 0.5 shrinks towards the middle.
		m.postScale(s, s, w / 2, h * scaleDownGravity);
		return true;
	}

	@Override
	protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
		float saturation = 1 - Math.abs(amount(child)) * (1 - unselectedSaturation);
		// A full-colour child skips the extra layer.
		if (saturation >= 1) {
			return super.drawChild(canvas, child, drawingTime);
		}
		ColorMatrix cm = new ColorMatrix();
		cm.setSaturation(saturation);
		paint.setColorFilter(new ColorMatrixColorFilter(cm));
		// The colour filter on the layer paint is applied when the layer is restored.
		int count = canvas.saveLayer(null, paint);
		boolean more = super.drawChild(canvas, child, drawingTime);
		canvas.restoreToCount(count);
		return more;
	}
}

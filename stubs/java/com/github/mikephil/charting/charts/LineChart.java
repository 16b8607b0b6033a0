// Stand-in for the outside chart library (MPAndroidChart 2.0 API): the members this app calls.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

import java.text.DecimalFormat;

/**
 * Draws line data on its canvas: grid, y labels of both axes, x labels, lines with optional
 * fill, circles and values, legend, description, or the "no data" texts. With a visible x range
 * smaller than the data, a drag scrolls it.
 */
public class LineChart extends View {
	private LineData data;
	private final YAxis left = new YAxis(), right = new YAxis();
	private final XAxis xAxis = new XAxis();
	private final Legend legend = new Legend();
	/**
	 * The description starts empty in this stub, so none is drawn until setDescription is called;
	 * MPAndroidChart 2.0 starts it as "Description" and draws that text unless it is cleared.
	 */
	private String noDataText = "No chart data available.", noDataDesc, description = "";
	private boolean drawGridBackground = true, touch = true, drag = true;
	private float visibleX, scrollX, lastX;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float dp;

	public LineChart(Context context, AttributeSet attrs) {
		super(context, attrs);
		dp = getResources().getDisplayMetrics().density;
	}

	public void setData(LineData data) {
		this.data = data;
		scrollX = 0;
		invalidate();
	}

	public YAxis getAxisLeft() {
		return left;
	}

	public YAxis getAxisRight() {
		return right;
	}

	public XAxis getXAxis() {
		return xAxis;
	}

	public Legend getLegend() {
		return legend;
	}

	public void setNoDataText(String text) {
		noDataText = text;
		invalidate();
	}

	public void setNoDataTextDescription(String text) {
		noDataDesc = text;
	}

	public void setDescription(String text) {
		description = text;
	}

	public void setDrawGridBackground(boolean draw) {
		drawGridBackground = draw;
	}

	/** Shows at most this many x steps at once; it applies to data already set. */
	public void setVisibleXRange(float range) {
		if (data != null)
			visibleX = range;
	}

	public void setTouchEnabled(boolean enabled) {
		touch = enabled;
	}

	public void setDragEnabled(boolean enabled) {
		drag = enabled;
	}

	/** Zoom gestures are not part of the stand-in; the calls are accepted. */
	public void setScaleEnabled(boolean enabled) {
	}

	public void setPinchZoom(boolean enabled) {
	}

	private int xCount() {
		int n = data.xVals.size();
		for (LineDataSet s : data.sets)
			for (Entry e : s.entries)
				n = Math.max(n, e.getXIndex() + 1);
		return n;
	}

	private float span() {
		float all = Math.max(1, xCount() - 1);
		return visibleX > 0 ? Math.min(visibleX, all) : all;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// In this stub, touch only scrolls on ACTION_MOVE drags, by the finger's distance divided
		// by the width of one x step. MPAndroidChart's touch listener also highlights the tapped
		// value, zooms on double tap and keeps scrolling after a fling.
		if (!touch || !drag || data == null)
			return false;
		if (ev.getAction() == MotionEvent.ACTION_MOVE) {
			float step = getWidth() / span();
			float max = Math.max(0, xCount() - 1 - span());
			scrollX = Math.max(0, Math.min(max, scrollX + (lastX - ev.getX()) / step));
			invalidate();
		}
		lastX = ev.getX();
		return true;
	}

	private String label(YAxis axis, float v, float range) {
		if (axis.formatter != null)
			return axis.formatter.getFormattedValue(v);
		return new DecimalFormat(range < 10 ? "#0.0" : "#0").format(v);
	}

	@Override
	protected void onDraw(Canvas c) {
		super.onDraw(c);
		int w = getWidth(), h = getHeight();
		paint.setTextSize(10 * dp);
		paint.setStrokeWidth(dp);
		boolean empty = data == null || data.sets.isEmpty();
		if (!empty) {
			empty = true;
			for (LineDataSet s : data.sets)
				if (!s.entries.isEmpty())
					empty = false;
		}
		if (empty) {
			paint.setColor(Color.rgb(247, 189, 51));
			paint.setTextAlign(Paint.Align.CENTER);
			c.drawText(noDataText, w / 2f, h / 2f, paint);
			if (noDataDesc != null && noDataDesc.length() > 0)
				c.drawText(noDataDesc, w / 2f, h / 2f + 14 * dp, paint);
			return;
		}
		float min = Float.MAX_VALUE, max = -Float.MAX_VALUE;
		for (LineDataSet s : data.sets)
			for (Entry e : s.entries) {
				min = Math.min(min, e.getVal());
				max = Math.max(max, e.getVal());
			}
		YAxis main = left.enabled ? left : right;
		if (main.startAtZero)
			min = Math.min(0, min);
		if (max <= min)
			max = min + 1;
		float range = max - min, text = paint.getTextSize(), pad = 4 * dp;
		float lw = 0, rw = 0;
		for (int i = 0; i <= 4; i++) {
			float v = min + range * i / 4;
			if (left.enabled && left.drawLabels)
				lw = Math.max(lw, paint.measureText(label(left, v, range)) + pad);
			if (right.enabled && right.drawLabels)
				rw = Math.max(rw, paint.measureText(label(right, v, range)) + pad);
		}
		boolean xLabels = xAxis.enabled && xAxis.drawLabels;
		boolean top = xAxis.position == XAxis.XAxisPosition.TOP;
		float l = lw + pad, r = w - rw - pad;
		float t = pad + (xLabels && top ? text + pad : 0);
		float b = h - pad - (xLabels && !top ? text + pad : 0) - (legend.enabled ? text + pad : 0);
		if (r <= l || b <= t)
			return;
		if (drawGridBackground) {
			paint.setColor(Color.rgb(240, 240, 240));
			paint.setStyle(Paint.Style.FILL);
			c.drawRect(l, t, r, b, paint);
		}
		float sy = (b - t) / range, sx = (r - l) / span();
		for (int i = 0; i <= 4; i++) {
			float v = min + range * i / 4, y = b - (v - min) * sy;
			YAxis[] axes = {left, right};
			for (YAxis a : axes) {
				if (!a.enabled)
					continue;
				if (a.drawGridLines) {
					paint.setColor(a.gridColor);
					c.drawLine(l, y, r, y, paint);
				}
				if (a.drawLabels) {
					paint.setColor(a.textColor);
					paint.setTextAlign(a == left ? Paint.Align.RIGHT : Paint.Align.LEFT);
					c.drawText(label(a, v, range), a == left ? l - pad : r + pad, y + text / 3, paint);
				}
			}
		}
		paint.setColor(Color.GRAY);
		if (left.enabled && left.drawAxisLine)
			c.drawLine(l, t, l, b, paint);
		if (right.enabled && right.drawAxisLine)
			c.drawLine(r, t, r, b, paint);
		if (xAxis.enabled && xAxis.drawAxisLine)
			c.drawLine(l, top ? t : b, r, top ? t : b, paint);
		if (xAxis.enabled && (xLabels || xAxis.drawGridLines)) {
			float widest = 0;
			for (String s : data.xVals)
				widest = Math.max(widest, paint.measureText(s));
			int step = Math.max(1, (int) Math.ceil((widest + pad) / sx));
			paint.setTextAlign(Paint.Align.LEFT);
			for (int i = 0; i < data.xVals.size(); i += step) {
				float x = l + (i - scrollX) * sx;
				if (x < l - 1 || x > r + 1)
					continue;
				if (xAxis.drawGridLines) {
					paint.setColor(xAxis.gridColor);
					c.drawLine(x, t, x, b, paint);
				}
				if (xLabels) {
					String s = data.xVals.get(i);
					float tw = paint.measureText(s), tx = x - tw / 2;
					if (xAxis.avoidFirstLastClipping)
						tx = Math.max(0, Math.min(w - tw, tx));
					paint.setColor(xAxis.textColor);
					c.drawText(s, tx, top ? t - pad : b + pad + text, paint);
				}
			}
		}
		c.save();
		c.clipRect(l, t - 6 * dp, r, b);
		for (LineDataSet s : data.sets) {
			if (s.entries.isEmpty())
				continue;
			Path line = new Path();
			for (int i = 0; i < s.entries.size(); i++) {
				Entry e = s.entries.get(i);
				float x = l + (e.getXIndex() - scrollX) * sx, y = b - (e.getVal() - min) * sy;
				if (i == 0)
					line.moveTo(x, y);
				else
					line.lineTo(x, y);
			}
			if (s.drawFilled) {
				Path fill = new Path(line);
				fill.lineTo(l + (s.entries.get(s.entries.size() - 1).getXIndex() - scrollX) * sx, b);
				fill.lineTo(l + (s.entries.get(0).getXIndex() - scrollX) * sx, b);
				fill.close();
				paint.setStyle(Paint.Style.FILL);
				paint.setColor(s.fillColor);
				paint.setAlpha(85);
				c.drawPath(fill, paint);
			}
			paint.setStyle(Paint.Style.STROKE);
			paint.setColor(s.color);
			paint.setStrokeWidth(s.lineWidth * dp);
			c.drawPath(line, paint);
			paint.setStyle(Paint.Style.FILL);
			paint.setStrokeWidth(dp);
			paint.setTextAlign(Paint.Align.CENTER);
			for (Entry e : s.entries) {
				float x = l + (e.getXIndex() - scrollX) * sx, y = b - (e.getVal() - min) * sy;
				if (s.drawCircles)
					c.drawCircle(x, y, 3 * dp, paint);
				if (s.drawValues)
					c.drawText(new DecimalFormat("#0.0").format(e.getVal()), x, y - 5 * dp, paint);
			}
		}
		c.restore();
		paint.setStyle(Paint.Style.FILL);
		float lx = l;
		if (legend.enabled)
			for (LineDataSet s : data.sets) {
				paint.setColor(s.color);
				c.drawRect(lx, h - pad - text, lx + text, h - pad, paint);
				lx += text + pad;
				if (s.label != null) {
					paint.setColor(Color.DKGRAY);
					paint.setTextAlign(Paint.Align.LEFT);
					c.drawText(s.label, lx, h - pad - 2 * dp, paint);
					lx += paint.measureText(s.label) + 2 * pad;
				}
			}
		if (description != null && description.length() > 0) {
			paint.setColor(Color.DKGRAY);
			paint.setTextAlign(Paint.Align.RIGHT);
			c.drawText(description, w - pad, h - pad, paint);
		}
	}
}

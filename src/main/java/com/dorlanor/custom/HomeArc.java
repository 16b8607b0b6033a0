/*
 * Draws a score as a ring: a gray full circle, a blue arc over it that grows with the score, and
 * the score with a percent sign inside. All sizes scale from the historyscore_tb dimension. init
 * or setScore must run before the first draw, because the paints and the rectangle are created
 * only there.
 */
package com.dorlanor.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;

import com.sunny.R;

/**
 * @describe：环形百分比评分控件
 */

public class HomeArc extends View {
	private Paint paint_black, paint_gray,paint_blue; // 画笔
	private float tb;
	private int score;
	private RectF rectf;
	private int blackColor=0xff111111;
	private int grayColor=0xff999999;
	private int blueColor=0xff4691e9;

	public HomeArc(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void init(int score) {
		this.score = score;
		tb = getResources().getDimension(R.dimen.historyscore_tb);
		paint_black = new Paint();
		paint_black.setAntiAlias(true); // 抗锯齿
		paint_black.setColor(blackColor);
		paint_black.setTextSize(tb * 0.9f);
		paint_gray = new Paint();
		paint_gray.setAntiAlias(true); // 抗锯齿
		paint_gray.setColor(grayColor);
		paint_gray.setStrokeWidth(tb*0.2f);
		paint_gray.setStyle(Paint.Style.STROKE);
		paint_blue = new Paint();
		paint_blue.setAntiAlias(true); // 抗锯齿
		paint_blue.setColor(blueColor);
		paint_blue.setStrokeWidth(tb*0.2f);
		paint_blue.setTextAlign(Paint.Align.CENTER);
		paint_blue.setStyle(Paint.Style.STROKE);
		rectf = new RectF();
		// A square 2.5 tb wide, offset 0.5 tb from the left and 0.2 tb from the top.
		rectf.set(0.5f*tb, 0.2f * tb, 3f * tb, 2.7f * tb);
		getViewTreeObserver().addOnPreDrawListener(
				new ViewTreeObserver.OnPreDrawListener() {
					@Override
					public boolean onPreDraw() {
						// Removing itself and returning false cancels only the first draw pass
						// after init.
						getViewTreeObserver().removeOnPreDrawListener(this);
						return false;
					}
				});
	}

	public void setScore(int score) {
		this.score=score;
		init(score);
		invalidate();
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawArc(rectf,-90, 360, false, paint_gray);
		// Starts at the top (-90 degrees) and sweeps 3.6 degrees per point: 25 gives 90 degrees
		// and 100 a full ring.
		canvas.drawArc(rectf, -90, score*3.6f, false, paint_blue);
		// The text x shifts with the digit count: one digit or fewer at 1.25 tb, two digits at
		// 0.84 tb, and 100 or more at 0.73 tb.
		if (score>9&&score<100) {
			canvas.drawText(score+"%", 0.84f * tb, 1.8f * tb, paint_black);
		}else if (score<=9) {
			canvas.drawText(score+"%", 1.25f * tb, 1.8f * tb, paint_black);
		}else {
			canvas.drawText(score+"%",0.73f * tb, 1.8f * tb, paint_black);
		}
		
	}

}

/*
 * Draws a horizontal rounded bar whose fill shows one segment's duration against a full scale of
 * 600. setProgress stores the value and the fastest value, then requests a redraw. onDraw colours
 * the fill by comparing the two.
 */
package com.telrovik;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class RecordSportPaceProgress extends View {
    private int bgColor = 0xffeeeeee;//背景进度
    private int paceColorBlue = 0xff5eafff;//运动时的基本进度(蓝色)
    private int paceColorRed = 0xfffe5265;//进度超出上限时显示这个
    private int paceColorGreen = 0xff83ce6b;//最快的时候显示这个
    private Paint paint;
    private float mProgress;//设置的当前的数据
    private float minProgress=Float.MAX_VALUE;//设置当前最小的数据
    public RecordSportPaceProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        paint.setAntiAlias(true); // 设置画笔为抗锯齿
        paint.setFlags(Paint.ANTI_ALIAS_FLAG); // 设置抗锯齿标志
        paint.setStrokeJoin(Paint.Join.ROUND); // 设置绘制的多个图形过渡的效果

    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = canvas.getWidth();
        int height = canvas.getHeight();

        float round = width / 45.0F;//设置圆角的弧度
        // 绘制背景矩形
        RectF rectBg = new RectF(0, 4, width * 11 / 12, width / 9);
        //背景设置为灰色
        paint.setColor(bgColor);
        canvas.drawRoundRect(rectBg, round, round, paint);// 第二个参数是x半径，第三个参数是y半径

        // The fastest segment (a value not above the minimum) is drawn green; other values at or
        // over the full scale are red and clipped to 1; the rest are blue.
        if (mProgress <= minProgress) {
            minProgress = mProgress;
            paint.setColor(paceColorGreen);
            //判断进度是否已经满了
            if (mProgress >= 1) {
                mProgress = 1;
            }
        } else if(mProgress >= 1){
          paint.setColor(paceColorRed);
          mProgress = 1;
        }else{
            paint.setColor(paceColorBlue);
        }
        // The fill spans the same 11/12 of the width as the background, scaled by mProgress.
        RectF rectP = new RectF(0, 4, width * 11 / 12 * mProgress, width / 9);// 设置进度矩形大小
        canvas.drawRoundRect(rectP, round, round, paint);
    }

    public void setProgress(int cur, int min) {
        // Both values are divided by 600, so 300 fills half the bar, and 700 gives 1.17, which
        // onDraw caps at 1.
        this.minProgress = (float) min/600;//设置最小的数据
        mProgress = (float) cur / 600;
        invalidate();
    }

}

/*
 * Turns lists of float series into MPAndroidChart line data and styles a LineChart to show it.
 * Callers first build the data with getLineData and then pass it to showChart together with a
 * colour. With more than one series, getLineData scales each series to its own peak magnitude.
 * showChart then hides the y-axis labels, because they would only show fractions. showChart picks
 * the axis layout and the y-label number format by comparing the colour with fixed RGB values.
 */
package com.telrovik;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.utils.ValueFormatter;
import com.utils.Arith;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class RecordMPAndroidChartData{

    private Context context;

    public RecordMPAndroidChartData(Context context) {
        this.context = context;
    }

    /**
     * Each inner list of values is one series, with the point index as its x value. colors is
     * matched to the series by position and needs at least values.size() entries. labels supplies
     * the x-axis label strings.
     */
    public LineData getLineData(List<List<Float>> values, List<String> labels, List<Integer> colors ) {
        List<Entry> entries;
        List<String> xLabelVals = new ArrayList<>();
        List<LineDataSet> linedataSetList = new ArrayList<>();
        LineDataSet lineDataSet;

        for(int k = 0 ; k < values.size() ; k++){
            // Largest absolute value in the series; 0 for an empty or all-zero series.
            float maxdata = maxMagnitude(values.get(k)); //最大值
            entries = new ArrayList<>();
            for(int i = 0 ; i < values.get(k).size() ; i++){
                // With more than one series, each point is divided by its own series' largest magnitude so
                // all lines fit one scale. For example, 45 in a series whose maximum is 180 plots
                // as 0.25.
                if (values.size() > 1){
                    // An all-zero series is drawn flat at 0 rather than divided by zero.
                    if (maxdata == 0){
                        entries.add(new Entry(0, i));
                    }else {
                        entries.add(new Entry((float)Arith.div(values.get(k).get(i).floatValue(), maxdata, 2),i));    // x轴是索引 y 按最大值归一化
                    }
                }else {
                    // A single series keeps its raw values, so its axis can show real units.
                    entries.add(new Entry(values.get(k).get(i).floatValue(),i));    // x轴是索引
                }
            }
            lineDataSet = new LineDataSet(entries,null);
            lineDataSet.setLineWidth(1.75f);
            lineDataSet.setColor(colors.get(k));
            lineDataSet.setDrawCircles(false);
            lineDataSet.setDrawValues(false);
            lineDataSet.setFillColor(colors.get(k));
            // The area under each line is filled with the line's own colour.
            lineDataSet.setDrawFilled(true);
            linedataSetList.add(lineDataSet);
        }

        for(int  i = 0 ; i < labels.size() ; i ++){
            xLabelVals.add("" + labels.get(i));
        }
        LineData lineData = new LineData(xLabelVals, linedataSetList);
        return lineData;
    }

    public void showChart(LineChart chart, LineData data, int color) {

        Log.i("wyj", "" + data.getDataSetCount());
        // Several series hold normalised values, so the y labels would only read 0 to 1. The
        // labels and axis lines on both sides are hidden.
        if (data.getDataSetCount() > 1){
            chart.getAxisLeft().setDrawLabels(false);
            chart.getAxisRight().setDrawLabels(false);
            chart.getAxisLeft().setDrawAxisLine(false);
            chart.getAxisRight().setDrawAxisLine(false);
        }
        XAxis xAxis = chart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(false);
        xAxis.setDrawLabels(false);
        xAxis.setAvoidFirstLastClipping(true);
        // For these two red tones, only the right axis is shown, with labels in the line's colour,
        // and grid lines and the x-axis line are hidden.
        if (color == Color.rgb(235,74,43) || color == Color.rgb(250,72,34)){
            chart.getAxisLeft().setEnabled(false);
            chart.getAxisRight().setTextColor(color);
            chart.getAxisRight().setDrawGridLines(false);
            xAxis.setDrawAxisLine(false);
            xAxis.setDrawLabels(false); //隐藏x轴值
        }else {
            // For other colours with one series, the labels move to the left axis in the line's
            // colour and the right axis is turned off.
            if (data.getDataSetCount() == 1){
                chart.getAxisRight().setEnabled(false);
                chart.getAxisLeft().setTextColor(color);
            }
        }
        chart.setDescription("");                           // 数据描述
        chart.setNoDataTextDescription("没有数据");             // 如果没有数据的时候，会显示这个，类似GridView的emptyView
        chart.setDrawGridBackground(false);                 // 是否显示表格颜色
        chart.setTouchEnabled(false);                        // 触摸
        chart.setDragEnabled(true);                         // 拖拽
        chart.setScaleEnabled(false);                        // 缩放
        chart.setPinchZoom(true);
        chart.setData(data);                                // 填充数据
        chart.getLegend().setEnabled(false);                // 不显示图例说明

        YAxis leftAxis = chart.getAxisLeft();
        leftAxis.setGridColor(Color.rgb(225,225,225));
        // The colour also sets the left-axis format. Orange lets the axis start above zero, blue
        // shows one decimal and the other colours show whole numbers. With DecimalFormat, 12.46
        // prints as "12.5" for blue and "12" otherwise.
        if (color == Color.rgb(227,157,80)){
            leftAxis.setStartAtZero(false);
        }else if (color == Color.rgb(126,190,97)){
            leftAxis.setValueFormatter(new ValueFormatter() {
                @Override
                public String getFormattedValue(float value) {
                    if (value != 0) {
                        DecimalFormat df = new DecimalFormat("#");
                        return df.format(value) + "";
                    }
                    return "0";
                }
            });

        }else if (color == Color.rgb(91,145,204)){
            leftAxis.setValueFormatter(new ValueFormatter() {
                @Override
                public String getFormattedValue(float value) {
                    if (value != 0) {
                        DecimalFormat df = new DecimalFormat("#0.0");
                        return df.format(value) + "";
                    }
                    return "0.0";
                }
            });
        }else {
            leftAxis.setValueFormatter(new ValueFormatter() {
                @Override
                public String getFormattedValue(float value) {
                    if (value != 0) {
                        DecimalFormat df = new DecimalFormat("#");
                        return df.format(value) + "";
                    }
                    return "0";
                }
            });
        }

        // Redraws the chart with the new data and settings.
        chart.invalidate();
    }

    /**
     * Float.MIN_VALUE is the smallest positive float. For an empty list, or one with no positive
     * values, the result is that tiny positive number and not a value from the list. The minimum
     * is only tracked, never returned.
     */
    public float maxData(List<Float> value){  //获取最大值方法
        float MaxData = Float.MIN_VALUE;
        float MinData = Float.MAX_VALUE;
        for(int i=0; i<value.size(); i++){
            if(value.get(i) > MaxData){
                MaxData = value.get(i);
            }
            if(value.get(i) < MinData){
                MinData = value.get(i);
            }
        }
        Log.i("wyj", "最大值：" + MaxData);
        return MaxData;
    }

    /**
     * Largest absolute value, starting at 0. Negative values count by size: for [-50, 20] the
     * result is 50.
     */
    private float maxMagnitude(List<Float> value){
        float max = 0;
        for (Float v : value) {
            if (Math.abs(v) > max) {
                max = Math.abs(v);
            }
        }
        return max;
    }
}

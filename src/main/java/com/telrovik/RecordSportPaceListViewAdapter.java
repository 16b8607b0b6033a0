/*
 * Shows one row per kilometre, or per English-unit segment, of a recorded workout. Each row has a
 * segment label, its pace as mm:ss and a RecordSportPaceProgress bar. setListSpeedKM must be
 * called first: it turns cumulative times into per-segment durations, finds the fastest one and
 * splits the total distance into whole segments plus a leftover. getView then reads that shared
 * state to choose each row's label and bar. A single row and the final partial row are handled
 * specially.
 */
package com.telrovik;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalmebex.api.utils.LogUtils;
import com.telrovik.fragment.RecordSportPaceFragment;
import com.sunny.R;
import com.utils.Arith;
import com.utils.DateTimeUtils;
import com.utils.SetupUtil;

import java.util.ArrayList;

public class RecordSportPaceListViewAdapter extends BaseAdapter {
    private Context context;
    /**
     * Per-segment durations, one per row, in seconds (callers multiply by 1000 before formatting
     * as milliseconds); an empty input leaves a single 0 here.
     */
    private ArrayList<Integer> listTimeKM = new ArrayList<Integer>();
    private int time;
    /**
     * Shortest segment duration, passed to every progress bar as the fastest reference.
     */
    private int minPace;
    private int distance;
    /**
     * Distance past the last whole 1000 units, e.g. 2350 gives 350; used to label the partial
     * final row.
     */
    private double last_distance;
    private SetupUtil setupUtil ;
    public RecordSportPaceListViewAdapter(Context context){
        this.context = context;
        setupUtil = new SetupUtil(context);
    }
    @Override
    public int getCount() {
        return listTimeKM.size();//返回数组的长度
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        //将布局文件转换为View
        View view =  LayoutInflater.from(context).inflate(R.layout.pace_record_liseview_item, null);
        //将view中的控件找到
        TextView position1 = (TextView)view.findViewById(R.id.pace_position);
        TextView pace_value = (TextView)view.findViewById(R.id.pace_value);
        RecordSportPaceProgress sportPaceProgress1 = (RecordSportPaceProgress)view.findViewById(R.id.sportPaceProgress1);
        LogUtils.i("iiiii转换后的距离2:"+last_distance);
        //只有一条且总距离不足1公里
        if(listTimeKM.size()==1&&distance<1000){
            if(setupUtil.isEnglishUnit()){
                String last_distance1 = Arith.saveTwoPoint(2, Arith.div(last_distance,1000));
                LogUtils.i("iiiiii最后一段距离:"+last_distance1);
                position1.setText(""+last_distance1);
                pace_value.setText(" "+ DateTimeUtils.NewformatTimeTwo((long) (RecordSportPaceFragment.minPace * 1000.0)));
                sportPaceProgress1.setProgress((int) RecordSportPaceFragment.minPace, minPace);
            }else{
                position1.setText(""+Arith.saveTwoPoint(2, Arith.div(last_distance+position*1000,1000)));
                pace_value.setText(" "+ DateTimeUtils.NewformatTimeTwo((long) (RecordSportPaceFragment.minPace * 1000.0)));
                sportPaceProgress1.setProgress((int) RecordSportPaceFragment.minPace, minPace);
            }
        }else if(listTimeKM.size()==1){
            position1.setText("" + 1);
            pace_value.setText(" "+ DateTimeUtils.NewformatTimeTwo((long) (RecordSportPaceFragment.minPace * 1000.0)));
            sportPaceProgress1.setProgress(listTimeKM.get(0), minPace);
            //判断不是最后一条
        }else if(position!=listTimeKM.size()-1){
            position1.setText("" + (position+1));
            pace_value.setText(NewformatTimeTwo(listTimeKM.get(position)* 1000));
            sportPaceProgress1.setProgress(listTimeKM.get(position), minPace);
        }else {
            if(setupUtil.isEnglishUnit()){
                // The last row shows a fractional total only when the leftover reaches this
                // threshold; a shorter leftover is labelled as a whole segment.
                if(last_distance>=62.138818119679364){
                    String last_distance1 = Arith.saveTwoPoint(2, Arith.div(last_distance+position*1000,1000));
                    LogUtils.i("最后一段距离:"+last_distance1);
                    position1.setText(""+last_distance1);
                    pace_value.setText(NewformatTimeTwo(listTimeKM.get(position)* 1000));
                    sportPaceProgress1.setProgress(listTimeKM.get(position), minPace);
                }else{
                    position1.setText("" + (position+1));
                    pace_value.setText(NewformatTimeTwo(listTimeKM.get(position)* 1000));
                    sportPaceProgress1.setProgress(listTimeKM.get(position), minPace);
                }
            }else{
                if(last_distance>=100){
                    // E.g. position 2 with last_distance 350 gives (350+2000)/1000, shown as 2.35.
                    position1.setText(""+Arith.saveTwoPoint(2, Arith.div(last_distance+position*1000,1000)));
                    pace_value.setText(NewformatTimeTwo(listTimeKM.get(position)* 1000));
                    sportPaceProgress1.setProgress(listTimeKM.get(position), minPace);
                }else{
                    position1.setText("" + (position+1));
                    pace_value.setText(NewformatTimeTwo(listTimeKM.get(position)* 1000));
                    sportPaceProgress1.setProgress(listTimeKM.get(position), minPace);
                }
            }
        }
        return view;
    }

    /**
     * listSpeedKM holds cumulative times, so each row is the difference from the previous entry,
     * e.g. 300, 620, 910 becomes 300, 320, 290 with the minPace field set to 290; recordCount is
     * the total distance.
     */
    public void setListSpeedKM(ArrayList<Integer> listSpeedKM, int recordCount, int minPace, int countTime) {
        this.time = countTime;
        listTimeKM.clear();
        if(listSpeedKM.size()>0){
            this.minPace = listSpeedKM.get(0);
            listTimeKM.add(listSpeedKM.get(0));
            for(int i=1;i<listSpeedKM.size();i++){
                if(listSpeedKM.get(i)-listSpeedKM.get(i-1)<this.minPace){
                    this.minPace = listSpeedKM.get(i)-listSpeedKM.get(i-1);
                }
                listTimeKM.add(listSpeedKM.get(i)-listSpeedKM.get(i-1));
            }

            if(setupUtil.isEnglishUnit()){
                // In English units the distance is divided by 1.6093 before splitting, so
                // last_distance is measured in that converted unit.
                this.distance = (int) (Arith.div(recordCount,1.6093));
                LogUtils.i("iiiiii转换后的距离:"+this.distance);
                last_distance = this.distance%1000;
            }else{
                this.distance = recordCount;
                last_distance = this.distance%1000;
            }
        }else{
            listTimeKM.add(0);
        }
        //通知更新
        notifyDataSetChanged();
    }

    /**
     * 毫秒转换成 分:秒 (00:00) 这种格式
     * @param s 毫秒数
     * @return 格式化后的时间
     */
    public static String NewformatTimeTwo(long s) {
        long minute = s / 60000;
        String minutestr = minute+"";
        long second = s % 60000;
        String secondStr = second+"";
        // Only a single-digit minute gets a leading zero; larger minute counts keep all their
        // digits.
        if(minutestr.length()<2){
            minutestr = "0"+minute;
        }else{
            minutestr = minute+"";
        }
        // The remainder stays in milliseconds and is padded to five digits so that the first two
        // characters are whole seconds: 65000 gives minute 1 and remainder 5000, padded to 05000,
        // result 01:05.
        if(secondStr.length()==4){
            secondStr = "0"+second;
        }else if(secondStr.length()==3){
            secondStr = "00"+second;
        }else if(secondStr.length()==2){
            secondStr = "000"+second;
        }else if(secondStr.length()==1){
            secondStr = "0000"+second;
        }
        return minutestr+":"+secondStr.trim().substring(0,2);
    }
}

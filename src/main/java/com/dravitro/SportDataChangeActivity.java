/*
 * Shows a picker screen with one check box per workout metric and returns the user's choice to the
 * screen that started it. The launching Intent supplies the current metric type, a sport type, an
 * English-units flag and the value to display. initDate relabels some boxes for certain sport
 * types and checks the box for the current type. A tap builds a result Intent holding only a
 * label-with-unit string under CHANGE_DATA_UNIT, passes the chosen CHANGE_* constant as the result
 * code, and finishes. Back returns RESULT_CANCELED instead.
 */
package com.dravitro;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.TextView;

import com.base.BaseApplication;
import com.sunny.R;
import com.utils.DisplayUtil;
import com.utils.SetupUtil;

public class SportDataChangeActivity extends Activity implements View.OnClickListener{
    /**
     * These codes are read as the CHANGE_DATA_TYPE extra and sent back as setResult result codes.
     * None of them is 0, so a real choice can always be told apart from RESULT_CANCELED.
     * CHANGE_WATT has no box of its own and shares mSteps.
     */
    public  static int CHANGE_DISTANCE=1;
    public  static int CHANGE_TIME=2;
    public  static int CHANGE_PEISU=3;
    public  static int CHANGE_KCAL=4;
    public  static int CHANGE_HEARTRATE=5;
    public  static int CHANGE_SPEED=6;
    public  static int CHANGE_STEPS=7;
    public  static int CHANGE_STEPSF=8;
    public  static int CHANGE_INCLINE=9;
    public  static int CHANGE_AVPEISU=10;
    public  static int CHANGE_AVSPEED=11;
    public  static int CHANGE_AVSTEPF=12;
    public  static int CHANGE_WATT=13;


    /**
     * Intent extra keys that the caller and this activity must both use. CHANGE_DATA_UNIT is the
     * only key in the result; the others are read from the launching Intent.
     */
    public  static String CHANGE_DATA_TYPE="CHANGE_DATA_TYPE";
    public  static String CHANGE_DATA_VALUE="CHANGE_DATA_VALUE";
    public  static String CHANGE_DATA_UNIT="CHANGE_DATA_UNIT";
    public  static String CHANGE_DATA_SPORTTYPE="CHANGE_DATA_SPORTTYPE";
    public  static String CHANGE_DATA_ISENGLISH="CHANGE_DATA_ISENGLISH";



    private TextView mDataValue;
    /**
     * Twelve boxes, one per code from 1 to 12; mSteps also stands for CHANGE_WATT, depending on
     * sport_type.
     */
    private CheckBox mTime,mDistance,mPeisu,mKcal,mHeartRate,mSpeed,mSteps,
            mStepsF,mIncline,mAvPeisu,mAvSpeed,mAvStepf;

    private boolean isEnglish;
    /**
     * type falls back to 1 (CHANGE_DISTANCE) and sport_type to 0 when the extras are missing.
     * sport_type 0 leaves every layout label unchanged.
     */
    private int type,sport_type;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DisplayUtil.setTranslucentStatus(this);
        // The layout must be set before initUI, because findViewById searches it.
        setContentView(R.layout.activity_sport_data);
        // The keep-screen-on flag is set only while the isHighlight setting is on, and only for
        // this window.
        if(new SetupUtil(BaseApplication.getApplication()).isHighlight()){
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                    WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        // initUI must run before initDate, because initDate reads and changes the box fields it
        // fills in.
        initUI();
        initDate();
    }

    private void initUI(){
        mDataValue=(TextView)findViewById(R.id.change_value);


        mDistance=(CheckBox)findViewById(R.id.change_distance);
        mDistance.setOnClickListener(this);
        mTime=(CheckBox)findViewById(R.id.change_time);
        mTime.setOnClickListener(this);
        mPeisu=(CheckBox)findViewById(R.id.change_peisu);
        mPeisu.setOnClickListener(this);
        mKcal=(CheckBox)findViewById(R.id.change_kcal);
        mKcal.setOnClickListener(this);
        mHeartRate=(CheckBox)findViewById(R.id.change_xinlv);
        mHeartRate.setOnClickListener(this);
        mSpeed=(CheckBox)findViewById(R.id.change_speed);
        mSpeed.setOnClickListener(this);
        mSteps=(CheckBox)findViewById(R.id.change_step);
        mSteps.setOnClickListener(this);
        mStepsF=(CheckBox)findViewById(R.id.change_stepf);
        mStepsF.setOnClickListener(this);
        mIncline=(CheckBox)findViewById(R.id.change_incline);
        mIncline.setOnClickListener(this);
        mAvPeisu=(CheckBox)findViewById(R.id.change_avpeisu);
        mAvPeisu.setOnClickListener(this);
        mAvSpeed=(CheckBox)findViewById(R.id.change_avspeed);
        mAvSpeed.setOnClickListener(this);
        mAvStepf=(CheckBox)findViewById(R.id.change_avstepf);
        mAvStepf.setOnClickListener(this);
    }

    private void initDate(){
        Intent intent=getIntent();
        type=intent.getIntExtra(CHANGE_DATA_TYPE,1);
        sport_type=intent.getIntExtra(CHANGE_DATA_SPORTTYPE,0);
        isEnglish=intent.getBooleanExtra(CHANGE_DATA_ISENGLISH,false);
        // Relabeling happens only for sport types 1, 2, 3, 10, 11 and 12. Types 0 and 5 are
        // excluded here, and any other value matches no inner branch, so the layout text and icons
        // stay as they are.
        if(sport_type!=0&&sport_type!=5){
            // sport_type 2 relabels four boxes: steps, incline, steps-F and av-steps-F. The
            // onClick cases for these boxes check the same sport types when they build unit
            // suffixes.
            if(sport_type==2){
                mSteps.setText(getResources().getString(R.string.change_wate));
                Drawable drawable=getResources().getDrawable(R.drawable.drawable_change_wate);
                // setCompoundDrawables draws using the drawable's own bounds. Without setBounds at
                // its minimum size, the icon would have empty bounds and would not appear.
                drawable.setBounds(0, 0, drawable.getMinimumWidth(),
                        drawable.getMinimumHeight());
                mSteps.setCompoundDrawables(null, drawable, null, null);

                // Only the text of the incline box changes here; its icon stays as the layout
                // defines it.
                mIncline.setText(getResources().getString(R.string.change_zuli));

                mStepsF.setText(getResources().getString(R.string.record_chart_bick_step));
                Drawable drawable1=getResources().getDrawable(R.drawable.drawable_change_tapin);
                drawable1.setBounds(0, 0, drawable1.getMinimumWidth(),
                        drawable1.getMinimumHeight());
                mStepsF.setCompoundDrawables(null, drawable1, null, null);

                mAvStepf.setText(getResources().getString(R.string.change_zhuansu));
                Drawable drawable2=getResources().getDrawable(R.drawable.drawable_change_zhuansu);
                drawable2.setBounds(0, 0, drawable2.getMinimumWidth(),
                        drawable2.getMinimumHeight());
                mAvStepf.setCompoundDrawables(null, drawable2, null, null);
            }else if(sport_type==3||sport_type==1){
                mSteps.setText(getResources().getString(R.string.change_wate));
                Drawable drawable=getResources().getDrawable(R.drawable.drawable_change_wate);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(),
                        drawable.getMinimumHeight());
                mSteps.setCompoundDrawables(null, drawable, null, null);

                mIncline.setText(getResources().getString(R.string.change_zuli));

                mStepsF.setText(getResources().getString(R.string.change_pinlv));
                Drawable drawable1=getResources().getDrawable(R.drawable.drawable_change_pinlv);
                drawable1.setBounds(0, 0, drawable1.getMinimumWidth(),
                        drawable1.getMinimumHeight());
                mStepsF.setCompoundDrawables(null, drawable1, null, null);

                mAvStepf.setText(getResources().getString(R.string.change_avpinlv));
                Drawable drawable2=getResources().getDrawable(R.drawable.drawable_change_avpinlv);
                drawable2.setBounds(0, 0, drawable2.getMinimumWidth(),
                        drawable2.getMinimumHeight());
                mAvStepf.setCompoundDrawables(null, drawable2, null, null);
            }else if(sport_type==10||sport_type==11){
                mIncline.setText(getResources().getString(R.string.record_chart_heigh));
                Drawable drawable1=getResources().getDrawable(R.drawable.drawable_change_haiba);
                drawable1.setBounds(0, 0, drawable1.getMinimumWidth(),
                        drawable1.getMinimumHeight());
                mIncline.setCompoundDrawables(null, drawable1, null, null);
            }else if(sport_type==12){
                mSteps.setText(getResources().getString(R.string.stat_bick_steps));
                Drawable drawable=getResources().getDrawable(R.drawable.drawable_change_tasu);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(),
                        drawable.getMinimumHeight());
                mSteps.setCompoundDrawables(null, drawable, null, null);

                mIncline.setText(getResources().getString(R.string.record_chart_heigh));
                Drawable drawable1=getResources().getDrawable(R.drawable.drawable_change_haiba);
                drawable1.setBounds(0, 0, drawable1.getMinimumWidth(),
                        drawable1.getMinimumHeight());
                mIncline.setCompoundDrawables(null, drawable1, null, null);

                mStepsF.setText(getResources().getString(R.string.record_chart_bick_step));
                Drawable drawable2=getResources().getDrawable(R.drawable.drawable_change_tapin);
                drawable2.setBounds(0, 0, drawable2.getMinimumWidth(),
                        drawable2.getMinimumHeight());
                mStepsF.setCompoundDrawables(null, drawable2, null, null);

                mAvStepf.setText(getResources().getString(R.string.change_avtapin));
                Drawable drawable3=getResources().getDrawable(R.drawable.drawable_change_avtapin);
                drawable3.setBounds(0, 0, drawable3.getMinimumWidth(),
                        drawable3.getMinimumHeight());
                mAvStepf.setCompoundDrawables(null, drawable3, null, null);
            }
        }
        // The value is shown as passed. If the extra is missing, getStringExtra returns null.
        mDataValue.setText(intent.getStringExtra(CHANGE_DATA_VALUE));
        // Only the box for the incoming type is checked here. A type outside 1..13 checks none of
        // them.
        if(type==CHANGE_DISTANCE){
            mDistance.setChecked(true);
        }else if(type==CHANGE_TIME){
            mTime.setChecked(true);
        }else if(type==CHANGE_PEISU){
            mPeisu.setChecked(true);
        }else if(type==CHANGE_KCAL){
            mKcal.setChecked(true);
        }else if(type==CHANGE_HEARTRATE){
            mHeartRate.setChecked(true);
        }else if(type==CHANGE_SPEED){
            mSpeed.setChecked(true);
        }else if(type==CHANGE_STEPS||type==CHANGE_WATT){
            mSteps.setChecked(true);
        }else if(type==CHANGE_STEPSF){
            mStepsF.setChecked(true);
        }else if(type==CHANGE_INCLINE){
            mIncline.setChecked(true);
        }else if(type==CHANGE_AVPEISU){
            mAvPeisu.setChecked(true);
        }else if(type==CHANGE_AVSPEED){
            mAvSpeed.setChecked(true);
        }else if(type==CHANGE_AVSTEPF){
            mAvStepf.setChecked(true);
        }
    }

    @Override
    public void onClick(View v) {
        // The chosen metric travels as the result code, so this Intent carries only the display
        // label.
        Intent intent=new Intent();
        switch (v.getId()){
            case R.id.change_distance:
                // A CheckBox toggles before its click listener runs, so tapping an already checked
                // box would uncheck it. Setting it checked again undoes that before the result is
                // sent.
                mDistance.setChecked(true);
                // The distance label ignores the box text and uses a whole string resource, chosen
                // by isEnglish.
                if(isEnglish)
                    intent.putExtra(CHANGE_DATA_UNIT,getResources().getString(R.string.indoor_map_distance_english));
                else
                    intent.putExtra(CHANGE_DATA_UNIT,getResources().getString(R.string.indoor_map_distance));
                setResult(CHANGE_DISTANCE, intent);
                break;
            case R.id.change_time:
                mTime.setChecked(true);
                // The time label is the box text as shown, with no unit suffix.
                intent.putExtra(CHANGE_DATA_UNIT,mTime.getText());
                setResult(CHANGE_TIME, intent);
                break;
            case R.id.change_peisu:
                mPeisu.setChecked(true);
                if(isEnglish)
                    intent.putExtra(CHANGE_DATA_UNIT,mPeisu.getText()+"("+getResources().getString(R.string.pace_mi)+")");
                else
                    intent.putExtra(CHANGE_DATA_UNIT,mPeisu.getText()+"("+getResources().getString(R.string.pace_km)+")");
                setResult(CHANGE_PEISU,intent);
                break;
            case R.id.change_kcal:
                mKcal.setChecked(true);
                // The kcal unit string is appended directly, without the parentheses the other
                // labels use.
                intent.putExtra(CHANGE_DATA_UNIT,mKcal.getText()+getResources().getString(R.string.me_kcal));
                setResult(CHANGE_KCAL,intent);
                break;
            case R.id.change_xinlv:
                mHeartRate.setChecked(true);
                // The "(bpm)" suffix is fixed text and does not depend on isEnglish.
                intent.putExtra(CHANGE_DATA_UNIT,mHeartRate.getText()+"(bpm)");
                setResult(CHANGE_HEARTRATE,intent);
                break;
            case R.id.change_speed:
                mSpeed.setChecked(true);
                if(isEnglish)
                    intent.putExtra(CHANGE_DATA_UNIT,mSpeed.getText()+"("+getResources().getString(R.string.record_speed_unit_mile)+")");
                else
                    intent.putExtra(CHANGE_DATA_UNIT,mSpeed.getText()+"("+getResources().getString(R.string.record_speed_unit_km)+")");
                setResult(CHANGE_SPEED,intent);
                break;
            case R.id.change_step:
                mSteps.setChecked(true);
                // For sport types 1, 2 and 3 this box was relabeled as watts, so it reports
                // CHANGE_WATT. For example, sport_type 2 gives the change_wate text plus "(Watts)"
                // with result code 13. Every other type, including 12, reports CHANGE_STEPS with
                // the plain box text.
                if(sport_type==3||sport_type==1||sport_type==2){
                    intent.putExtra(CHANGE_DATA_UNIT,mSteps.getText()+"(Watts)");
                    setResult(CHANGE_WATT,intent);
                }else {
                    intent.putExtra(CHANGE_DATA_UNIT,mSteps.getText());
                    setResult(CHANGE_STEPS,intent);
                }
                break;
            case R.id.change_stepf:
                mStepsF.setChecked(true);
                // These four sport types get an rpm suffix; the rest get the step-rate unit
                // resource.
                if(sport_type==1||sport_type==3||sport_type==2||sport_type==12)
                    intent.putExtra(CHANGE_DATA_UNIT,mStepsF.getText()+"(rpm)");
                else
                    intent.putExtra(CHANGE_DATA_UNIT,mStepsF.getText()+"("+getResources().getString(R.string.indoor_treadmill_steps_rate_unit)+")");
                setResult(CHANGE_STEPSF,intent);
                break;
            case R.id.change_incline:
                mIncline.setChecked(true);
                // The suffix depends on sport_type: altitude unit for 10–12, bare text for 1–3
                // (whose box reads change_zuli), and "(%)" otherwise.
                if(sport_type==10||sport_type==11||sport_type==12)
                    intent.putExtra(CHANGE_DATA_UNIT,mIncline.getText()+"("+getResources().getString(R.string.indoor_record_detail_highest_altitude_unit)+")");
                else if(sport_type==3||sport_type==1||sport_type==2)
                    intent.putExtra(CHANGE_DATA_UNIT,mIncline.getText());
                else
                    intent.putExtra(CHANGE_DATA_UNIT,mIncline.getText()+"(%)");
                setResult(CHANGE_INCLINE,intent);
                break;
            case R.id.change_avpeisu:
                mAvPeisu.setChecked(true);
                if(isEnglish)
                    intent.putExtra(CHANGE_DATA_UNIT,mAvPeisu.getText()+"("+getResources().getString(R.string.pace_mi)+")");
                else
                    intent.putExtra(CHANGE_DATA_UNIT,mAvPeisu.getText()+"("+getResources().getString(R.string.pace_km)+")");
                setResult(CHANGE_AVPEISU,intent);
                break;
            case R.id.change_avspeed:
                mAvSpeed.setChecked(true);
                if(isEnglish)
                    intent.putExtra(CHANGE_DATA_UNIT,mAvSpeed.getText()+"("+getResources().getString(R.string.record_speed_unit_mile)+")");
                else
                    intent.putExtra(CHANGE_DATA_UNIT,mAvSpeed.getText()+"("+getResources().getString(R.string.record_speed_unit_km)+")");
                setResult(CHANGE_AVSPEED,intent);
                break;
            case R.id.change_avstepf:
                mAvStepf.setChecked(true);
                // For type 12 the suffix is rpm, matching its cadence box.
                if(sport_type==3||sport_type==1||sport_type==2)
                    intent.putExtra(CHANGE_DATA_UNIT,mAvStepf.getText()+"(rpm)");
                else if(sport_type==12){
                    // Like the branch for 1–3, this appends "(rpm)" to the type 12 label text.
                    intent.putExtra(CHANGE_DATA_UNIT,mAvStepf.getText()+"(rpm)");
                }
                else
                    intent.putExtra(CHANGE_DATA_UNIT,mAvStepf.getText()+"( "+getResources().getString(R.string.indoor_treadmill_steps_rate_unit)+")");
                setResult(CHANGE_AVSTEPF,intent);
                break;
        }
        // Each case above sets a result before this runs, so the activity closes right after any
        // box is tapped.
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back reports RESULT_CANCELED (0) with an empty Intent, which the caller can tell apart
        // from the 1–13 choice codes.
        if(keyCode==KeyEvent.KEYCODE_BACK){
            setResult(RESULT_CANCELED, new Intent());
            finish();
        }
        // Returning true for every key consumes all key-down events, not only back, so default key
        // handling never runs here.
        return true;
    }
}

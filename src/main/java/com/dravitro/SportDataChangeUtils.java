/*
 * Gives static text lookups keyed by SportDataChangeActivity's CHANGE_* codes. getSportValue
 * returns a zero or "--" placeholder for a metric's value. getSportString builds a metric's label
 * with its unit: isMi picks mile units, and mode is tested against the same numbers (1, 2, 3) that
 * the activity checks on sport_type. An unknown code gives "0" from the first method and null from
 * the second.
 */
package com.dravitro;

import android.content.Context;

import com.sunny.R;

public class SportDataChangeUtils {
	/**
	 * Pace, heart rate and average pace get "--" instead of a zero. Time uses the three-field
	 * "00:00:00" form.
	 */
	public static String getSportValue(int item){
		if(item==SportDataChangeActivity.CHANGE_DISTANCE){
			return "0.00";
		}else if(item==SportDataChangeActivity.CHANGE_TIME){
			return "00:00:00";
		}else if(item==SportDataChangeActivity.CHANGE_PEISU){
			return "--";
		}else if(item==SportDataChangeActivity.CHANGE_KCAL){
			return "0.0";
		}else if(item==SportDataChangeActivity.CHANGE_HEARTRATE){
			return "--";
		}else if(item==SportDataChangeActivity.CHANGE_SPEED){
			return "0.0";
		}else if(item==SportDataChangeActivity.CHANGE_STEPS){
			return "0";
		}else if(item==SportDataChangeActivity.CHANGE_STEPSF){
			return "0";
		}else if(item==SportDataChangeActivity.CHANGE_INCLINE){
			return "0";
		}else if(item==SportDataChangeActivity.CHANGE_AVPEISU){
			return "--";
		}else if(item==SportDataChangeActivity.CHANGE_AVSPEED){
			return "0.0";
		}else if(item==SportDataChangeActivity.CHANGE_AVSTEPF){
			return "0";
		}else if(item==SportDataChangeActivity.CHANGE_WATT){

		}
		// Reached by CHANGE_WATT and by any code outside 1..13. For example, getSportValue(99)
		// gives "0".
		return "0";
	}

	/**
	 * Callers must check for null, which is returned when item matches no CHANGE_* code.
	 */
	public static String getSportString(Context context,int item,boolean isMi,int mode){
		if(item==SportDataChangeActivity.CHANGE_DISTANCE){
			if(isMi)
				return context.getResources().getString(R.string.indoor_map_distance_english);
			else
				return context.getResources().getString(R.string.indoor_map_distance);
		}else if(item==SportDataChangeActivity.CHANGE_TIME){
			return context.getResources().getString(R.string.indoor_map_time);
		}else if(item==SportDataChangeActivity.CHANGE_PEISU){
			if(isMi)
				return context.getResources().getString(R.string.pace)+"("+context.getResources().getString(R.string.pace_mi)+")";
			else
				return context.getResources().getString(R.string.pace)+"("+context.getResources().getString(R.string.pace_km)+")";
		}else if(item==SportDataChangeActivity.CHANGE_KCAL){
			return context.getResources().getString(R.string.calorie)+context.getResources().getString(R.string.me_kcal);
		}else if(item==SportDataChangeActivity.CHANGE_HEARTRATE){
			return context.getResources().getString(R.string.indoor_sport_change_xinlv)+"(bpm)";
		}else if(item==SportDataChangeActivity.CHANGE_SPEED){
			// Speed uses whole-label resources, not a label plus a bracketed unit as average speed
			// does.
			if(isMi)
				return context.getResources().getString(R.string.indoor_map_speed_mile);
			else
				return context.getResources().getString(R.string.indoor_map_speed);
		}else if(item==SportDataChangeActivity.CHANGE_STEPS){
			// Modes 1, 2 and 3 all give the same watts label; every other mode gives the step
			// label.
			if(mode==2){
				return context.getResources().getString(R.string.change_wate)+"(Watts)";
			}else if(mode==3||mode==1){
				return context.getResources().getString(R.string.change_wate)+"(Watts)";
			}else{
				return context.getResources().getString(R.string.indoor_map_step);
			}
		}else if(item==SportDataChangeActivity.CHANGE_STEPSF){
			// Only modes 1, 2 and 3 get rpm here. Every other mode, 12 included, gets the
			// step-rate unit.
			if(mode==2){
				return context.getResources().getString(R.string.record_chart_bick_step)+"(rpm)";
			}else if(mode==3||mode==1){
				return context.getResources().getString(R.string.change_pinlv)+"(rpm)";
			}else{
				return context.getResources().getString(R.string.step_rate)+"("+context.getResources().getString(R.string.indoor_treadmill_steps_rate_unit)+")";
			}
		}else if(item==SportDataChangeActivity.CHANGE_INCLINE){
			// Modes 1–3 get the bare change_zuli text; all others get the incline label with
			// "(%)".
			if(mode==3||mode==1||mode==2)
				return context.getResources().getString(R.string.change_zuli);
			else
				return context.getResources().getString(R.string.incline)+"(%)";
		}else if(item==SportDataChangeActivity.CHANGE_AVPEISU){
			if(isMi)
				return context.getResources().getString(R.string.change_avpeisu)+"("+context.getResources().getString(R.string.pace_mi)+")";
			else
				return context.getResources().getString(R.string.change_avpeisu)+"("+context.getResources().getString(R.string.pace_km)+")";
		}else if(item==SportDataChangeActivity.CHANGE_AVSPEED){
			if(isMi)
				return context.getResources().getString(R.string.change_avspeed)+"("+context.getResources().getString(R.string.record_speed_unit_mile)+")";
			else
				return context.getResources().getString(R.string.change_avspeed)+"("+context.getResources().getString(R.string.record_speed_unit_km)+")";
		}else if(item==SportDataChangeActivity.CHANGE_AVSTEPF){
			// Mode 2 uses the change_zhuansu label, modes 1 and 3 use change_avpinlv, both with
			// rpm. Other modes keep the "( " spacing used by the activity.
			if(mode==2){
				return context.getResources().getString(R.string.change_zhuansu)+"(rpm)";
			}else if(mode==3||mode==1){
				return context.getResources().getString(R.string.change_avpinlv)+"(rpm)";
			}else{
				return context.getResources().getString(R.string.change_avstepf)+"( "+context.getResources().getString(R.string.indoor_treadmill_steps_rate_unit)+")";
			}
		}else if(item==SportDataChangeActivity.CHANGE_WATT){
			if(mode==2){
				return context.getResources().getString(R.string.change_wate)+"(Watts)";
			}else if(mode==3||mode==1){
				return context.getResources().getString(R.string.change_wate)+"(Watts)";
			}else{
				return context.getResources().getString(R.string.indoor_map_step);
			}
		}
		return null;
	}

}

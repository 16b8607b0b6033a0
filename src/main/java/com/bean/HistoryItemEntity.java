/*
 * Holds one workout record as plain serializable fields, with one derived value for display.
 * getShowDistance reads the unit setting through a new SetupUtil on the application instance at
 * each call, so it needs BaseApplication.onCreate to have run first. The rest of the class is
 * accessors and a short toString. The counters (runtime, calories, distance, steps) are ints,
 * while identifiers and several columns are kept as text.
 */
package com.bean;

import com.base.BaseApplication;
import com.utils.SetupUtil;

import java.io.Serializable;

/**
 * One workout record, as kept in the history and temphistory tables. The text columns that the
 * run screen never sets (gid..is_calculated) start as "0", since the tables declare them not null.
 */
public class HistoryItemEntity implements Serializable {
	/**
	 * Kept as text, unlike uid and mid, which are ints.
	 */
	private String rid;
	private int uid;
	private int mid;
	private String model;
	/**
	 * Whole seconds, so 1 h 2 min 5 s is stored as 3725.
	 */
	private int runtime;// 秒
	private int calories;
	private String score;
	private String datetime;// yyyy-MM-dd HH:mm:ss
	private String type;
	private String serial;
	/**
	 * Whole metres, which is the value getShowDistance converts from.
	 */
	private int distance;// 米
	private int steps;
	private String sportData;
	private int is_upload;
	private int mapid;
	private int refid;
	private String mTitle;
	/**
	 * Starts at "0" rather than null, as do the other text columns down to is_calculated, so a
	 * freshly built record already holds a value for each of them.
	 */
	private String gid = "0";
	private String state = "0";
	private String device = "0";
	private String freetime = "0";
	private String count = "0";
	private String timestamp = "0";
	private String datatype = "0";
	private String is_calculated = "0";
	/**
	 * Has a setter but no getter, so toString and the other accessors never read it back.
	 */
	private String username;
	private int maxIncline;
	private int maxPulse;

	/** Distance in the chosen display unit: metres, or mile thousandths in English units. */
	public double getShowDistance() {
		// The unit setting is read again at each call, so a changed setting takes effect on the
		// next call. For example, 5000 m gives 5000 / 1.6093 ≈ 3106.9, which is about 3.107 miles.
		if (new SetupUtil(BaseApplication.getInstance()).isEnglishUnit())
			return distance / 1.6093;
		// The metric branch returns the int unchanged, widened to double.
		return distance;
	}

	public String getRid() { return rid; }
	public void setRid(String rid) { this.rid = rid; }
	public int getUid() { return uid; }
	public void setUid(int uid) { this.uid = uid; }
	public int getMid() { return mid; }
	public void setMid(int mid) { this.mid = mid; }
	public String getModel() { return model; }
	public void setModel(String model) { this.model = model; }
	public int getRuntime() { return runtime; }
	public void setRuntime(int runtime) { this.runtime = runtime; }
	public int getCalories() { return calories; }
	public void setCalories(int calories) { this.calories = calories; }
	public String getScore() { return score; }
	public void setScore(String score) { this.score = score; }
	public String getDatetime() { return datetime; }
	public void setDatetime(String datetime) { this.datetime = datetime; }
	public String getType() { return type; }
	public void setType(String type) { this.type = type; }
	public String getSerial() { return serial; }
	public void setSerial(String serial) { this.serial = serial; }
	public int getDistance() { return distance; }
	public void setDistance(int distance) { this.distance = distance; }
	public int getSteps() { return steps; }
	public void setSteps(int steps) { this.steps = steps; }
	public String getSportData() { return sportData; }
	public void setSportData(String sportData) { this.sportData = sportData; }
	public int getIs_upload() { return is_upload; }
	public void setIs_upload(int is_upload) { this.is_upload = is_upload; }
	public int getMapid() { return mapid; }
	public void setMapid(int mapid) { this.mapid = mapid; }
	public int getRefid() { return refid; }
	public void setRefid(int refid) { this.refid = refid; }
	public String getmTitle() { return mTitle; }
	public void setmTitle(String mTitle) { this.mTitle = mTitle; }
	public String getGid() { return gid; }
	public void setGid(String gid) { this.gid = gid; }
	public String getState() { return state; }
	public void setState(String state) { this.state = state; }
	public String getDevice() { return device; }
	public void setDevice(String device) { this.device = device; }
	public String getFreetime() { return freetime; }
	public void setFreetime(String freetime) { this.freetime = freetime; }
	public String getCount() { return count; }
	public void setCount(String count) { this.count = count; }
	public String getTimestamp() { return timestamp; }
	public void setTimestamp(String timestamp) { this.timestamp = timestamp; }
	public String getDatatype() { return datatype; }
	public void setDatatype(String datatype) { this.datatype = datatype; }
	public String getIs_calculated() { return is_calculated; }
	public void setIs_calculated(String is_calculated) { this.is_calculated = is_calculated; }
	public void setUsername(String username) { this.username = username; }
	public int getMaxIncline() { return maxIncline; }
	public void setMaxIncline(int maxIncline) { this.maxIncline = maxIncline; }
	public int getMaxPulse() { return maxPulse; }
	public void setMaxPulse(int maxPulse) { this.maxPulse = maxPulse; }

	@Override
	public String toString() {
		// Prints only rid, uid, datetime, type, runtime, distance and is_upload; the other fields
		// are left out.
		return "HistoryItemEntity[rid=" + rid + ",uid=" + uid + ",datetime=" + datetime + ",type=" + type
				+ ",runtime=" + runtime + ",distance=" + distance + ",is_upload=" + is_upload + "]";
	}
}

/*
 * Displays the summary of one recorded workout: its start time, type, distance, duration,
 * calories, average pace, and the fastest and slowest per-kilometre or per-mile split, over a
 * device or outdoor background image. onCreateView reads the HistoryItemEntity passed in the host
 * activity's intent. getData uses Utility.FORM_PAGE and the workout type to choose the image, then
 * passes the raw sample string to paceDatas. paceDatas uses getDataNum to find the distance, time
 * and heart-rate columns, builds cumulative mark times in listSpeedKM, and has setMaxMinPace
 * display the splits. setViewData fills the remaining text 100 ms later, and device images missing
 * from a local table are fetched and stored by a background task.
 */
package com.telrovik.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.base.BaseApplication;
import com.bean.HistoryItemEntity;
import com.lib.bluetooth.bean.ThreadmilModel;
import com.lib.bluetooth.db.Treadmil_db;
import com.sunny.R;
import com.utils.Arith;
import com.utils.DateTimeUtils;
import com.utils.HttpUtils;
import com.utils.NetConnect;
import com.utils.SetupUtil;
import com.utils.Utility;
import com.utils.Utils;
import com.utils.VolleyHelper;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecordSportPathFragment extends Fragment implements View.OnClickListener {

	/**
	 * Both are looked up in the host activity's layout in init, not in this fragment's view.
	 */
	private TextView indoor_record_path_time, indoor_record_path_type;

	private View view;
	private TextView record_detail_path_fast_pace, record_detail_path_low_pace,
			record_path_distance_unit, record_path_average_pace_unit;
	private TextView record_path_distance, record_path_sum_time,
			record_path_average_pace, record_path_calorie;
	private LinearLayout sport_record_background1_line;
	/**
	 * Smallest and largest per-unit split, updated by setMaxMinPace and formatted after scaling by
	 * 1000, the same way runtime seconds are.
	 */
	public double minPace;

	protected double maxPace;
	private ImageView sport_record_background1;
	protected HistoryItemEntity itemEntity = new HistoryItemEntity();
	private NetConnect mConnect;
	/**
	 * Cumulative elapsed time at each whole kilometre or mile mark, in the units of the samples'
	 * time column; paceDatas may append one extrapolated entry for a trailing partial unit.
	 */
	protected ArrayList<Integer> listSpeedKM;
	/**
	 * Per-unit split times that setMaxMinPace derives from consecutive differences of listSpeedKM.
	 */
	ArrayList<Integer> listpeisuKM = new ArrayList<Integer>();
	/**
	 * Heart rate at each mark, or 0 when the sample layout has no heart-rate column.
	 */
	ArrayList<Integer> listPulseKM = new ArrayList<Integer>();
	/**
	 * Next whole unit mark that paceDatas waits for (1 = first kilometre or mile); paceDatas
	 * resets it to 1 at its start.
	 */
	private int myKm = 1;
	/**
	 * Highest heart rate seen across samples; paceDatas stores it on the entity as the max pulse.
	 */
	private int pulse = 0;
	private int mapid = -1;
	private SetupUtil setupUtil;
	private String rid;
	/**
	 * "0" selects the built-in column layout in getDataNum; any other value is a comma-separated
	 * list of column letters.
	 */
	private String mDatatype = "0";

	private String mType = "0";

	/**
	 * Column index of heart rate; it is read only when mHasHeartRate is set, which happens only
	 * when mDatatype names a "b" column.
	 */
	private int mHeartRateNum=3;
	private boolean mHasHeartRate=false;

	/**
	 * Static, so shared by all instances; getDataNum rewrites them before each parse, and a custom
	 * layout that lacks a letter keeps the previous value.
	 */
	public static int mDistanceNum = 5;
	public static int mTimeNum = 4;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.activity_sport_record_sport_path, null);
		mConnect = new NetConnect(getActivity());
		setupUtil = new SetupUtil(BaseApplication.getInstance());

		// Start values for the min/max scan: any split below the largest double replaces minPace,
		// and any split above the smallest positive double replaces maxPace.
		minPace = Double.MAX_VALUE;
		maxPace = Double.MIN_VALUE;
		listSpeedKM = new ArrayList<Integer>();

		// init must run before getData, because getData writes into the views init looks up,
		// through paceDatas and the image code.
		init(view, savedInstanceState);
		getData();

		// Runs after getData, so whenever runtime is non-zero the average pace written here
		// replaces the one setMaxMinPace already set.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				setViewData();
			}
		}, 100);

		return view;
	}

	private void init(View view, Bundle savedInstanceState) {
		indoor_record_path_time = (TextView) getActivity().findViewById(
				R.id.indoor_record_path_time);
		indoor_record_path_type = (TextView) getActivity().findViewById(
				R.id.indoor_record_path_type);

		record_detail_path_fast_pace =
				 (TextView) view.findViewById(R.id.record_detail_path_fast_pace);
		record_detail_path_low_pace =
				 (TextView) view.findViewById(R.id.record_detail_path_low_pace);

		record_path_distance = (TextView) view
				.findViewById(R.id.record_path_distance);
		Utils.setTextType(record_path_distance);
		record_path_distance_unit = (TextView) view
				.findViewById(R.id.record_path_distance_unit);

		record_path_sum_time =  (TextView) view
				.findViewById(R.id.record_path_sum_time);
		Utils.setTextType(record_path_sum_time);
		record_path_average_pace = (TextView) view
				.findViewById(R.id.record_path_average_pace);
		Utils.setTextType(record_path_average_pace);
		record_path_average_pace_unit = (TextView) view
				.findViewById(R.id.record_path_average_pace_unit);

		record_path_calorie =(TextView) view
				.findViewById(R.id.record_path_calorie);
		Utils.setTextType(record_path_calorie);

		sport_record_background1 = (ImageView) view
				.findViewById(R.id.sport_record_background1);
		sport_record_background1_line = (LinearLayout) view
				.findViewById(R.id.sport_record_background1_line);
	}

	private void getData() {
		// The host activity must put a HistoryItemEntity under "data"; its type and datatype
		// strings drive every branch below and the column layout used by paceDatas.
		itemEntity = (HistoryItemEntity) getActivity().getIntent()
				.getSerializableExtra("data");

		mDatatype = itemEntity.getDatatype();
		mType = itemEntity.getType();

		// When only mapid is set, it is copied into mid so the later getMid reads see it.
		if (itemEntity.getMapid()>0&&itemEntity.getMid()==0) {
			itemEntity.setMid(itemEntity.getMapid());
		}

		// Only FORM_PAGE values 0, 2 and 5 are handled; any other value leaves rid null and parses
		// no pace data.
		if (Utility.FORM_PAGE == 0) {
			// paceDatas clears and refills this list, so whatever the extra held is replaced by
			// values recomputed from the sample string.
			listSpeedKM = (ArrayList<Integer>) getActivity().getIntent()
					.getSerializableExtra("listSpeedKM");
			// Types below 10 are indoor machines, whose image comes from findTreadmilDB. Types 10
			// and up are outdoor, each with a fixed drawable, and type 12's image is the fallback.
			if (Integer.valueOf(itemEntity.getType()) < 10) { // *室内数据
				sport_record_background1_line.setVisibility(View.VISIBLE);
				paceDatas(itemEntity.getSportData());
				findTreadmilDB(itemEntity.getModel(), itemEntity.getSerial());
				if (itemEntity != null && !itemEntity.equals("")) {
					rid = itemEntity.getRid();
					mapid = itemEntity.getMid();
				}

			} else {
				sport_record_background1_line.setVisibility(View.VISIBLE);
				if (itemEntity != null && !itemEntity.equals("")) {
					rid = itemEntity.getRid();
				}

				// *_rid_室外数据
				if (Integer.valueOf(itemEntity.getType()) == 12) {
					sport_record_background1
							.setImageBitmap(Utils.readBitMap(
									getActivity(), R.drawable.jilumoren_huwaiqixing2));
				} else if (Integer.valueOf(itemEntity.getType()) == 10) {
					sport_record_background1
							.setImageBitmap(Utils.readBitMap(
									getActivity(), R.drawable.jilumoren_huwaijianzou2));
				} else if (Integer.valueOf(itemEntity.getType()) == 11) {
					sport_record_background1
							.setImageBitmap(Utils.readBitMap(
									getActivity(), R.drawable.jilumoren_huwaipaobu2));
				} else {
					sport_record_background1
							.setImageBitmap(Utils.readBitMap(
									getActivity(), R.drawable.jilumoren_huwaiqixing2));
				}
				paceDatas(itemEntity.getSportData());
			}
		} else if (Utility.FORM_PAGE == 2) {

			if (Integer.valueOf(itemEntity.getType()) < 10) {
				mapid = itemEntity.getMid();
				Log.i("wyj", "mapid:" + mapid);
				paceDatas(itemEntity.getSportData());
				sport_record_background1_line.setVisibility(View.VISIBLE);
				findTreadmilDB(itemEntity.getModel(), itemEntity.getSerial());
			} else {

				if (Integer.valueOf(itemEntity.getType()) == 12) {
					sport_record_background1
							.setImageBitmap(Utils.readBitMap(
									getActivity(), R.drawable.jilumoren_huwaiqixing2));
				} else if (Integer.valueOf(itemEntity.getType()) == 10) {
					sport_record_background1
							.setImageBitmap(Utils.readBitMap(
									getActivity(), R.drawable.jilumoren_huwaijianzou2));
				} else if (Integer.valueOf(itemEntity.getType()) == 11) {
					sport_record_background1
							.setImageBitmap(Utils.readBitMap(
									getActivity(), R.drawable.jilumoren_huwaipaobu2));
				} else {
					sport_record_background1
							.setImageBitmap(Utils.readBitMap(
									getActivity(), R.drawable.jilumoren_huwaiqixing2));
				}
				paceDatas(itemEntity.getSportData());
			}
			rid = itemEntity.getRid();
		} else if (Utility.FORM_PAGE == 5) {
			if (Integer.valueOf(itemEntity.getType()) < 10) {
				mapid = itemEntity.getMid();
				paceDatas(itemEntity.getSportData());
				sport_record_background1_line.setVisibility(View.VISIBLE);
				findTreadmilDB(itemEntity.getModel(), itemEntity.getSerial());
			} else {
				if (Integer.valueOf(itemEntity.getType()) == 12) {
					sport_record_background1
							.setImageBitmap(Utils.readBitMap(
									getActivity(), R.drawable.jilumoren_huwaiqixing2));
				} else if (Integer.valueOf(itemEntity.getType()) == 10) {
					sport_record_background1
							.setImageBitmap(Utils.readBitMap(
									getActivity(), R.drawable.jilumoren_huwaijianzou2));
				} else if (Integer.valueOf(itemEntity.getType()) == 11) {
					sport_record_background1
							.setImageBitmap(Utils.readBitMap(
									getActivity(), R.drawable.jilumoren_huwaipaobu2));
				} else {
					sport_record_background1
							.setImageBitmap(Utils.readBitMap(
									getActivity(), R.drawable.jilumoren_huwaiqixing2));
				}
				paceDatas(itemEntity.getSportData());
			}
			rid = itemEntity.getRid();
		}
		// A rid shorter than 13 characters is parsed as a number and stored in Utility.RID only
		// when non-zero, so a zero rid leaves Utility.RID unchanged; a longer rid sets it to 0.
		if (rid != null) {
			if (rid.length() < 13) {
				if (Integer.valueOf(rid) != 0) {
					Utility.RID = Integer.valueOf(rid);
				}
			} else {
				Utility.RID = 0;
			}
		}
	}

	private void setViewData() {
		// Keeps the first two colon-separated parts of the timestamp and drops the seconds, so a
		// value ending in "10:30:45" is shown ending in "10:30".
		indoor_record_path_time.setText(itemEntity.getDatetime().split(":")[0]
				+ ":" + itemEntity.getDatetime().split(":")[1]);// *时间
		// runtime is in seconds, while formatTime is given milliseconds.
		record_path_sum_time.setText(DateTimeUtils.formatTime(itemEntity
				.getRuntime() * 1000));// *运动总时间
		// showDistance is in metres and is shown in kilometres to two places, e.g. 1234 m gives
		// 1.23.
		double distance = Double.valueOf(itemEntity.getShowDistance());

		record_path_distance.setText(Arith.saveTwoPoint(2,
				(distance + 0.000000001) / 1000.00));// *里程

		// Maps the numeric type to its label; a type not listed here, such as 4, leaves the label
		// as laid out.
		if (Integer.valueOf(itemEntity.getType()) == 0) {// *跑步
			indoor_record_path_type.setText(getResources().getString(
					R.string.indoor_record_run_indoor));
		} else if (Integer.valueOf(itemEntity.getType()) == 2) {// *固定自行车
			indoor_record_path_type
					.setText(this
							.getResources()
							.getString(
									R.string.indoor_record_SPORT_StationaryBikes));
		} else if (Integer.valueOf(itemEntity.getType()) == 1) {// *椭圆机
			indoor_record_path_type
					.setText(this
							.getResources()
							.getString(
									R.string.share_indoor_record_Ellipticals_Trainer));
		} else if (Integer.valueOf(itemEntity.getType()) == 5) {// *登山机
			indoor_record_path_type
					.setText(this
							.getResources()
							.getString(
									R.string.share_indoor_record_stair_climbers));
		} else if (Integer.valueOf(itemEntity.getType()) == 3) {// *划船机
			indoor_record_path_type
					.setText(this
							.getResources()
							.getString(
									R.string.share_indoor_record_rowing_machine));
		} else if (Integer.valueOf(itemEntity.getType()) == 10) {// *户外_快走
			indoor_record_path_type.setText(this.getResources().getString(
					R.string.indoor_record_SPORT_WALK));

		} else if (Integer.valueOf(itemEntity.getType()) == 11) {// *户外_跑步
			indoor_record_path_type.setText(this.getResources().getString(
					R.string.indoor_record_run_outdoor));

		} else if (Integer.valueOf(itemEntity.getType()) == 12) {// *户外_骑行
			indoor_record_path_type.setText(this.getResources().getString(
					R.string.indoor_record_SPORT_RIDE));
		}else if (Integer.valueOf(itemEntity.getType()) == 17) {// *户外_登山
			indoor_record_path_type.setText(this.getResources().getString(
					R.string.indoor_record_SPORT_Mountaineering));
		}

		record_path_calorie.setText(itemEntity.getCalories() + "");// *千卡
		// A zero runtime skips this block and leaves the pace text from setMaxMinPace. Both
		// branches compute seconds per kilometre: 1800 s over 6000 m gives 300 s, formatted from
		// 300000 ms. Only the unit label differs between English and metric.
		if (itemEntity.getRuntime() != 0) {
			// pace is truncated to whole seconds before converting to milliseconds
			if (setupUtil.isEnglishUnit()) {
				record_path_average_pace.setText(DateTimeUtils
						.NewformatTime((long) (itemEntity.getRuntime()
								/ (itemEntity.getShowDistance() / 1000.000)) * 1000L));
				record_path_distance_unit.setText(getResources().getString(
						R.string.unit_f_mile));
			} else {
				record_path_average_pace.setText(DateTimeUtils
						.NewformatTime((long) (itemEntity.getRuntime()
								/ (itemEntity.getShowDistance() / 1000.000)) * 1000L));
				record_path_distance_unit.setText(getResources().getString(
						R.string.unit_f_km));
			}
		}


	}

	private void setMaxMinPace() {
		// Distance in kilometres; avgpace is seconds per kilometre cast to int and then scaled to
		// milliseconds, e.g. 6000 m in 1800 s gives 300000.
		double dist = Arith.div(itemEntity.getShowDistance(), 1000);
		int avgpace = (int) Arith.div(itemEntity.getRuntime(), dist) * 1000;

		// With no marks, every pace field shows a formatted zero.
		if (listSpeedKM.size() > 0) {
			// A single mark gives no differences, so the fastest and slowest splits both fall back
			// to the overall seconds per kilometre.
			if (listSpeedKM.size() == 1) {
				maxPace = (int) Arith.div(itemEntity.getRuntime(), dist);
				minPace = (int) Arith.div(itemEntity.getRuntime(), dist);
			} else {
				// Turns cumulative mark times into per-unit splits: [300, 610, 900] becomes [300,
				// 310, 290], giving a fastest split of 290 and a slowest of 310.
				for (int i = 0; i < listSpeedKM.size(); i++) {
					if (i == 0) {
						listpeisuKM.add(listSpeedKM.get(i));
					} else {
						int p = listSpeedKM.get(i) - listSpeedKM.get(i - 1);
						listpeisuKM.add(p);
					}
				}

				for (int i = 0; i < listpeisuKM.size(); i++) {

					if (listpeisuKM.get(i) > maxPace) {
						maxPace = listpeisuKM.get(i);
					}
					if (listpeisuKM.get(i) < minPace) {
						minPace = listpeisuKM.get(i);
					}

				}
			}

			record_path_average_pace.setText(DateTimeUtils
					.NewformatTime(avgpace));

			// The fastest split is the smallest time per unit, so minPace feeds the fast-pace
			// field and maxPace the slow one.
			record_detail_path_fast_pace.setText("" +" "+DateTimeUtils
					.NewformatTime((long) (minPace * 1000)));
			record_detail_path_low_pace.setText("" +" "+DateTimeUtils
					.NewformatTime((long) (maxPace * 1000)));
		}
		else{
			record_path_average_pace.setText(DateTimeUtils
					.NewformatTime(0));
			record_detail_path_fast_pace.setText("" +" "+DateTimeUtils
					.NewformatTime(0));
			record_detail_path_low_pace.setText("" +" "+DateTimeUtils
					.NewformatTime(0));
		}
	}

	/**
	 * Treats speed as decimal minutes and renders it as mm'ss" with both parts zero-padded to two
	 * digits. Seconds are truncated, so 5.5 becomes 05'30", and minutes above 99 print in full.
	 */
	public String getPeisuSpeed(double speed) {
		int min, sec;
		min = (int) speed;
		sec = (int) ((speed - (double) min) * 60);
		if (sec < 10) {
			if (min < 10) {
				return "0" + min + "'" + "0" + sec + '"';
			} else {
				return min + "'" + "0" + sec + '"';
			}
		} else {
			if (min < 10) {
				return "0" + min + "'" + sec + '"';
			} else {
				return min + "'" + sec + '"';
			}
		}
	}

	private void loadData(String rid) {
		// GET request for the record's stored samples, with Utility.SportData used as a URL prefix
		// and the rid appended.
		StringRequest request = new StringRequest(Utility.SportData + rid,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String arg0) {
						if (arg0 != null && !arg0.equals("")) {
							try {
								JSONObject jo = new JSONObject(arg0);
								// A msg that mentions no sport data shows a short toast (duration
								// 0 is Toast.LENGTH_SHORT) and stops. A body without msg throws
								// here, is logged, and parsing continues below.
								String msg = jo.getString("msg");
								if (msg.contains("no sportdata")) {
									Toast.makeText(getActivity(),
											getResources().getString(R.string.no_sportdata), 0).show();
									return;
								}
								
							} catch (JSONException e) {
								e.printStackTrace();
							}

							try {
								// Only the first element of the sportdata array is read. Its
								// sample string is parsed only when it is non-empty and not the
								// literal "null", and paceDatas then rebuilds the marks and the
								// pace fields.
								JSONArray ja = new JSONObject(arg0)
										.getJSONArray("sportdata");
								// *添加data
								String sportdata = ((JSONObject) ja.get(0))
										.getString("sportdata");
								if (sportdata != null && !sportdata.equals("")&&!sportdata.equals("null")) {
									paceDatas(sportdata);
								}

							} catch (JSONException e) {
								e.printStackTrace();
							}

						}

					}

				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError arg0) {
						System.out.println(arg0.toString());
					}
				});
		// Tagging the request with the fragment lets Volley cancel it by this tag.
		request.setTag(this);
		VolleyHelper.getSingleton().addRequest(request);
	}

	/**
	 * String.valueOf turns a null obj into "null", so only an empty-string obj re-parses the
	 * entity's own samples. Any other obj, null included, fetches the samples again by rid, and
	 * the obj itself is not parsed.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (String.valueOf(msg.obj).equals("")
					|| String.valueOf(msg.obj) == null) {
				sport_record_background1_line.setVisibility(View.VISIBLE);
				paceDatas(itemEntity.getSportData());
			} else {
				sport_record_background1_line.setVisibility(View.VISIBLE);
				String sportdata = (String) msg.obj;
				loadData(rid);
			}
		}
	};

	/**
	 * Expects bracketed samples such as "[[a,b,...],[a,b,...]]". Null, the literal "null" or a
	 * string shorter than 10 characters still clears listSpeedKM but skips the pace fields.
	 */
	public void paceDatas(String data) {
		getDataNum();
		listSpeedKM.clear();
		myKm = 1;
		double kmMeter;
		// The distance column is divided by 1609.3 or 1000, so every mark below is a whole mile or
		// kilometre.
		if (setupUtil.isEnglishUnit()) {
			kmMeter = 1609.3;
		} else {
			kmMeter = 1000;
		}
		if (data != null && !data.equals("null") && data.length() >= 10) {
			// Splitting on "],[" leaves the outer brackets on the end pieces, so one or two
			// leading "[" are stripped from the first piece and the trailing "]]" from the last.
			String[] datas = data.split("\\],\\[");// *切割数组

			if (datas.length > 0) {
				datas[0] = datas[0].substring(1);
				if(datas[0].startsWith("[")){
					datas[0] = datas[0].substring(1);
				}
				datas[datas.length - 1] = datas[datas.length - 1].substring(0,datas[datas.length - 1].length() - 2);
				for (int i = 0; i < datas.length; i++) {
					// The distance value is cut at the first "]" before parsing; the time column
					// is parsed as is, so it must not be the last column.
					double dista = Arith.div(Integer.valueOf(datas[i].split(",")[mDistanceNum].split("\\]")[0]),kmMeter); // *按运动数据的格式写
					// The first sample at or past the next mark gives that mark's time by
					// interpolation at constant speed: time 315 at 1.05 km gives 315 × 1 / 1.05 =
					// 300 for the 1 km mark. A sample that jumps past two marks still records only
					// one.
					if (dista >= myKm) {
						int p = (int) Arith.div(Integer.valueOf(datas[i].split(",")[mTimeNum]) * myKm, dista);
						listSpeedKM.add(p);
						myKm++;
						if (mHasHeartRate) {
							listPulseKM.add(Integer.valueOf(datas[i].split(",")[mHeartRateNum]));
						} else {
							listPulseKM.add(0);
						}					
					}

					// Max heart rate is tracked over every sample, not only the samples at marks.
					if (mHasHeartRate&&Integer.valueOf(datas[i].split(",")[mHeartRateNum]) > pulse) {
						pulse = Integer.valueOf(datas[i].split(",")[mHeartRateNum]);
					}
				}
			}

			// pulse is a field that is not reset here, so it also keeps the highest value from any
			// earlier parse.
			itemEntity.setMaxPulse(pulse);
			// The trailing partial unit is appended before setMaxMinPace computes splits, so it
			// joins the fastest/slowest scan.
			addLastDistancePace(data, kmMeter);
			setMaxMinPace();
		}
	}

	/**
	 * Re-splits the raw string, so the last sample still ends in "]]", and both its distance and
	 * its time are cut at the first "]".
	 */
	private void addLastDistancePace(String data, double kmMeter) {
		if (data != null && !data.equals("null") && data.length() >= 10) {
			String[] datas = data.split("\\],\\[");// *切割数组
			String[] last = datas[datas.length - 1].split(",");
			double dista = Arith.div(Integer.valueOf(last[mDistanceNum].split("\\]")[0]),kmMeter);
			int lastTime;
			if (listSpeedKM.size() > 0) {
				// Time spent since the last whole mark, or the whole time when no mark was
				// reached.
				lastTime = Integer.valueOf(last[mTimeNum].split("\\]")[0])- listSpeedKM.get(listSpeedKM.size() - 1);
			} else {
				lastTime = Integer.valueOf(last[mTimeNum].split("\\]")[0]);
			}
			// Fraction of the final unit travelled, in thousandths: 2.5 km gives 500.
			double dist = dista * 1000 % 1000;

			// The remainder counts only above 100 thousandths of a kilometre, or 100 / 1.6093 ≈ 62
			// thousandths of a mile. Its time is scaled to a full unit and added to the previous
			// mark: with marks [300, 610] and a last sample at 2.5 km and time 760, 150 / 0.5
			// gives 300 and 910 is appended.
			if (dist > Arith.div(100, kmMeter/1000)) {
				double dist2 = Arith.div(dist, 1000) ;
				int lastP = (int) Arith.div(lastTime, dist2);
				if (listSpeedKM.size() > 0) {
					listSpeedKM.add(listSpeedKM.get(listSpeedKM.size() - 1)	+ lastP);
				} else {
					listSpeedKM.add(lastP);
				}
			}

		}
	}

	/**
	 * Adds one mark time by interpolating within a segment of kmPath metres that ends at dist
	 * metres. k is the share of the segment before the mark, and the entry is the last mark time
	 * plus k times the time since it. In metric with myKm 1, dist 1050 and kmPath 100, k is 0.5,
	 * and with no earlier mark a time of 320 gives 160. Here datas is one sample already split
	 * into columns.
	 */
	public void initMarkCircle(int j, String[] datas, int dist,
			float kmPath) {
		float k;
		if (setupUtil.isEnglishUnit()) {
			k = (float) (kmPath - (dist - myKm * 1000 * 1.6093)) / kmPath;
			myKm++;
			if ( listSpeedKM.size() >= 1) {
				listSpeedKM.add((int) ((Integer.valueOf(datas[mTimeNum]) - listSpeedKM
						.get(listSpeedKM.size() - 1)) * k
						+ listSpeedKM.get(listSpeedKM.size() - 1)));
			} else {

				listSpeedKM.add(((int) ((Integer.valueOf(datas[mTimeNum]) * k))));
			}
		} else {
			k = (float) (kmPath - (dist - myKm * 1000)) / kmPath;
			myKm++;
			if ( listSpeedKM.size() >= 1) {
				listSpeedKM.add((int) ((Integer.valueOf(datas[mTimeNum]) - listSpeedKM
						.get(listSpeedKM.size() - 1)) * k
						+ listSpeedKM.get(listSpeedKM.size() - 1)));
			} else {

				listSpeedKM.add(((int) ((Integer.valueOf(datas[mTimeNum]) * k))));
			}
		}

	}

	

	@Override
	public void onClick(View v) {

	}

	/**
	 * Looks the device model up in the local table; serial is used only for the server request
	 * when the model is not stored.
	 */
	private ThreadmilModel findTreadmilDB(String model, String serial) {
		Treadmil_db db = new Treadmil_db(getActivity());
		ThreadmilModel treadmilModel = db.queryObj(model);
		// A stored model with an empty image changes nothing but is still returned. The fallback
		// drawable follows the indoor type, with the treadmill image for types other than 0, 1, 2,
		// 3 and 5.
		if (treadmilModel != null && !treadmilModel.equals("")) {
			String image;
			image = treadmilModel.getImage();
			if (image != null && !image.equals("")) {
				if (Integer.valueOf(itemEntity.getType()) == 0) {
					HttpUtils.setDeviceImg(image, itemEntity
							.getModel(), sport_record_background1,R.drawable.jilumoren_paobuji_path);
				} else if (Integer.valueOf(itemEntity.getType()) == 2) {
					HttpUtils.setDeviceImg(image, itemEntity
							.getModel(), sport_record_background1,R.drawable.jilumoren_jianshenche_path);
				} else if (Integer.valueOf(itemEntity.getType()) == 3) {
					HttpUtils.setDeviceImg(image, itemEntity
							.getModel(), sport_record_background1,R.drawable.jilumoren_huachuanji_path);
				} else if (Integer.valueOf(itemEntity.getType()) == 1) {
					HttpUtils.setDeviceImg(image, itemEntity
							.getModel(), sport_record_background1,R.drawable.jilumoren_tuoyuanji_path);
				} else if (Integer.valueOf(itemEntity.getType()) == 5) {
					HttpUtils.setDeviceImg(image, itemEntity
							.getModel(), sport_record_background1,R.drawable.zoubuji);
				}else{
					HttpUtils.setDeviceImg(image, itemEntity
							.getModel(), sport_record_background1,R.drawable.jilumoren_paobuji_path);
				}


			}
			return treadmilModel;
		} else {

			// With no stored model and the network up, the fetch runs in the background and this
			// method returns null at once.
			if (mConnect.isNetOpen() && mConnect.isNetAvailable()) {
				new UploadData().execute(model, serial);
			}
		}
		return null;
	}

	/**
	 * Fetches device details by model and serial. On a reply without "err", it stores the fields
	 * it finds, each defaulting to "", in the local device table and keeps the image for
	 * onPostExecute; doInBackground always returns null.
	 */
	private class UploadData extends AsyncTask<String, Void, String> {
		String resul = "";
		String image = "";

		@Override
		protected String doInBackground(String... params) {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("model", params[0]);
			map.put("serial", params[1]);
			// Runs on the worker thread, so the database insert below also happens off the main
			// thread.
			resul = mConnect.sendHttp(Utility.device_url, map);

			if (resul != null) {
				try {
					JSONObject job = new JSONObject(resul);
					if (!job.has("err")) {

						String model = "";
						String url = "";
						String name = "";
						String manufacturer = "";
						String remark = "";
						String params_s = "";

						if (job.has("model")) {
							model = job.getString("model");
						}
						if (job.has("url")) {
							url = job.getString("url");
						}
						if (job.has("image")) {
							image = job.getString("image");
						}

						if (job.has("name")) {
							name = job.getString("name");
						}

						if (job.has("manufacturer")) {
							manufacturer = job.getString("manufacturer");
						}

						if (job.has("remark")) {
							remark = job.getString("remark");
						}

						if (job.has("params")) {
							params_s = job.getString("params"); // *其它参数
						}

						Treadmil_db db = new Treadmil_db(getActivity());

						db.add(model, url, image, name, manufacturer, remark,
								params_s);

					}

				} catch (Exception e) {
					// Parsing or storing failures are only logged, and image keeps whatever was
					// read before the failure.
					e.printStackTrace();
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			if (Integer.valueOf(itemEntity.getType()) == 0) {
				HttpUtils.setDeviceImg(image, itemEntity
						.getModel(), sport_record_background1,R.drawable.jilumoren_paobuji_path);
			} else if (Integer.valueOf(itemEntity.getType()) == 2) {
				HttpUtils.setDeviceImg(image, itemEntity
						.getModel(), sport_record_background1,R.drawable.jilumoren_jianshenche_path);
			} else if (Integer.valueOf(itemEntity.getType()) == 3) {
				HttpUtils.setDeviceImg(image, itemEntity
						.getModel(), sport_record_background1,R.drawable.jilumoren_huachuanji_path);
			} else if (Integer.valueOf(itemEntity.getType()) == 1) {
				HttpUtils.setDeviceImg(image, itemEntity
						.getModel(), sport_record_background1,R.drawable.jilumoren_tuoyuanji_path);
			} else if (Integer.valueOf(itemEntity.getType()) == 5) {
				HttpUtils.setDeviceImg(image, itemEntity
						.getModel(), sport_record_background1,R.drawable.zoubuji);
			}else if (Integer.valueOf(itemEntity.getType()) == 12) {
				HttpUtils.setDeviceImg(image, itemEntity
						.getModel(), sport_record_background1,R.drawable.jilumoren_huwaiqixing);
			}else if (Integer.valueOf(itemEntity.getType()) == 10) {
				HttpUtils.setDeviceImg(image, itemEntity
						.getModel(), sport_record_background1,R.drawable.jilumoren_huwaijianzou);
			}else if (Integer.valueOf(itemEntity.getType()) == 11) {
				HttpUtils.setDeviceImg(image, itemEntity
						.getModel(), sport_record_background1,R.drawable.jilumoren_huwaipaobu);
			}else{
				HttpUtils.setDeviceImg(image, itemEntity
						.getModel(), sport_record_background1,R.drawable.jilumoren_paobuji_path);
			}
			super.onPostExecute(result);
		}

	}

	/**
	 * Requests map points by mapid when logged in and online. When the message matches the
	 * expected literal, it extracts the first point's sample string with line breaks removed but
	 * does not keep it; its only lasting effect is the loadData(rid) call.
	 */
	class DownloadData_Mid extends AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(String... params) {

			if (Utility.isLogin && mConnect.isNetOpen()
					&& mConnect.isNetAvailable()) {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("mapid", params[0]);
				String resul = mConnect.sendHttp2(
						Utility.map_point_url, map);

				if (resul != null) {
					try {
						JSONObject job = new JSONObject(resul);
						String message = job.getString("message");
						if (message.equals("成功")) {
							job.getJSONObject("result")
									.getJSONArray("points").getJSONObject(0)
									.getString("sportdata").replace("\r", "")
									.replace("\n", "");
							loadData(rid);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
		}
	}

	/**
	 * Sets which comma-separated column of a sample holds distance, time and heart rate. The
	 * default layout "0" uses time 4, heart rate 3 and distance 5, or distance 7 for outdoor types
	 * 10 and up, and it does not set mHasHeartRate. Otherwise mDatatype gives one letter per
	 * column: "x,b,t,l" gives heart rate 1, time 2 and distance 3, and enables heart rate.
	 */
	public void getDataNum() {

		if (mDatatype.equals("0")) {
			mDistanceNum = 5;
			mTimeNum = 4;
			mHeartRateNum = 3;

			if (Integer.valueOf(mType)>= 10) {
				mDistanceNum = 7;
			}

		} else {
			String[] str = mDatatype.split(",");
			for (int i = 0; i < str.length; i++) {
				if (str[i].equals("l")) {
					mDistanceNum = i;
				}
				if (str[i].equals("t")) {
					mTimeNum = i;
				}
				if (str[i].equals("b")) {
					mHeartRateNum = i;
					mHasHeartRate = true;
				}
			}
		}

	}

}

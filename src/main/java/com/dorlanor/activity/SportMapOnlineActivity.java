/*
 * Shows the current user's online indoor maps for one sport type at a time, in a pull-to-refresh
 * list that loads 20 rows per page, with one radio button per type. onCreate reads the maps stored
 * locally and starts a sync that returns the server's list of this user's map ids. When that reply
 * arrives, local rows the server no longer lists are deleted, missing maps are downloaded by id
 * and saved with their image, and the first page is requested. Page replies go through
 * handlerShowMyMapDataList, which replaces or appends mapDataBeans, keeps a per-type cache and
 * rebuilds the list rows. Every request also schedules runnableAllMap after 10 seconds, and each
 * page reply or tab switch cancels it.
 */
package com.dorlanor.activity;

import android.app.ListActivity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.custom.MyRefreshLayout;
import com.db.MapData_db;
import com.dorlanor.adapter.MyListImageAndTextListAdapter;
import com.dorlanor.asynctask.MapOnlineDownLoadData;
import com.dorlanor.asynctask.UidDownloadData;
import com.dorlanor.bean.IndoorMapDataBean;
import com.dorlanor.custom.CompetitionAsyncImageLoader;
import com.dorlanor.custom.MyListImageAndText;
import com.dravitro.IndoorConnectedActivity;
import com.sunny.R;
import com.utils.DisplayUtil;
import com.utils.GetPerson;
import com.utils.NetConnect;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class SportMapOnlineActivity extends ListActivity implements MyRefreshLayout.OnLoadListener, SwipeRefreshLayout.OnRefreshListener,OnClickListener {

	private NetConnect mConnect = null;
	MyListImageAndTextListAdapter adapter;
	Toast toast = null;
	/**
	 * Maps of the tab now shown; replies and cached tabs fill it, and addMyMapData turns it into
	 * list rows.
	 */
	List<IndoorMapDataBean> mapDataBeans = new ArrayList<IndoorMapDataBean>();

	/**
	 * Rows handed to the adapter, rebuilt from mapDataBeans; its size is the offset for the next
	 * page.
	 */
	List<MyListImageAndText> dataArray = new ArrayList<MyListImageAndText>();

	MyRefreshLayout refresh_view;
	/**
	 * True when the next page reply is a first page that replaces the list; false when it is
	 * appended.
	 */
	private boolean isRefresh = true;
	/**
	 * Becomes false once a page brings fewer than 20 rows, after which onLoad only stops the
	 * loading spinner.
	 */
	public boolean canLoad = true;
	private LinearLayout back;

	/**
	 * Map ids from the last sync, kept static; when the server answers "-1" it holds only -1.
	 */
	public static List<Integer> myMids = new ArrayList<Integer>();
	public static boolean isLoading = true;

	/**
	 * onResume rebuilds the rows only after the first page reply or a timeout has cleared this
	 * flag.
	 */
	private boolean firstLoadData = true;

	private RadioButton maponline_treadminll, maponline_stationarybikes,
			maponline_walkmill, maponline_technogym, maponline_rowing;

	private TextView my_maponline,maponline_online_not_map;

	private MapData_db mapData_db = null;
	/**
	 * Runs runnableAllMap 10 seconds after a request unless a reply or tab switch removes it
	 * first.
	 */
	private Handler handlerTimeout = new Handler();

	private SharedPreferences sharedPreferences = null;
	private String language;
	private Locale locale;
	private String locale_language;
	/**
	 * Either "zh" or "en"; passed to the adapter.
	 */
	private String map_language;

	/**
	 * 现在是第几种运动模式
	 */
	public static int mapType = UidDownloadData.MAPTYPE_Treadmill;
	/**
	 * Number of locally stored maps whose type equals the current type, kept up to date through
	 * dataNum.
	 */
	public static int mapNum = 0;
	/**
	 * Per-type cache keyed by the type in msg.arg1: each first page replaces its entry and later
	 * pages are appended.
	 */
	private HashMap<Integer, List<IndoorMapDataBean>> hashMapType = new HashMap<Integer, List<IndoorMapDataBean>>();
	/**
	 * The user's maps read from MapData_db by getLocalMap.
	 */
	private List<IndoorMapDataBean> imageAndTextsList = new ArrayList<IndoorMapDataBean>();
	/**
	 * Ids of local maps, used to skip downloading maps already stored; getLocalMap appends to it
	 * and nothing clears it.
	 */
	private List<Integer> myMidsLocal = new ArrayList<>();

	private MapOnlineDownLoadData mapOnlineDownLoadData;
	private CompetitionAsyncImageLoader competitionAsyncImageLoader;
	private LinearLayout maponline_radiogroup;
	/**
	 * getLocalMap runs before the sync so its reply can compare server ids with local ones, and
	 * mapType is reset before initMapType may replace it from the intent.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fitshow_maponline);
		DisplayUtil.initSystemBar(this);
		mConnect = new NetConnect(this);
		mapData_db = new MapData_db(this);
		mapOnlineDownLoadData = new MapOnlineDownLoadData(this);
		competitionAsyncImageLoader = new CompetitionAsyncImageLoader(this);
		getLocalMap();
		mapType = UidDownloadData.MAPTYPE_Treadmill;
		sharedPreferences = getSharedPreferences("language_setting", MODE_PRIVATE);
		language = sharedPreferences.getString("language", "default");
		locale = Locale.getDefault();
		locale_language = locale.getLanguage();
		// Stored "zh" or "en" is used as is; "default" follows the device language, so a device
		// set to "fr" gives "en"; any other stored value gives "zh".
		if(language.equals("zh")) {
			map_language = "zh";
		} else if(language.equals("default")) {
			if(locale_language.endsWith("zh")) {
				map_language = "zh";
			} else {
				map_language = "en";
			}
		} else if(language.equals("en")) {
			map_language = "en";
		} else {
			map_language = "zh";
		}
		maponline_treadminll = (RadioButton) findViewById(R.id.maponline_treadminll);
		maponline_stationarybikes = (RadioButton) findViewById(R.id.maponline_stationarybikes);
		maponline_walkmill = (RadioButton) findViewById(R.id.maponline_walkmill);
		maponline_technogym = (RadioButton) findViewById(R.id.maponline_technogym);
		maponline_rowing = (RadioButton) findViewById(R.id.maponline_rowing);
		maponline_radiogroup = (LinearLayout) findViewById(R.id.maponline_radiogroup);
		maponline_treadminll.setOnClickListener(this);
		maponline_stationarybikes.setOnClickListener(this);
		maponline_walkmill.setOnClickListener(this);
		maponline_technogym.setOnClickListener(this);
		maponline_rowing.setOnClickListener(this);

		// Must run after the radio buttons are looked up, since it checks one of them.
		initMapType();
		maponline_online_not_map = (TextView)findViewById(R.id.maponline_online_not_map);
		back = (LinearLayout) findViewById(R.id.back_btn);
		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				setResult(1,null);
				finish();
			}
		});

		my_maponline = (TextView) findViewById(R.id.my_maponline);
		my_maponline.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The local list opens only while the row of type buttons is on screen.
				if(maponline_radiogroup.isShown()) {
					startActivity(new Intent(SportMapOnlineActivity.this, SportMapOnlineLocalActivity.class));
				}
			}
		});
		refresh_view = (MyRefreshLayout) findViewById(R.id.refresh_view);

		// Spinner starts before the sync; the sync reply then asks for the first page.
		refreshDialog();
		refresh_view.setOnRefreshListener(this);
		refresh_view.setOnLoadListener(this);
		mapOnlineDownLoadData.synchrodata(this, handlerShowMyMapDataList);
		// Timeout for the sync; the sync reply removes it and schedules a new one for the page
		// request.
		handlerTimeout.postDelayed(runnableAllMap, 10000);
	}

	/*
	 * 刷新
	 */
	private void refreshDialog() {
		// Posted to the view's queue, so the spinner is started after the current code returns
		// instead of inside it.
		refresh_view.post(new Runnable() {
			@Override
			public void run() {
				refresh_view.setRefreshing(true);
			}
		});
	}

	/**
	 * Local maps are read again on every return so mapNum matches the database, and rows are
	 * rebuilt only once a first reply or timeout has happened; the adapter is told to redraw only
	 * when there are rows.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		getLocalMap();
		mapNum = dataNum(mapType);
		if(!firstLoadData) {
			dataArray.clear();
			for (int i = 0; i < mapDataBeans.size(); i++) {
				IndoorMapDataBean imageAndText = mapDataBeans.get(i);
				MyListImageAndText myListImageAndText = new MyListImageAndText();
				myListImageAndText.setMapid(imageAndText.getMid());
				myListImageAndText.setImage(imageAndText.getImageUrl());
				myListImageAndText.setCompetitonName(imageAndText.getMapName());
				myListImageAndText.setCompetitonNameEn(imageAndText.getMapNameEn());
				myListImageAndText.setType(imageAndText.getType());
				myListImageAndText.setDistance(imageAndText.getSumDistance());
				myListImageAndText.setHot(imageAndText.getHot());
				myListImageAndText.setDrawerType(imageAndText.getDrawerType());
				myListImageAndText.setMember(imageAndText.getMember());
				dataArray.add(myListImageAndText);
			}
			if(dataArray.size() > 0) {
				maponline_online_not_map.setVisibility(View.GONE);
			} else {
				maponline_online_not_map.setVisibility(View.VISIBLE);
			}
			if (adapter != null && dataArray.size() > 0) {
				adapter.notifyDataSetChanged();
			}
		}
	}

	/*
	 * 把地图数据显示到列表
	 */
	private void addMyMapData() {
		// Copies each bean's fields into a row object; the adapter is created on the first call
		// and keeps the same dataArray instance, so later calls only need notifyDataSetChanged.
		dataArray.clear();
		for (int i = 0; i < mapDataBeans.size(); i++) {
			IndoorMapDataBean imageAndText = mapDataBeans.get(i);
			MyListImageAndText myListImageAndText = new MyListImageAndText();
			myListImageAndText.setMapid(imageAndText.getMid());
			myListImageAndText.setImage(imageAndText.getImageUrl());
			myListImageAndText.setCompetitonName(imageAndText.getMapName());
			myListImageAndText.setCompetitonNameEn(imageAndText.getMapNameEn());
			myListImageAndText.setType(imageAndText.getType());
			myListImageAndText.setDistance(imageAndText.getSumDistance());
			myListImageAndText.setHot(imageAndText.getHot());
			myListImageAndText.setDrawerType(imageAndText.getDrawerType());
			myListImageAndText.setMember(imageAndText.getMember());
			dataArray.add(myListImageAndText);
		}
		if(dataArray.size() > 0) {
			maponline_online_not_map.setVisibility(View.GONE);
		} else {
			maponline_online_not_map.setVisibility(View.VISIBLE);
		}
		if (adapter == null) {
			adapter = new MyListImageAndTextListAdapter(this, dataArray, getListView(), map_language, this);
			setListAdapter(adapter);
		}
		adapter.notifyDataSetChanged();
	}

	/**
	 * One Toast is reused, so repeated timeouts replace its text instead of stacking messages.
	 */
	private void showTextToast(String msg) {
		if (toast == null) {
			toast = Toast.makeText(this, msg, Toast.LENGTH_SHORT);
		} else {
			toast.setText(msg);
		}
		toast.show();
	}

	/**
	 * Stops the running download and the pending timeout before the activity goes away.
	 */
	@Override
	protected void onDestroy() {
		mapOnlineDownLoadData.cancelUidDownload();
		handlerTimeout.removeCallbacks(runnableAllMap);
		super.onDestroy();
	}

	/**
	 * Pull to refresh asks again for the first 20 rows of the current type.
	 */
	@Override
	public void onRefresh() {
		isRefresh = true;
		mapOnlineDownLoadData.uidDownloadMapData(this, handlerShowMyMapDataList,
				0, 20, mapType);
		handlerTimeout.postDelayed(runnableAllMap, 10000);
	}

	/**
	 * isRefresh is cleared so the reply is appended rather than replacing the list.
	 */
	@Override
	public void onLoad() {
		isLoading = true;
		isRefresh = false;
		if (canLoad) {
			// Paging offset follows the rows already shown. With 20 rows displayed, the next
			// request asks for 20 rows starting at offset 20.
			mapOnlineDownLoadData.uidDownloadMapData(this,
					handlerShowMyMapDataList, dataArray.size(), 20, mapType);
			handlerTimeout.postDelayed(runnableAllMap, 10000);
		} else {
			refresh_view.setLoading(false);
		}
	}

	/**
	 * 添加当前运动模式的该地图到数据库 和刷新相应界面
	 */
	private Handler handlerShowMyMapDataList = new Handler() {
		// msg.arg1 carries the type a page was requested for; a page for a type that is no longer
		// mapType changes neither mapDataBeans nor the cache.
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == MapOnlineDownLoadData.UID_DOWNLOAD_DATA) {
				refresh_view.setRefreshing(false);
				refresh_view.setLoading(false);
				if (isRefresh) {
					if (mapType == msg.arg1) {
						mapDataBeans.clear();
						mapDataBeans.addAll(((List<IndoorMapDataBean>) msg.obj));
						// The first page for a type replaces its cache. Switching back to that tab
						// shows the cache instead of downloading again.
						List<IndoorMapDataBean> dataBeans = new ArrayList<>();
						dataBeans.addAll(mapDataBeans);
						// Stored as a separate list, so later clears of mapDataBeans leave the
						// cache intact.
						hashMapType.put(msg.arg1, dataBeans);
					}
					// Uses the size after replacement: a first page of 12 rows sets canLoad false,
					// one of 20 sets it true.
					if (mapDataBeans.size() < 20) {
						canLoad = false;
					} else {
						canLoad = true;
					}
				} else {
					// Appending example: 20 rows shown and a reply of 7 leaves 27 rows and canLoad
					// false.
					List<IndoorMapDataBean> list = (List<IndoorMapDataBean>) msg.obj;
					if (list.size() < 20) {
						canLoad = false;
					} else {
						canLoad = true;
					}
					for (int i = 0; i < list.size(); i++) {
						if (mapType == msg.arg1) {
							mapDataBeans.add(list.get(i));
							// Appended pages reach the cache only when a first page for that type
							// already created its entry.
							if (hashMapType.get(msg.arg1) != null) {
								hashMapType.get(msg.arg1).add(list.get(i));
							}
						}
					}
				}
				// Any page reply cancels the timeout and clears both loading flags before the rows
				// are rebuilt.
				handlerTimeout.removeCallbacks(runnableAllMap);
				firstLoadData = false;
				isLoading = false;
				addMyMapData();
			} else if (msg.what == MapOnlineDownLoadData.RETURN_SYNCHRODATA) {
				// The sync reply holds either the string "-1" or an array of id strings; each id
				// is parsed with Integer.valueOf.
				myMids.clear();
				if (!msg.obj.equals("-1")) {
					String[] mids = (String[]) msg.obj;
					for (int i = 0; i < mids.length; i++) {
						myMids.add(Integer.valueOf(mids[i]));
					}
					// Local rows whose id is not in the server list are deleted from MapData_db
					// for the current user's uid.
					for (int j = 0; j < imageAndTextsList.size(); j++) {
						if (!myMids.contains(imageAndTextsList.get(j).getMid())) {
							mapData_db.delete_info(
									GetPerson.getInstance().getPerson(
											SportMapOnlineActivity.this).getUid(),
									imageAndTextsList.get(j).getMid());
						}
					}
					// Each server id not found among local ids is fetched on its own; those
					// replies come back as MAPID_DOWNLOAD_DATA.
					for (int i = 0; i < myMids.size(); i++) {
						if (!myMidsLocal.contains(myMids.get(i))) {
							mapOnlineDownLoadData.midDownloadData(SportMapOnlineActivity.this, handlerShowMyMapDataList, myMids.get(i));
						}
					}
					// Local maps and the count are refreshed, the sync timeout is replaced, and
					// the page at offset dataArray.size(), 0 on first load, is requested.
					getLocalMap();
					mapNum = dataNum(mapType);
					handlerTimeout.removeCallbacks(runnableAllMap);
					mapOnlineDownLoadData.uidDownloadMapData(SportMapOnlineActivity.this,
							handlerShowMyMapDataList, dataArray.size(), 20, mapType);
					handlerTimeout.postDelayed(runnableAllMap, 10000);
				} else {
					// "-1" removes every local row of this user one by one, sets mapNum to 0 and
					// still requests the first page.
					while (imageAndTextsList.size() > 0) {
						mapData_db.delete_info(GetPerson.getInstance().getPerson(
								SportMapOnlineActivity.this).getUid(), imageAndTextsList
								.get(0).getMid());
						imageAndTextsList.remove(0);
					}
					mapNum = 0;
					myMids.add(-1);
					handlerTimeout.removeCallbacks(runnableAllMap);
					mapOnlineDownLoadData.uidDownloadMapData(SportMapOnlineActivity.this,
							handlerShowMyMapDataList, dataArray.size(), 20, mapType);
					handlerTimeout.postDelayed(runnableAllMap, 10000);
				}
			} else if (msg.what == MapOnlineDownLoadData.MAPID_DOWNLOAD_DATA) {
				// The image may come back at once from loadBitmap or later through the callback;
				// either path stores it as PNG bytes, saves the map and recounts local maps.
				if (msg.obj != null) {
					IndoorMapDataBean mapDataBean = new IndoorMapDataBean();
					mapDataBean = (IndoorMapDataBean) msg.obj;
					final IndoorMapDataBean finalImageAndText = mapDataBean;
					Bitmap bitmap = competitionAsyncImageLoader.loadBitmap(mapDataBean.getMid(), mapDataBean.getImageUrl(), new CompetitionAsyncImageLoader.ImageCallback() {

						@Override
						public void imageLoaded(final Bitmap imageBitmap, String imageUrl) {
							if (imageBitmap != null) {
								finalImageAndText.setMapImg(Bitmap2Bytes(imageBitmap));
								mapData_db.add(finalImageAndText);
								getLocalMap();
								mapNum = dataNum(mapType);
							}
						}
					});
					if (bitmap != null) {
						mapDataBean.setMapImg(Bitmap2Bytes(bitmap));
						mapData_db.add(mapDataBean);
						getLocalMap();
						mapNum = dataNum(mapType);
					}
				}
			}
		};
	};

	/**
	 * Timeout: stops both spinners, cancels the download, shows the network message and clears
	 * firstLoadData so onResume can rebuild the rows.
	 */
	Runnable runnableAllMap = new Runnable() {
		@Override
		public void run() {
			firstLoadData = false;
			refresh_view.setRefreshing(false);
			refresh_view.setLoading(false);
			mapOnlineDownLoadData.cancelUidDownload();
			showTextToast(getResources().getString(R.string.please_inspect_internet));
		}
	};

	/*
	 * 初始化
	 */
	private void initMapType() {
		// Opened from a connected machine: its map type's tab comes first.
		if (IndoorConnectedActivity.CHOICE_MAPTYPE.equals(getIntent().getStringExtra(IndoorConnectedActivity.CHOICE_MAPTYPE))) {
			mapType = getIntent().getIntExtra(IndoorConnectedActivity.MAPTYPE, mapType);
		}
		// Checks the button for the chosen type; any other value checks the treadmill button while
		// mapType keeps that value.
		if (mapType == UidDownloadData.MAPTYPE_Stationarybikes) {
			maponline_stationarybikes.setChecked(true);
		} else if (mapType == UidDownloadData.MAPTYPE_Walk_Treadmill) {
			maponline_walkmill.setChecked(true);
		} else if (mapType == UidDownloadData.MAPTYPE_Technogym) {
			maponline_technogym.setChecked(true);
		} else if (mapType == UidDownloadData.MAPTYPE_Rowing) {
			maponline_rowing.setChecked(true);
		} else {
			maponline_treadminll.setChecked(true);
		}
	}

	/**
	 * Every branch does the same for its type: cancel the running download and timeout, stop the
	 * spinners, recount local maps, then show the cached list or request the first 20 rows.
	 * mapType is set after the request; the reply arrives later through the handler and compares
	 * against the new value.
	 */
	@Override
	public void onClick(View v) {
		if(v == maponline_treadminll) {
			mapOnlineDownLoadData.cancelUidDownload();
			handlerTimeout.removeCallbacks(runnableAllMap);
			refresh_view.setRefreshing(false);
			refresh_view.setLoading(false);
			int maptype = UidDownloadData.MAPTYPE_Treadmill;
			mapNum = dataNum(maptype);
			if(hashMapType.containsKey(maptype)){
				mapDataBeans.clear();
				mapDataBeans.addAll(hashMapType.get(maptype));
				// For a cached list, paging stays open only if it holds at least 20 rows.
				canLoad = mapDataBeans.size() >= 20;
				addMyMapData();
			} else {
				refreshDialog();
				isRefresh = true;
				mapOnlineDownLoadData.uidDownloadMapData(SportMapOnlineActivity.this,
						handlerShowMyMapDataList, 0, 20, maptype);
				handlerTimeout.postDelayed(runnableAllMap, 10000);
			}
			mapType = UidDownloadData.MAPTYPE_Treadmill;
		} else if(v == maponline_stationarybikes) {
			mapOnlineDownLoadData.cancelUidDownload();
			handlerTimeout.removeCallbacks(runnableAllMap);
			refresh_view.setRefreshing(false);
			refresh_view.setLoading(false);
			int maptype = UidDownloadData.MAPTYPE_Stationarybikes;
			mapNum = dataNum(maptype);
			if(hashMapType.containsKey(maptype)){
				mapDataBeans.clear();
				mapDataBeans.addAll(hashMapType.get(maptype));
				canLoad = mapDataBeans.size() >= 20;
				addMyMapData();
			} else {
				refreshDialog();
				isRefresh = true;
				mapOnlineDownLoadData.uidDownloadMapData(SportMapOnlineActivity.this,
						handlerShowMyMapDataList, 0, 20, maptype);
				handlerTimeout.postDelayed(runnableAllMap, 10000);
			}
			mapType = UidDownloadData.MAPTYPE_Stationarybikes;
		} else if(v == maponline_walkmill) {
			mapOnlineDownLoadData.cancelUidDownload();
			handlerTimeout.removeCallbacks(runnableAllMap);
			refresh_view.setRefreshing(false);
			refresh_view.setLoading(false);
			int maptype = UidDownloadData.MAPTYPE_Walk_Treadmill;
			mapNum = dataNum(maptype);
			if(hashMapType.containsKey(maptype)){
				mapDataBeans.clear();
				mapDataBeans.addAll(hashMapType.get(maptype));
				canLoad = mapDataBeans.size() >= 20;
				addMyMapData();
			} else {
				refreshDialog();
				isRefresh = true;
				mapOnlineDownLoadData.uidDownloadMapData(SportMapOnlineActivity.this,
						handlerShowMyMapDataList, 0, 20, maptype);
				handlerTimeout.postDelayed(runnableAllMap, 10000);
			}
			mapType = UidDownloadData.MAPTYPE_Walk_Treadmill;
		} else if(v == maponline_technogym) {
			mapOnlineDownLoadData.cancelUidDownload();
			handlerTimeout.removeCallbacks(runnableAllMap);
			refresh_view.setRefreshing(false);
			refresh_view.setLoading(false);
			int maptype = UidDownloadData.MAPTYPE_Technogym;
			mapNum = dataNum(maptype);
			if(hashMapType.containsKey(maptype)){
				mapDataBeans.clear();
				mapDataBeans.addAll(hashMapType.get(maptype));
				canLoad = mapDataBeans.size() >= 20;
				addMyMapData();
			} else {
				refreshDialog();
				isRefresh = true;
				mapOnlineDownLoadData.uidDownloadMapData(SportMapOnlineActivity.this,
						handlerShowMyMapDataList, 0, 20, maptype);
				handlerTimeout.postDelayed(runnableAllMap, 10000);
			}
			mapType = UidDownloadData.MAPTYPE_Technogym;
		} else if(v == maponline_rowing) {
			mapOnlineDownLoadData.cancelUidDownload();
			handlerTimeout.removeCallbacks(runnableAllMap);
			refresh_view.setRefreshing(false);
			refresh_view.setLoading(false);
			int maptype = UidDownloadData.MAPTYPE_Rowing;
			mapNum = dataNum(maptype);
			if(hashMapType.containsKey(maptype)){
				mapDataBeans.clear();
				mapDataBeans.addAll(hashMapType.get(maptype));
				canLoad = mapDataBeans.size() >= 20;
				addMyMapData();
			} else {
				refreshDialog();
				isRefresh = true;
				mapOnlineDownLoadData.uidDownloadMapData(SportMapOnlineActivity.this,
						handlerShowMyMapDataList, 0, 20, maptype);
				handlerTimeout.postDelayed(runnableAllMap, 10000);
			}
			mapType = UidDownloadData.MAPTYPE_Rowing;
		}
	}

	/*
	 * 从数据库读取已下载地图
	 */
	private void getLocalMap() {
		// Reads all maps stored for the current user's uid and copies them into imageAndTextsList;
		// each id is appended to myMidsLocal.
		imageAndTextsList.clear();
		List<IndoorMapDataBean> localMapInfo = mapData_db
				.select(GetPerson.getInstance().getPerson(this).getUid());
		for (int i = 0; i < localMapInfo.size(); i++) {
			imageAndTextsList.add(localMapInfo.get(i));
		}
		for (int i = 0; i < imageAndTextsList.size(); i++) {
			myMidsLocal.add(imageAndTextsList.get(i).getMid());
		}
	}

	/**
	 * bitmap转换byte[]
	 */
	public byte[] Bitmap2Bytes(Bitmap bm) {
		// PNG is lossless, so the quality argument of 100 has no effect on the output.
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
		return baos.toByteArray();
	}

	/**
	 * Counts local maps whose type matches the argument: with local types treadmill, treadmill and
	 * rowing, the treadmill count is 2.
	 */
	public int dataNum(int mapTyep) {
		int mapnum = 0;
		for(int i = 0 ; i < imageAndTextsList.size(); i ++) {
			if(imageAndTextsList.get(i).getType() == mapTyep) {
				mapnum ++;
			}
		}
		return mapnum;
	}
}

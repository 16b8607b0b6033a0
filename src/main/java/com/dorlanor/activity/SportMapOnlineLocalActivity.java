/*
 * Shows the user's locally stored maps for one machine type at a time and keeps the local map
 * table in step with the server's list. On create, a sync starts with a ten-second timeout. The
 * handler deletes stored rows the server no longer lists, requests maps that are listed but not
 * stored, and stores each downloaded map with its image. indoorMapDataBeans caches the user's
 * table rows, and imageAndTextsList holds the rows whose type equals localMapType and backs the
 * adapter. Type buttons refilter the cache, and swipe-delete removes a map remotely and then
 * locally.
 */
package com.dorlanor.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.db.MapData_db;
import com.dorlanor.asynctask.MapOnlineDownLoadData;
import com.dorlanor.asynctask.UidDownloadData;
import com.dorlanor.bean.IndoorMapDataBean;
import com.dorlanor.custom.CompetitionAsyncImageLoader;
import com.dorlanor.custom.LoadingDialog;
import com.dorlanor.custom.MyListViewItemCache;
import com.dorlanor.custom.swipemenulistview.SwipeMenu;
import com.dorlanor.custom.swipemenulistview.SwipeMenuCreator;
import com.dorlanor.custom.swipemenulistview.SwipeMenuItem;
import com.dorlanor.custom.swipemenulistview.SwipeMenuListView;
import com.dravitro.IndoorConnectedActivity;
import com.sunny.R;
import com.utils.DisplayUtil;
import com.utils.GetPerson;
import com.utils.NetConnect;
import com.utils.SetupUtil;
import com.utils.Utils;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SportMapOnlineLocalActivity extends Activity implements AdapterView.OnItemClickListener, View.OnClickListener
{

	private SwipeMenuListView listView;
	private LinearLayout back;
	private AppAdapter mAdapter;
	private TextView maponline_local_not_map, my_maponlinelocal_num;
	private RadioButton maponline_treadminll, maponline_stationarybikes, maponline_walkmill, maponline_technogym,
			maponline_rowing;
	private LinearLayout maponline_radiogroup;
	private CompetitionAsyncImageLoader competitionAsyncImageLoader;
	/**
	 * Map ids from the server's sync reply; rows are only ever added to this list here, never
	 * cleared.
	 */
	private List<Integer> myMids = new ArrayList<Integer>();
	/**
	 * Map ids of every cached table row, gathered at sync time so that server ids with no stored
	 * row can be picked out for download.
	 */
	private List<Integer> myMidsLocal = new ArrayList<Integer>();
	/**
	 * Rows of the current type only; the adapter reads this list directly, so each change to it is
	 * followed by notifyDataSetChanged.
	 */
	private List<IndoorMapDataBean> imageAndTextsList = new ArrayList<IndoorMapDataBean>();
	private MapData_db data_db = null;
	private NetConnect mConnect = null;
	private String map_language, language;
	private Locale locale;
	private String locale_language;
	/**
	 * List position of the row being swipe-deleted; the delete reply reads the row's mid from this
	 * position.
	 */
	private int removePositon;
	private SetupUtil setupUtil;
	LoadingDialog loadingDialog;
	Dialog dialog;
	MapOnlineDownLoadData mapOnlineDownLoadData;
	Toast toast = null;
	IndoorMapDataBean indoorMapDataBean;
	List<IndoorMapDataBean> indoorMapDataBeans;
	/**
	 * Carries the ten-second timeout for the sync and delete requests; each success branch of the
	 * handler removes it.
	 */
	private Handler handlerTimeout = new Handler();
	private SharedPreferences sharedPreferences = null;
	/**
	 * Machine type shown now; it starts from SportMapOnlineActivity.mapType, may be replaced from
	 * the intent, and changes with the type buttons.
	 */
	private int localMapType = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_fitshow_maplocal);
		DisplayUtil.initSystemBar(this);
		competitionAsyncImageLoader = new CompetitionAsyncImageLoader(this);
		listView = (SwipeMenuListView) findViewById(R.id.swipemenulistview);
		maponline_local_not_map = (TextView) findViewById(R.id.maponline_local_not_map);
		my_maponlinelocal_num = (TextView) findViewById(R.id.my_maponlinelocal_num);
		mConnect = new NetConnect(this);
		data_db = new MapData_db(this);
		setupUtil = new SetupUtil(this);
		loadingDialog = new LoadingDialog(this);
		mapOnlineDownLoadData = new MapOnlineDownLoadData(this);
		// Starts from the type last chosen on the online map screen, read from a static field of
		// that activity.
		localMapType = SportMapOnlineActivity.mapType;
		getLanguage();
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
		// Checks the button for the starting type first; initMapType may then switch the type from
		// the intent and check again.
		choiceMapType();
		initMapType();

		back = (LinearLayout) findViewById(R.id.back_btn);
		back.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
		mAdapter = new AppAdapter();
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(this);
		SwipeMenuCreator creator = new SwipeMenuCreator()
		{
			@Override
			public void create(SwipeMenu menu)
			{
				SwipeMenuItem openItem = new SwipeMenuItem(SportMapOnlineLocalActivity.this);
				// Each row gets one red delete action, whose index 0 is the case onMenuItemClick
				// handles.
				openItem.setBackground(new ColorDrawable(Color.rgb(239, 34, 34)));
				openItem.setWidth(dp2px(70));
				openItem.setIcon(R.drawable.ic_delete);
				menu.addMenuItem(openItem);

			}
		};

		listView.setMenuCreator(creator);
		listView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener()
		{
			@Override
			public void onMenuItemClick(int position, SwipeMenu menu, int index)
			{
				IndoorMapDataBean myCompetition = imageAndTextsList.get(position);
				switch (index)
				{
					case 0:
						// The timeout is armed before the request is sent, so a request that never
						// answers still closes the dialog after ten seconds.
						handlerTimeout.postDelayed(runnableAllMap, 10000);
						dialog = loadingDialog.createLoadingDialog(getResources().getString(R.string.deleteing));
						dialog.show();
						mapOnlineDownLoadData.deleteMapData(SportMapOnlineLocalActivity.this, handler,
								myCompetition.getMid(), position);
						// The reply handler reads imageAndTextsList at this position to find which
						// mid to drop from SportMapOnlineActivity.myMids.
						removePositon = position;
						break;
				}
			}
		});

		listView.setOnSwipeListener(new SwipeMenuListView.OnSwipeListener()
		{

			@Override
			public void onSwipeStart(int position)
			{

			}

			@Override
			public void onSwipeEnd(int position)
			{
			}
		});

		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
		{

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
			{
				// Returning false leaves long presses unhandled.
				return false;
			}

		});
		// A sync runs on each create, and its reply comes back through handler.
		dialog = loadingDialog.createLoadingDialog(getResources().getString(R.string.maponline_local_sync));
		dialog.show();
		handlerTimeout.postDelayed(runnableAllMap, 10000);
		mapOnlineDownLoadData.synchrodata(this, handler);

	}

	private void choiceMapType()
	{
		// Only these five types check a button; any other value leaves the buttons unchanged.
		if (localMapType == UidDownloadData.MAPTYPE_Treadmill)
		{
			maponline_treadminll.setChecked(true);
		} else if (localMapType == UidDownloadData.MAPTYPE_Stationarybikes)
		{
			maponline_stationarybikes.setChecked(true);
		} else if (localMapType == UidDownloadData.MAPTYPE_Technogym)
		{
			maponline_technogym.setChecked(true);
		} else if (localMapType == UidDownloadData.MAPTYPE_Walk_Treadmill)
		{
			maponline_walkmill.setChecked(true);
		} else if (localMapType == UidDownloadData.MAPTYPE_Rowing)
		{
			maponline_rowing.setChecked(true);
		}
	}

	@Override
	protected void onDestroy()
	{
		// Removes the pending timeout so it can't cancel tasks or show a toast after the activity
		// is gone.
		handlerTimeout.removeCallbacks(runnableAllMap);
		super.onDestroy();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// indoorMapDataBeans is first filled here. The handler branches and the type buttons read
		// this cached copy rather than querying again; the sync refills it after changing the table.
		indoorMapDataBeans = data_db.select(GetPerson.getInstance().getPerson(this).getUid());
		readMyMapData();
		if (mAdapter == null)
		{
			mAdapter = new AppAdapter();
			listView.setAdapter(mAdapter);
		} else
		{
			mAdapter.notifyDataSetChanged();
		}
	}

	/**
	  * @方法说明:   获取预设语言 
	 */
	private void getLanguage()
	{
		// Sets map_language to "zh" or "en". A stored "zh" or "en" is used as is. "default"
		// follows the system locale, so "fr" gives "en". Any other stored value gives "zh".
		sharedPreferences = getSharedPreferences("language_setting", MODE_PRIVATE);
		language = sharedPreferences.getString("language", "default");
		locale = Locale.getDefault();
		locale_language = locale.getLanguage();
		if (language.equals("zh"))
		{
			map_language = "zh";
		} else if (language.equals("default"))
		{
			if (locale_language.endsWith("zh"))
			{
				map_language = "zh";
			} else
				map_language = "en";
		} else if (language.equals("en"))
		{
			map_language = "en";
		} else
			map_language = "zh";
	}

	private void readMyMapData()
	{
		// Rebuilds the visible list from the cached rows without a database query. For example,
		// three cached rows of the current type give the label "(3/15)".
		imageAndTextsList.clear();
		for (int i = 0; i < indoorMapDataBeans.size(); i++)
		{
			if (indoorMapDataBeans.get(i).getType() == localMapType)
			{
				imageAndTextsList.add(indoorMapDataBeans.get(i));
			}
		}
		if (imageAndTextsList.size() > 0)
		{
			my_maponlinelocal_num.setText(
					getResources().getString(R.string.my_maponlinelocal_num) + "(" + imageAndTextsList.size() + "/15)");
			maponline_local_not_map.setVisibility(View.GONE);
		} else
		{
			maponline_local_not_map.setVisibility(View.VISIBLE);
			my_maponlinelocal_num.setText(getResources().getString(R.string.my_maponlinelocal_num) + "(" + 0 + "/15)");
		}
	}

	/**
	 * Runs on the main thread, so it can change the lists and views directly. msg.what selects the
	 * delete reply, the sync reply or a single-map download.
	 */
	private Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{

			if (msg.what == MapOnlineDownLoadData.DELETE_MAPDATA)
			{
				// Scans from the end and stops at the first match, so only one copy of the mid
				// leaves the shared static list.
				for (int i = SportMapOnlineActivity.myMids.size() - 1; i >= 0; i--)
				{
					if (SportMapOnlineActivity.myMids.get(i) == imageAndTextsList.get(removePositon).getMid())
					{
						SportMapOnlineActivity.myMids.remove(i);
						break;
					}
				}
				// The mid was read at removePositon above, before this removal shifts later rows
				// up.
				imageAndTextsList.remove(msg.arg2);
				// msg.arg1 is matched against mids. The cached copy and the table row are removed
				// only if the table still holds that mid for this user.
				if (data_db.find(Integer.valueOf(GetPerson.getInstance().getPerson(SportMapOnlineLocalActivity.this).getUid()),
						msg.arg1))
				{
					for (int i = 0; i < indoorMapDataBeans.size(); i++)
					{
						if (indoorMapDataBeans.get(i).getMid() == msg.arg1)
						{
							indoorMapDataBeans.remove(i);
							break;
						}
					}
					data_db.delete_info(GetPerson.getInstance().getPerson(SportMapOnlineLocalActivity.this).getUid(),
							msg.arg1);
				}

				mAdapter.notifyDataSetChanged();
				dialog.cancel();
				handlerTimeout.removeCallbacks(runnableAllMap);
				showTextToast(getResources().getString(R.string.delete_success));
				if (imageAndTextsList.size() > 0)
				{
					my_maponlinelocal_num.setText(
							getResources().getString(R.string.my_maponlinelocal_num) + "(" + imageAndTextsList.size() + "/15)");
					maponline_local_not_map.setVisibility(View.GONE);
				} else
				{
					maponline_local_not_map.setVisibility(View.VISIBLE);
					my_maponlinelocal_num.setText(getResources().getString(R.string.my_maponlinelocal_num) + "(" + 0 + "/15)");
				}
			} else if (msg.what == MapOnlineDownLoadData.RETURN_SYNCHRODATA)
			{
				// On a reply of "-1", the else branch clears every shown map. Any other reply is
				// cast to an array of mid strings.
				if (!msg.obj.equals("-1"))
				{
					dialog.cancel();
					handlerTimeout.removeCallbacks(runnableAllMap);
					String[] result = (String[]) msg.obj;
					// The last element is skipped, so a reply of {"5", "9", "12"} yields mids 5
					// and 9 only.
					for (int j = 0; j < result.length - 1; j++)
					{
						myMids.add(Integer.valueOf(result[j]));
					}
					for (int i = 0; i < indoorMapDataBeans.size(); i++)
					{
						myMidsLocal.add(indoorMapDataBeans.get(i).getMid());
					}
					// Only rows of the current type are checked against the server, and rows of
					// other types stay in the table. After a removal, i steps back so the row that
					// slid into slot i is also tested. For example, with shown mids 5, 7 and 9 and
					// server mids 5 and 9, mid 7 is deleted and 9 is still checked.
					for (int i = 0; i < imageAndTextsList.size(); i++)
					{
						if (!myMids.contains(imageAndTextsList.get(i).getMid()))
						{
							data_db.delete_info(GetPerson.getInstance().getPerson(SportMapOnlineLocalActivity.this).getUid(),
									imageAndTextsList.get(i).getMid());
							imageAndTextsList.remove(i);
							i--;
						}
					}
					if (imageAndTextsList.size() > 0)
					{
						my_maponlinelocal_num.setText(getResources().getString(R.string.my_maponlinelocal_num)
								+ "(" + imageAndTextsList.size() + "/15)");
						maponline_local_not_map.setVisibility(View.GONE);
					} else
					{
						maponline_local_not_map.setVisibility(View.VISIBLE);
						my_maponlinelocal_num.setText(getResources().getString(R.string.my_maponlinelocal_num) + "(" + 0 + "/15)");
					}
					mAdapter.notifyDataSetChanged();
					// Each server mid with no cached row is requested on its own.
					for (int i = 0; i < myMids.size(); i++)
					{
						if (!myMidsLocal.contains(myMids.get(i)))
						{
							mapOnlineDownLoadData.midDownloadData(SportMapOnlineLocalActivity.this, handler,
									myMids.get(i));
						}
					}

				} else
				{
					dialog.cancel();
					handlerTimeout.removeCallbacks(runnableAllMap);
					// Deletes every shown row of the current type from the table and empties the
					// visible list.
					while (imageAndTextsList.size() > 0)
					{
						data_db.delete_info(GetPerson.getInstance().getPerson(SportMapOnlineLocalActivity.this).getUid(),
								imageAndTextsList.get(0).getMid());
						imageAndTextsList.remove(0);
					}
					if (imageAndTextsList.size() > 0)
					{
						my_maponlinelocal_num.setText(getResources().getString(R.string.my_maponlinelocal_num)
								+ "(" + imageAndTextsList.size() + "/15)");
						maponline_local_not_map.setVisibility(View.GONE);
					} else
					{
						maponline_local_not_map.setVisibility(View.VISIBLE);
						my_maponlinelocal_num.setText(
								getResources().getString(R.string.my_maponlinelocal_num) + "(" + 0 + "/15)");
					}
					mAdapter.notifyDataSetChanged();
					maponline_local_not_map.setVisibility(View.VISIBLE);
				}
				// Both branches change the table, so the cache is reread here, and later type
				// switches filter the new rows.
				indoorMapDataBeans = data_db.select(GetPerson.getInstance().getPerson(SportMapOnlineLocalActivity.this).getUid());
			} else if (msg.what == MapOnlineDownLoadData.MAPID_DOWNLOAD_DATA)
			{
				// A null result only shows the empty-list text; the count label below is still
				// refreshed.
				if (msg.obj != null)
				{
					final IndoorMapDataBean mapDataBean = (IndoorMapDataBean) msg.obj;
					// The image can be stored from two places: from this returned bitmap when it
					// isn't null, and from the callback. Each place stores PNG bytes, inserts the
					// row only if the table lacks its mid, and then rereads the cache.
					Bitmap bitmap = competitionAsyncImageLoader.loadBitmap(mapDataBean.getMid(), mapDataBean.getImageUrl(),
							new CompetitionAsyncImageLoader.ImageCallback()
							{
								@Override
								public void imageLoaded(Bitmap bitmap, String imageUrl)
								{
									mapDataBean.setMapImg(Bitmap2Bytes(bitmap));
									if (!data_db.find(
											Integer.valueOf(GetPerson.getInstance().getPerson(SportMapOnlineLocalActivity.this).getUid()),
											mapDataBean.getMid()))
									{
										data_db.add(mapDataBean);
										indoorMapDataBeans = data_db.select(GetPerson.getInstance().getPerson(SportMapOnlineLocalActivity.this).getUid());
									}
								}
							});
					if (bitmap != null)
					{
						mapDataBean.setMapImg(Bitmap2Bytes(bitmap));
						if (!data_db.find(Integer.valueOf(GetPerson.getInstance().getPerson(SportMapOnlineLocalActivity.this).getUid()),
								mapDataBean.getMid()))
						{
							data_db.add(mapDataBean);
							indoorMapDataBeans = data_db.select(GetPerson.getInstance().getPerson(SportMapOnlineLocalActivity.this).getUid());
						}
					}
					// The row joins the visible list only when its type matches, though it is
					// stored whatever its type.
					if (mapDataBean.getType() == localMapType)
					{
						imageAndTextsList.add(mapDataBean);
						mAdapter.notifyDataSetChanged();
						maponline_local_not_map.setVisibility(View.GONE);
					}

				} else
				{
					maponline_local_not_map.setVisibility(View.VISIBLE);
				}
				if (imageAndTextsList.size() > 0)
				{
					my_maponlinelocal_num.setText(getResources().getString(R.string.my_maponlinelocal_num)
							+ "(" + imageAndTextsList.size() + "/15)");
					maponline_local_not_map.setVisibility(View.GONE);
				} else
				{
					maponline_local_not_map.setVisibility(View.VISIBLE);
					my_maponlinelocal_num.setText(getResources().getString(R.string.my_maponlinelocal_num) + "(" + 0 + "/15)");
				}
				if (imageAndTextsList.size() > 0)
				{
					maponline_local_not_map.setVisibility(View.GONE);
				} else
				{
					maponline_local_not_map.setVisibility(View.VISIBLE);
				}
			} else if (msg.what == MapOnlineDownLoadData.MAPID_DOWNLOAD_SPORTDATA)
			{
			}
		};
	};

	/**
	 * Fires ten seconds after a request unless a success branch removed it. A dialog that is still
	 * showing is closed, and both the delete and sync tasks are cancelled. The network toast shows
	 * either way.
	 */
	Runnable runnableAllMap = new Runnable()
	{
		@Override
		public void run()
		{
			if (dialog != null && dialog.isShowing())
			{
				dialog.cancel();
				mapOnlineDownLoadData.cancelDelete();
				mapOnlineDownLoadData.cancelSynchrodata();
			}
			showTextToast(getResources().getString(R.string.please_inspect_internet));
		}
	};

	class AppAdapter extends BaseAdapter
	{
		@Override
		public int getCount()
		{
			return imageAndTextsList.size();
		}

		@Override
		public IndoorMapDataBean getItem(int position)
		{
			return imageAndTextsList.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			// Each inflated row keeps its view holder as its tag, so recycled rows skip the
			// findViewById lookups.
			MyListViewItemCache cache = null;
			if (convertView == null)
			{
				convertView = View.inflate(SportMapOnlineLocalActivity.this, R.layout.mycompetition_item, null);
				cache = new MyListViewItemCache(convertView);
				convertView.setTag(cache);
			} else
			{
				cache = (MyListViewItemCache) convertView.getTag();
			}
			final IndoorMapDataBean imageAndText = imageAndTextsList.get(position);
			final String imageUrl = imageAndText.getImageUrl();

			ImageView imageView = cache.getImageView();
			// Tagging the view with its URL lets the callback find a row that still shows that
			// URL; a recycled row now showing another map won't match and keeps its image.
			imageView.setTag(imageUrl);
			Bitmap cachedImage = competitionAsyncImageLoader.loadBitmap(imageAndText.getMid(), imageUrl,
					new CompetitionAsyncImageLoader.ImageCallback()
					{
						@Override
						public void imageLoaded(Bitmap imageBitmap, String imageUrl)
						{
							ImageView imageViewByTag = (ImageView) listView.findViewWithTag(imageUrl);
							if (imageViewByTag != null)
							{
								imageViewByTag.setImageBitmap(imageBitmap);
								// The image is saved only for a row with no image bytes whose mid
								// the table lacks.
								if (imageAndText.getMapImg() == null && imageBitmap != null)
								{
									if (!data_db.find(
											Integer.valueOf(GetPerson.getInstance().getPerson(SportMapOnlineLocalActivity.this).getUid()),
											imageAndText.getMid()))
									{
										imageAndText.setMapImg(Bitmap2Bytes(imageBitmap));
										data_db.add(imageAndText);
									}
								}
							}
						}
					});
			if (cachedImage == null)
			{
				// Until the bitmap arrives, the row shows the bundled placeholder image.
				imageView.setImageBitmap(Utils.readBitMap(SportMapOnlineLocalActivity.this, R.drawable.dituluxian_moren));
			} else
			{
				// A bitmap that is already available also inserts the row with its image if the
				// table lacks it.
				if (!data_db.find(Integer.valueOf(GetPerson.getInstance().getPerson(SportMapOnlineLocalActivity.this).getUid()),
						imageAndText.getMid()))
				{
					imageAndText.setMapImg(Bitmap2Bytes(cachedImage));
					data_db.add(imageAndText);
				}
				imageView.setImageBitmap(cachedImage);
			}
			cache.getMap_sum_peple().setText(getResources().getString(R.string.my_map_sport_people)
					+ imageAndText.getMember());
			TextView typeImg = cache.getTypeImg();
			// Type 0 is labelled running, type 1 riding, and every other value walking.
			if (imageAndText.getType() == 0)
			{
				typeImg.setBackgroundResource(R.drawable.luxian_run);
				typeImg.setText(getResources().getString(R.string.map_online_running));
			} else if (imageAndText.getType() == 1)
			{
				typeImg.setBackgroundResource(R.drawable.luxian_ride);
				typeImg.setText(getResources().getString(R.string.map_online_riding));
			} else
			{
				typeImg.setBackgroundResource(R.drawable.luxian_walk);
				typeImg.setText(getResources().getString(R.string.map_online_walking));
			}
			TextView competitonName = cache.getCompetitonName();
			// Uses the same language rule as getLanguage. The Chinese name shows for "zh", for any
			// unknown setting, and for a Chinese locale under "default"; otherwise the English
			// name shows.
			if (language.equals("zh"))
			{
				competitonName.setText(imageAndText.getMapName());
			} else if (language.equals("default"))
			{
				if (locale_language.endsWith("zh"))
				{
					competitonName.setText(imageAndText.getMapName());
				} else
					competitonName.setText(imageAndText.getMapNameEn());
			} else if (language.equals("en"))
			{
				competitonName.setText(imageAndText.getMapNameEn());
			} else
				competitonName.setText(imageAndText.getMapName());

			TextView distance = cache.getDistance();
			// getSumDistance is divided by 1000 for km, or by 1.6093 and then 1000 for miles; 5000
			// gives "5.00" km or "3.11" mi. String.format uses the default locale, so the decimal
			// separator may be a comma.
			if (setupUtil.isEnglishUnit())
				distance.setText(getResources().getString(R.string.maponline_distance) + String.format("%.2f",
						imageAndText.getSumDistance() / 1.6093f / 1000f)
						+ getResources().getString(R.string.mi));
			else
				distance.setText(getResources().getString(R.string.maponline_distance) + String.format("%.2f",
						imageAndText.getSumDistance() / 1000f)
						+ getResources().getString(R.string.km));
			// The item layout's add button is hidden on this screen.
			cache.getAddButton().setVisibility(View.GONE);
			return convertView;
		}
	}

	private void showTextToast(String msg)
	{
		// One Toast is reused, so a new message replaces the one on screen instead of queueing
		// behind it.
		if (toast == null)
			toast = Toast.makeText(this, msg, Toast.LENGTH_SHORT);
		else
			toast.setText(msg);
		toast.show();
	}

	public byte[] Bitmap2Bytes(Bitmap bm)
	{
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// PNG is lossless, so the quality value of 100 is ignored. These bytes are what setMapImg
		// puts on the bean before it is added to the table.
		bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
		return baos.toByteArray();
	}

	private int dp2px(int dp)
	{
		// Multiplies by the screen density and truncates, so 70 dp on a density of 2.0 gives 140
		// px.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		// A row without image bytes shows a loading toast instead of opening the detail screen.
		if (imageAndTextsList.get(position).getMapImg() != null)
		{
			Intent it = new Intent(this, MapOnlineDetailActivity.class);
			it.putExtra(MapOnlineDetailActivity.MAP_WHAT, MapOnlineDetailActivity.MAP_LOCAL);
			// The bean goes into the intent as an extra, so IndoorMapDataBean is Serializable or
			// Parcelable.
			it.putExtra("indoorMapDataBean", imageAndTextsList.get(position));
			it.putExtra("language", map_language);
			it.putExtra("position", position);
			startActivity(it);
		} else
		{
			showTextToast(getResources().getString(R.string.maponline_data_loading));
		}
	}

	@Override
	public void onClick(View v)
	{
		if (v == maponline_treadminll)
		{
			// Each type button only sets the type and refilters the cached rows; it makes no query
			// or network call.
			localMapType = UidDownloadData.MAPTYPE_Treadmill;
			readMyMapData();
			mAdapter.notifyDataSetChanged();
		} else if (v == maponline_stationarybikes)
		{
			localMapType = UidDownloadData.MAPTYPE_Stationarybikes;
			readMyMapData();
			mAdapter.notifyDataSetChanged();
		} else if (v == maponline_walkmill)
		{
			localMapType = UidDownloadData.MAPTYPE_Walk_Treadmill;
			readMyMapData();
			mAdapter.notifyDataSetChanged();
		} else if (v == maponline_technogym)
		{
			localMapType = UidDownloadData.MAPTYPE_Technogym;
			readMyMapData();
			mAdapter.notifyDataSetChanged();
		} else if (v == maponline_rowing)
		{
			localMapType = UidDownloadData.MAPTYPE_Rowing;
			readMyMapData();
			mAdapter.notifyDataSetChanged();
		}
	}

	private void initMapType()
	{
		// Opened for a connected machine: its map type is shown first.
		if (IndoorConnectedActivity.CHOICE_MAPTYPE.equals(getIntent().getStringExtra(IndoorConnectedActivity.CHOICE_MAPTYPE)))
		{
			// If the extra is missing, the current type is kept.
			localMapType = getIntent().getIntExtra(IndoorConnectedActivity.MAPTYPE, localMapType);
			choiceMapType();
		}
	}
}

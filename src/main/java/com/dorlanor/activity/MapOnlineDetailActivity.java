/*
 * Shows the details of one map, passed in through the intent extras as either an online listing or
 * a locally saved map, and lets the user add it to their saved maps or delete it, with a ranking
 * fragment and a score fragment switched underneath. onCreate reads the extras, fills the views
 * through setViewData and then shows the ranking fragment. The add and delete clicks start
 * MapOnlineDownLoadData requests that reply to `handler`, while a 10-second runnable posted on
 * handlerTimeout cancels the request if no reply arrives in time; a successful reply removes that
 * runnable. The shown map lives in the static indoorMapDataBean, and SportMapOnlineActivity's
 * static myMids list and mapNum counter are updated here after each add or delete.
 */
package com.dorlanor.activity;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.db.MapData_db;
import com.dorlanor.asynctask.MapOnlineDownLoadData;
import com.dorlanor.bean.IndoorMapDataBean;
import com.dorlanor.custom.CompetitionAsyncImageLoader;
import com.dorlanor.custom.LoadingDialog;
import com.sunny.R;
import com.utils.DisplayUtil;
import com.utils.GetPerson;
import com.utils.NetConnect;
import com.utils.SetupUtil;

import java.io.ByteArrayOutputStream;
import java.util.Locale;

/**
 * 地图详情页面
 */
public class MapOnlineDetailActivity extends FragmentActivity implements View.OnClickListener{
	private ProgressBar loading_map;
	private LinearLayout change_rank_score,back;
	private Button map_btn_add;
	
	private View clickAgain;
	
	FragmentManager fragmentManager;
	
	MapOnlineRankingFragment mapOnlineRankingFragment;
	MapOnlineMyScroeFragment mapOnlineMyScroeFragment;
	/**
	 * Index of the fragment currently shown; it starts at -1 so the first switchContent(0) is not
	 * skipped by the equality check there.
	 */
	int mContent= -1;

	private TextView map_who_type_img;
	private TextView map_type_img;
	private TextView competiton_name;
	private TextView map_sum_distance;
	private TextView maponline_ranking_tv,maponline_myscroe_tv;
	private TextView map_sum_peple;

	private CompetitionAsyncImageLoader competitionAsyncImageLoader;
	private ImageView map_local_delete;
	private ImageView competiton_imageView;
	
	private String map_language;
	private Locale locale;
	private String locale_language;
	/**
	 * List position taken from the extras and passed unchanged to the delete and download
	 * requests.
	 */
	private int position;
	
	private TextView map_add_ed;
	
	private SetupUtil setupUtil;
	
	/**
	 * Set in onCreate and read through the class name inside the handler, where a local bean with
	 * the same name hides this field.
	 */
	public static IndoorMapDataBean indoorMapDataBean;
	
	public static String MAP_ONLINE = "map_online";
	public static String MAP_LOCAL = "MAP_local";
	/**
	 * Extra key whose value is MAP_ONLINE or MAP_LOCAL and decides which extra holds the bean; for
	 * online maps the bean is stored under the MAP_ONLINE key itself.
	 */
	public static String MAP_WHAT = "map_what";
	
	MapData_db mapData_db = null;
	MapOnlineDownLoadData mapOnlineDownLoadData;
	
	Dialog dialog;
	LoadingDialog loadingDialog;//加入等待数据提示框
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//沉浸式消息栏处理
		DisplayUtil.initSystemBar(this);
		setContentView(R.layout.activity_maponline_ranking);
		fragmentManager = getSupportFragmentManager();
		mapData_db = new MapData_db(this);
		loadingDialog = new LoadingDialog(this);
		mapOnlineDownLoadData = new MapOnlineDownLoadData(this);
		setupUtil = new SetupUtil(this);
		competitionAsyncImageLoader = new  CompetitionAsyncImageLoader(this);
		
		position = getIntent().getExtras().getInt("position");
		
		init();
		
		// An online map shows the delete icon only when its id is already in myMids, while a local
		// map always shows it.
		if (getIntent().getExtras().get(MAP_WHAT).equals(MAP_ONLINE)) {
			indoorMapDataBean = (IndoorMapDataBean)getIntent().getExtras().get(MAP_ONLINE);
			if (SportMapOnlineActivity.myMids.contains(indoorMapDataBean.getMid())) {
				map_local_delete.setVisibility(View.VISIBLE);
			}else {
				map_local_delete.setVisibility(View.GONE);
			}
		}else if (getIntent().getExtras().get(MAP_WHAT).equals(MAP_LOCAL)) {
			indoorMapDataBean = (IndoorMapDataBean)getIntent().getExtras().get("indoorMapDataBean");
			map_local_delete.setVisibility(View.VISIBLE);
		}
		
		
		// Language and locale must be read before setViewData, which uses both to pick the map
		// name.
		map_language = (String)getIntent().getExtras().get("language");
		locale = Locale.getDefault();
		locale_language = locale.getLanguage();
		
		//赋值
		setViewData(indoorMapDataBean);
		
		// Because mContent is still -1, this creates and adds the ranking fragment as the first
		// page.
		switchContent(0);
	}

	//初始化资源文件
	private void init() {
		//添加加载中
		loading_map = (ProgressBar)findViewById(R.id.loading_map);
		//排名成绩页面可以进行切换的控件
		change_rank_score = (LinearLayout)findViewById(R.id.change_rank_score);
		//删除地图
		map_local_delete = (ImageView)findViewById(R.id.map_local_delete);
		map_local_delete.setOnClickListener(this);
		//地图加入收藏
		map_btn_add = (Button)findViewById(R.id.map_btn_add);
		map_btn_add.setOnClickListener(this);
		//地图加入收藏成功后的文字提示
		map_add_ed = (TextView)findViewById(R.id.map_add_ed);
		//返回按钮
		back = (LinearLayout)findViewById(R.id.back_btn);
		back.setOnClickListener(this);
		//地图头像
		competiton_imageView = (ImageView)findViewById(R.id.competiton_imageView);
		//draw图片
		map_who_type_img = (TextView)findViewById(R.id.map_who_type_img);
		//地图运动类型图片
		map_type_img = (TextView)findViewById(R.id.map_type_img);
		//地图名称
		competiton_name = (TextView)findViewById(R.id.competiton_name);
		//地图总距离
		map_sum_distance = (TextView)findViewById(R.id.map_sum_distance);
		//地图排行榜
		maponline_ranking_tv = (TextView)findViewById(R.id.maponline_ranking_tv);
		maponline_ranking_tv.setOnClickListener(this);
		//地图成绩本
		maponline_myscroe_tv = (TextView)findViewById(R.id.maponline_myscroe_tv);
		maponline_myscroe_tv.setOnClickListener(this);
		//参加人数
		map_sum_peple = (TextView)findViewById(R.id.map_sum_peple);
	}
	/**
	 * Holds only the 10-second timeout runnables for the add and delete requests.
	 */
	private Handler handlerTimeout = new Handler();

	@Override
	protected void onDestroy() {
		// A null token removes every pending callback and message on handlerTimeout, so no timeout
		// toast runs after the activity is gone.
		handlerTimeout.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
	//获取当前的Toast对象
	Toast toast = null;
		
	/**
	 * 弹出提示（toast）
	 */
	private void showTextToast(String strToast){
		//不为空代表当前已经有一个toast对象在进行显示了（当前有一个已经创建了的显示）只是没有消失
		if (toast==null) {
			toast = Toast.makeText(this, strToast, Toast.LENGTH_SHORT);
		}else {
			//使用setText（）的效果是不会出现长时间占用导致toast长时间的显示，这时候更新toast中的信息内容，而不是更新对象
			toast.setText(strToast);
		}
		toast.show();
	}
	//赋值
	private void setViewData(IndoorMapDataBean indoorMapDataBean) {
		
		//地图头像
		competiton_imageView.setImageBitmap(Bytes2Bimap(indoorMapDataBean.getMapImg()));
		
		//地图运动类型图片
		if (indoorMapDataBean.getType()==0) {
			map_type_img.setBackgroundResource(R.drawable.luxian_run);
			map_type_img.setText(getResources().getString(R.string.map_online_running));
		}else if (indoorMapDataBean.getType()==1) {
			map_type_img.setBackgroundResource(R.drawable.luxian_ride);
			map_type_img.setText(getResources().getString(R.string.map_online_riding));
		}else {
			map_type_img.setBackgroundResource(R.drawable.luxian_walk);
			map_type_img.setText(getResources().getString(R.string.map_online_walking));
		}
		
		//参与人数
		map_sum_peple.setText(getResources().getString(R.string.my_map_sport_people)+indoorMapDataBean.getMember());
		
		// "zh" picks the Chinese name and "en" the English one, while "default" follows the system
		// language, so a locale language of "zh" gives the Chinese name and "fr" gives the English
		// one. Any other setting falls back to Chinese.
		if (map_language.equals("zh")) {
			//地图名称--中文
			competiton_name.setText(indoorMapDataBean.getMapName());
		}else if (map_language.equals("default")) {
			//地图名称--默认跟随系统语言
			if (locale_language.endsWith("zh")) {
				competiton_name.setText(indoorMapDataBean.getMapName());
			}else {
				competiton_name.setText(indoorMapDataBean.getMapNameEn());
			}
		}else if (map_language.equals("en")) {
			//地图名称--英文
			competiton_name.setText(indoorMapDataBean.getMapNameEn());
		}else {
			//地图名称--中文（直接不进行判断）
			competiton_name.setText(indoorMapDataBean.getMapName());
		}
		
		if (setupUtil.isEnglishUnit()) {
			// Metres to miles, e.g. 5000 becomes "3.11". String.format uses the default locale, so
			// the decimal separator may be a comma.
			map_sum_distance.setText(getResources().getString(R.string.maponline_distance)+String.format("%.2f", indoorMapDataBean.getSumDistance()/1.6093f/1000f)+getResources().getString(R.string.mi));
		}else {
			// Metres to kilometres, e.g. 5000 becomes "5.00".
			map_sum_distance.setText(getResources().getString(R.string.maponline_distance)+String.format("%.2f", indoorMapDataBean.getSumDistance()/1000f)+getResources().getString(R.string.km));
		}
		
		//在当前页面是根据 “myMids” 是否有 “indoorMapDataBean.getMid()” 地图id来判断是否对数据库中的地图将进行“收藏”处理
		if (!SportMapOnlineActivity.myMids.contains(indoorMapDataBean.getMid())) {
			map_btn_add.setVisibility(View.VISIBLE);
			map_add_ed.setVisibility(View.GONE);
		}else {
			map_btn_add.setVisibility(View.GONE);
			map_add_ed.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		// Views are matched by reference against the fields set in init.
		if (v==back) {
			finish();
		}else if (v==maponline_ranking_tv) {
			maponline_ranking_tv.setTextColor(getResources().getColor(R.color.widget_bottom_text_selectcolor));
			maponline_myscroe_tv.setTextColor(getResources().getColor(R.color.widget_bottom_text_unselectcolor));
			switchContent(0);
		}else if (v==maponline_myscroe_tv) {
			maponline_ranking_tv.setTextColor(getResources().getColor(R.color.widget_bottom_text_unselectcolor));
			maponline_myscroe_tv.setTextColor(getResources().getColor(R.color.widget_bottom_text_selectcolor));
			switchContent(1);
		}else if (map_local_delete == v) {
			
			// The timeout is posted before the dialog and the request; the DELETE_MAPDATA reply
			// removes it and closes the dialog.
			handlerTimeout.postDelayed(runnableAllMap, 10000);
            
            dialog = loadingDialog.createLoadingDialog(getResources().getString(R.string.deleteing));
            dialog.show();
            
            mapOnlineDownLoadData.deleteMapData(this, handler, indoorMapDataBean.getMid(), position);
		}else if (map_btn_add == v) {
			
        	// A map already in myMids cannot be added again, and the tap is ignored without a
        	// message.
        	if (!(SportMapOnlineActivity.myMids.contains(indoorMapDataBean.getMid()))) {
        		// At most 15 saved maps, counted by mapNum; at 15 or more only the "full" toast
        		// appears.
        		if (SportMapOnlineActivity.mapNum<15) {
        			// isLoading blocks a second request while one is pending; that tap shows the
        			// wait toast and returns before any request is sent.
        			if (!isLoading) {
        				// If no ADD_MAPDATA reply arrives within 10 seconds, runnable cancels the
        				// download and clears isLoading so the user can try again.
        				handlerTimeout.postDelayed(runnable, 10000);
        				isLoading = true;
        				loading_map.setVisibility(View.VISIBLE);
        				map_btn_add.setVisibility(View.GONE);
					}else {
						showTextToast(getResources().getString(R.string.loading_please_wait));
						return;
					}
        	        
        	        // The reply comes back as MAPID_DOWNLOAD_SPORTDATA and leads to the
        	        // store-then-add sequence in the handler.
        	        mapOnlineDownLoadData.midDownloadSportData(handler, indoorMapDataBean.getMid(), position);
        		}else {
        			showTextToast(getResources().getString(R.string.maponline_map_full));
				}
        	}
		}
	}

	Runnable runnableAllMap = new Runnable() {
		
		@Override
		public void run() {
    		// The delete is cancelled only while the loading dialog is still up; the network toast
    		// is shown in either case.
    		if (dialog!=null && dialog.isShowing()) {
    			dialog.cancel();
    			mapOnlineDownLoadData.cancelDelete();
    			mapOnlineDownLoadData.cancelSynchrodata();
			}
    		showTextToast(getResources().getString(R.string.please_inspect_internet));
		}
	};
	
	
	Runnable runnable = new Runnable() {
		
		@Override
		public void run() {
			isLoading = false;
    		mapOnlineDownLoadData.cancelMidDownloadSportData();
    		showTextToast(getResources().getString(R.string.please_inspect_internet));
		}
	};
	
	/**
	 * Created during construction on the main thread, so handleMessage runs there and may update
	 * views.
	 */
	private Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
        	// arg1 carries the map id used for the local database lookup; the local row for the
        	// current user is removed only if it exists.
        	if (msg.what==MapOnlineDownLoadData.DELETE_MAPDATA) {
        		
        		// The user id is parsed to an Integer for find but passed as returned to
        		// delete_info.
        		if (mapData_db.find(Integer.valueOf(GetPerson.getInstance().getPerson(MapOnlineDetailActivity.this).getUid()), msg.arg1)){
        			mapData_db.delete_info(GetPerson.getInstance().getPerson(MapOnlineDetailActivity.this).getUid(), msg.arg1);
				}
        		
        		dialog.cancel();
        		handlerTimeout.removeCallbacks(runnableAllMap);
				showTextToast(getResources().getString(R.string.delete_success));
				// Scans from the end and removes by index, not by value; the break means only one
				// matching entry is removed and mapNum drops by exactly one.
				for (int i = SportMapOnlineActivity.myMids.size()-1; i >=0; i--) {
					if (SportMapOnlineActivity.myMids.get(i).intValue()==indoorMapDataBean.getMid()) {
						SportMapOnlineActivity.mapNum--;
						SportMapOnlineActivity.myMids.remove(i);
						break;
					}
				}
				finish();
			}
        	
        	// An arg1 of -1 is ignored; any other value is kept as removePosition and passed to
        	// addMapData, and obj holds the downloaded map data string.
        	if (msg.what==MapOnlineDownLoadData.MAPID_DOWNLOAD_SPORTDATA) {
        		if (msg.arg1!=-1) {
        			
        			String data = (String)msg.obj;
        			final int removePosition = msg.arg1;
        			
        			// A fresh bean receives the downloaded data plus fields copied from the static
        			// bean, the current user's uid and the image as PNG bytes.
        			final IndoorMapDataBean indoorMapDataBean = new IndoorMapDataBean();
        			indoorMapDataBean.setMapData(data);
        			
        			// The same fill, store and add steps appear twice, in the imageLoaded callback
        			// and in the non-null branch below, so the map is completed from whichever
        			// bitmap is available.
        			Bitmap bitmap = competitionAsyncImageLoader.loadBitmap(MapOnlineDetailActivity.indoorMapDataBean.getMid(), MapOnlineDetailActivity.indoorMapDataBean.getImageUrl(), new CompetitionAsyncImageLoader.ImageCallback() {
        				@Override
        				public void imageLoaded(Bitmap imageDrawable, String imageUrl) {
        					indoorMapDataBean.setMapImg(Bitmap2Bytes(imageDrawable));
        					indoorMapDataBean.setHot(MapOnlineDetailActivity.indoorMapDataBean.getHot());
        					indoorMapDataBean.setImageUrl(MapOnlineDetailActivity.indoorMapDataBean.getImageUrl());
        					indoorMapDataBean.setMapName(MapOnlineDetailActivity.indoorMapDataBean.getMapName());
        					indoorMapDataBean.setMapNameEn(MapOnlineDetailActivity.indoorMapDataBean.getMapNameEn());
        					indoorMapDataBean.setMid(MapOnlineDetailActivity.indoorMapDataBean.getMid());
        					indoorMapDataBean.setSumDistance(MapOnlineDetailActivity.indoorMapDataBean.getSumDistance());
        					indoorMapDataBean.setUid(Integer.valueOf(GetPerson.getInstance().getPerson(MapOnlineDetailActivity.this).getUid()));
        					indoorMapDataBean.setType(MapOnlineDetailActivity.indoorMapDataBean.getType());
        					indoorMapDataBean.setDrawerType(MapOnlineDetailActivity.indoorMapDataBean.getDrawerType());
        					indoorMapDataBean.setMember(MapOnlineDetailActivity.indoorMapDataBean.getMember());
       	
        					//在添加地图前，先去搜索一下，本地数据库中是否有“收藏”过这个地图
        					if (!mapData_db.find(Integer.valueOf(GetPerson.getInstance().getPerson(MapOnlineDetailActivity.this).getUid()), indoorMapDataBean.getMid())) {
        						mapData_db.add(indoorMapDataBean);
							}
        	
        					// The server-side add replies with ADD_MAPDATA, which updates the UI
        					// and counters.
        					mapOnlineDownLoadData.addMapData(MapOnlineDetailActivity.this, handler, indoorMapDataBean.getMid(), removePosition);
        				}
        			});
        			
        			if (bitmap!=null) {

    					indoorMapDataBean.setMapImg(Bitmap2Bytes(bitmap));
    					indoorMapDataBean.setHot(MapOnlineDetailActivity.indoorMapDataBean.getHot());
    					indoorMapDataBean.setImageUrl(MapOnlineDetailActivity.indoorMapDataBean.getImageUrl());
    					indoorMapDataBean.setMapName(MapOnlineDetailActivity.indoorMapDataBean.getMapName());
    					indoorMapDataBean.setMapNameEn(MapOnlineDetailActivity.indoorMapDataBean.getMapNameEn());
    					indoorMapDataBean.setMid(MapOnlineDetailActivity.indoorMapDataBean.getMid());
    					indoorMapDataBean.setSumDistance(MapOnlineDetailActivity.indoorMapDataBean.getSumDistance());
    					indoorMapDataBean.setUid(Integer.valueOf(GetPerson.getInstance().getPerson(MapOnlineDetailActivity.this).getUid()));
    					indoorMapDataBean.setType(MapOnlineDetailActivity.indoorMapDataBean.getType());
    					indoorMapDataBean.setDrawerType(MapOnlineDetailActivity.indoorMapDataBean.getDrawerType());
    					indoorMapDataBean.setMember(MapOnlineDetailActivity.indoorMapDataBean.getMember());
   	
    					//在添加地图前，先去搜索一下，本地数据库中是否有“收藏”过这个地图
    					if (!mapData_db.find(Integer.valueOf(GetPerson.getInstance().getPerson(MapOnlineDetailActivity.this).getUid()), indoorMapDataBean.getMid())) {
    						mapData_db.add(indoorMapDataBean);
						}
    					
						mapOnlineDownLoadData.addMapData(MapOnlineDetailActivity.this, handler, indoorMapDataBean.getMid(), removePosition);
					}
				}
			}else if (msg.what==MapOnlineDownLoadData.ADD_MAPDATA) {
				
				// Finishes a successful add: the spinner gives way to the "added" label, the
				// timeout is removed and the shared counters are bumped so the 15-map cap and the
				// add button see the new map.
				loading_map.setVisibility(View.GONE);
    			map_btn_add.setVisibility(View.GONE);
        		map_add_ed.setVisibility(View.VISIBLE);
        		isLoading = false;
        		handlerTimeout.removeCallbacks(runnable);
        		SportMapOnlineActivity.mapNum++;
        		// Uses the static bean's id, which is the map shown on this screen.
        		SportMapOnlineActivity.myMids.add(indoorMapDataBean.getMid());
        		
        		showTextToast(getResources().getString(R.string.maponline_add_success));
			}else if (msg.what==NetConnect.HTTPERR) {
				loading_map.setVisibility(View.GONE);
    			map_btn_add.setVisibility(View.VISIBLE);
			}
		}
	};
	
	/**
	 * True from an add click until ADD_MAPDATA or the timeout runnable resets it.
	 */
	private boolean isLoading = false;
	
    /**
     * 切换当前显示的fragment
     */
    public void switchContent(int position) {
        // Selecting the page already shown returns without a transaction, so repeated taps do
        // nothing.
        if (mContent != position) {
            mContent = position;
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            // Both existing fragments are hidden first, then the chosen one is shown or created
            // and added once; fragments are kept rather than replaced, so returning to a page
            // reuses it.
            hideFragments(transaction);
            switch (position) {
            case 0:
            	// 为空则创建并添加，否则直接显示
            	if (mapOnlineRankingFragment == null) {
            		mapOnlineRankingFragment = new MapOnlineRankingFragment();
            		transaction.add(R.id.maponline_scroe_ranking_frame, mapOnlineRankingFragment);
            	} else {	            		
            		transaction.show(mapOnlineRankingFragment);
            	}
                break;
            case 1:
            	// 为空则创建并添加，否则直接显示
            	if (mapOnlineMyScroeFragment == null) {
            		mapOnlineMyScroeFragment = new MapOnlineMyScroeFragment();
            		transaction.add(R.id.maponline_scroe_ranking_frame, mapOnlineMyScroeFragment);
            	} else {	            		
            		transaction.show(mapOnlineMyScroeFragment);
            	}
            	break;
            }
            transaction.commit();
        }
    }

    /**
     * 当选中其中一个fragment时，隐藏其他所有的fragment
     * @param transaction
     */
    private void hideFragments(FragmentTransaction transaction) {
        if (mapOnlineRankingFragment != null) {
        	transaction.hide(mapOnlineRankingFragment);
        }
        if (mapOnlineMyScroeFragment != null) {
        	transaction.hide(mapOnlineMyScroeFragment);
        }
     
    }
	
    /**
	 * Bitmap转换Byte数组（PNG格式）
	 * @param bm
	 * @return
	 */
	public byte[] Bitmap2Bytes(Bitmap bm) {
		// PNG is lossless, so the quality value of 100 has no effect on the output.
		ByteArrayOutputStream baos = new ByteArrayOutputStream();   
		bm.compress(Bitmap.CompressFormat.PNG, 100, baos);   
		return baos.toByteArray();
	}

    /**
	 * Byte数组转换bitmap，空数组返回null
	 * @param b
	 * @return
	 */
	public Bitmap Bytes2Bimap(byte[] b) {         
		// An empty array gives null instead of calling the decoder.
		if (b.length != 0) {             
			return BitmapFactory.decodeByteArray(b, 0, b.length);
		}
		else {
			return null;
		} 
	}
	
}

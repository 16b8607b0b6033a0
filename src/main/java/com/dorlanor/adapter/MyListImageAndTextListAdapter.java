/*
 * Backs a ListView of online maps. Each recycled row gets a thumbnail, a member count, a sport
 * type, a publisher type, a localized name, a distance, and either an add button or an added
 * label. The adapter registers itself for the list's scroll and item-click events: visible images
 * load when scrolling stops, pending loads are cancelled while it moves, and tapping a row whose
 * thumbnail is cached opens the detail screen. Pressing add starts a download whose replies reach
 * handler as two messages in turn: first the map data, which is saved to the local database with
 * the thumbnail as PNG bytes, then a confirmation that updates the shared counters in
 * SportMapOnlineActivity. Only one add runs at a time; isLoading, removePositionAll and
 * lastClickMid carry that state between getView, the handler and a ten-second timeout that resets
 * it.
 */
package com.dorlanor.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.db.MapData_db;
import com.dorlanor.activity.MapOnlineDetailActivity;
import com.dorlanor.activity.SportMapOnlineActivity;
import com.dorlanor.asynctask.MapOnlineDownLoadData;
import com.dorlanor.bean.IndoorMapDataBean;
import com.dorlanor.custom.CompetitionAsyncImageLoader;
import com.dorlanor.custom.MyImageView;
import com.dorlanor.custom.MyListImageAndText;
import com.dorlanor.custom.MyListViewItemCache;
import com.sunny.R;
import com.utils.GetPerson;
import com.utils.NetConnect;
import com.utils.SetupUtil;
import com.utils.Utils;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Rows come from imageAndTexts, and the same object serves as adapter, scroll listener and
 * item-click listener for the ListView given to the constructor.
 */
public class MyListImageAndTextListAdapter extends ArrayAdapter<MyListImageAndText> implements
		AbsListView.OnScrollListener,AdapterView.OnItemClickListener {
	/**
	 * Same list handed to the ArrayAdapter superclass; positions used by getView, the handler and
	 * the click listener all index into it, so it must not shrink while an add for a position is
	 * pending.
	 */
	private List<MyListImageAndText> imageAndTexts = new ArrayList<MyListImageAndText>();
	Context context;
	
	Toast toast = null;

	/**
	 * True from an accepted add press until ADD_MAPDATA arrives or the timeout runnable fires;
	 * while set, further add presses only show a wait toast.
	 */
	private boolean isLoading = false;
	private boolean isCancel = false;

	/**
	 * Thumbnail cache keyed by the image URL with every non-word character removed, e.g.
	 * img/a-1.png becomes imga1png, so URLs differing only in punctuation share an entry;
	 * onItemClick and the save path both depend on it.
	 */
	private HashMap<String,Bitmap> hashMap = new HashMap<String,Bitmap>();

	private IndoorMapDataBean indoorMapDataBean = new IndoorMapDataBean();

	private MapData_db mapData_db = null;
	private NetConnect mConnect = null;
	private MapOnlineDownLoadData mapOnlineDownLoadData;
	/**
	 * Row position of the add in progress, -1 when none; getView shows the progress bar only on
	 * this row.
	 */
	private int removePositionAll = -1;
	/**
	 * Map id of the add in progress; a second press on the same id is ignored. Reset to -1 after
	 * saving and to 0 on timeout.
	 */
	private int lastClickMid;
	/**
	 * Main-thread handler used only to post and remove the ten-second timeout runnable.
	 */
	private Handler handlerTimeout = new Handler();
	
	private ListView listView;
	/**
	 * Last visible range reported by onScroll, reused by onScrollStateChanged when scrolling
	 * settles.
	 */
	private int mFirstVisibleItem;
	private int mVisibleItemCount;
	private CompetitionAsyncImageLoader competitionAsyncImageLoader;
	/**
	 * Picks the name column in getView: zh, en, default (follow the device language) or any other
	 * value (Chinese name).
	 */
	private String language;
	
	int colors[] = new int[] { R.color.competition_textcolor_green,
			R.color.competition_textcolor_red};
	
	private SetupUtil setupUtil;
	/**
	 * When true, the next onScroll with visible rows loads their images; set true again after each
	 * successful add.
	 */
	private boolean isFirstEnter = true;
	private Locale locale;
	private String locale_language;

	/**
	 * Resource id 0 is passed because getView inflates its own layout. mContext must be an
	 * Activity, since getView casts getContext() back to one, while context serves resources, the
	 * database and the network helpers. Installing this adapter as scroll and click listener
	 * replaces any listeners set on the list before.
	 */
	public MyListImageAndTextListAdapter(Activity mContext, List<MyListImageAndText> imageAndTexts,
			ListView listView,String language,Context context) {
		super(mContext, 0, imageAndTexts);
		this.imageAndTexts = imageAndTexts;
		this.context = context;
		this.listView = listView;
		this.language = language;
		locale = Locale.getDefault();
		locale_language = locale.getLanguage();
		setupUtil = new SetupUtil(context);
		this.listView.setOnScrollListener(this);
		this.listView.setOnItemClickListener(this);
		mConnect = new NetConnect(context);
		mapData_db = new MapData_db(context);
		mapOnlineDownLoadData = new MapOnlineDownLoadData(context);
		competitionAsyncImageLoader = new CompetitionAsyncImageLoader(context);
	}
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final Activity mContext = (Activity) getContext();
		View rowView = convertView;
		MyListViewItemCache cache = null;
		// A new row gets a view holder stored in its tag; a recycled row reuses the holder already
		// there.
		if (rowView == null) {

			LayoutInflater inflater = mContext.getLayoutInflater();
			rowView = inflater.inflate(R.layout.mycompetition_item, null);
			cache = new MyListViewItemCache(rowView);
			rowView.setTag(cache);

		} else {
			cache = (MyListViewItemCache) rowView.getTag();
		}
		final MyListImageAndText imageAndText = imageAndTexts.get(position);
		final String imageurl = imageAndText.getImage();
		
		final ProgressBar load_bar = cache.getLoadingBar();
		
		// 下载图片
		final MyImageView imageView = cache.getImageView();
		// The URL tag lets the async callback and showImage's findViewWithTag tell whether this
		// view still shows the same row after recycling.
		imageView.setTag(imageurl); 
		// A non-null return is shown at once; the callback covers a later load and draws only if
		// the view's tag still matches, though it caches any loaded bitmap either way.
		Bitmap bitmap = competitionAsyncImageLoader.loadBitmap(imageAndText.getMapid(), imageurl, new CompetitionAsyncImageLoader.ImageCallback(){
            @Override
			public void imageLoaded(Bitmap imageBitmap, String imageUrl) {  
				if (imageBitmap != null) {
                	if (imageurl.equals(imageView.getTag())) {
                		imageView.setImageBitmap(imageBitmap);
                	}
                	hashMap.put(imageUrl.replaceAll("[^\\w]", ""), imageBitmap);
                }else if (imageurl.equals(imageView.getTag())){
                	imageView.setImageBitmap(Utils.readBitMap(context, R.drawable.dituluxian_moren));
                }
            }
        });  
		if (bitmap != null) {
			// Caching the returned bitmap lets onItemClick and the save path use it without
			// reloading.
			if (!hashMap.containsKey(imageAndTexts.get(position).getImage().replaceAll("[^\\w]", ""))) {
				hashMap.put(imageurl.replaceAll("[^\\w]", ""), bitmap);
			}
			imageView.setImageBitmap(bitmap);
		}else{
			// Placeholder until a bitmap arrives, also used when the load fails.
			imageView.setImageBitmap(Utils.readBitMap(context, R.drawable.dituluxian_moren));
		}
		
		// 参与人数
		cache.getMap_sum_peple().setText(context.getResources().getString(R.string.my_map_sport_people) + imageAndText.getMember());
		
		// 跑的类型
		TextView typeImg = cache.getTypeImg();
		// 0 means run, 1 ride, any other value walk.
		if (imageAndText.getType() == 0) {
			typeImg.setBackgroundResource(R.drawable.luxian_run);
			typeImg.setText(context.getResources().getString(
					R.string.map_online_running));

		} else if(imageAndText.getType() == 1){
			typeImg.setBackgroundResource(R.drawable.luxian_ride);
			typeImg.setText(context.getResources().getString(
					R.string.map_online_riding));
		}else{
			typeImg.setBackgroundResource(R.drawable.luxian_walk);
			typeImg.setText(context.getResources().getString(
					R.string.map_online_walking));
		}
		
		// 谁类型 1：官方 3：个人 其它值：其它
		TextView whoTypeImg = cache.getWhoTypeImg();
		if(imageAndText.getDrawerType() == 1){
			//官方
			whoTypeImg.setText(context.getResources().getString(
					R.string.official_map_online));
			whoTypeImg.setBackground(context.getResources().getDrawable(R.drawable.social_official_bg));
		}else if(imageAndText.getDrawerType() == 3){
			//个人
			whoTypeImg.setText(context.getResources().getString(
					R.string.personal_map_online));
			whoTypeImg.setBackground(context.getResources().getDrawable(R.drawable.social_self_bg));
		}else{
			//其它
			whoTypeImg.setText(context.getResources().getString(
					R.string.other_map_online));
			whoTypeImg.setBackground(context.getResources().getDrawable(R.drawable.social_other_bg));
		}
		
		final Button addButton = cache.getAddButton();
		TextView map_add_ed = cache.getMap_add_ed();
		// Maps already in SportMapOnlineActivity.myMids show the added label instead of the
		// button; otherwise the button is made visible unless the row's progress bar is showing.
		if (!SportMapOnlineActivity.myMids.contains(imageAndTexts.get(position).getMapid())) {
			if (!load_bar.isShown()) {
				addButton.setVisibility(View.VISIBLE);
			}
			map_add_ed.setVisibility(View.GONE);
		} else {

			addButton.setVisibility(View.GONE);
			map_add_ed.setVisibility(View.VISIBLE);
		}

		TextView competitonName = cache.getCompetitonName();
		// Example: with language default, a device whose language is zh shows the Chinese name and
		// one set to en shows getCompetitonNameEn; unknown values fall back to the Chinese name.
		if (language.equals("zh")) {
			competitonName.setText(imageAndText.getCompetitonName());
		} else if(language.equals("default")){
			if(locale_language.endsWith("zh")){
				competitonName.setText(imageAndText.getCompetitonName());
			}else{
				competitonName.setText(imageAndText.getCompetitonNameEn());
			}
		}else if(language.equals("en")){
			competitonName.setText(imageAndText.getCompetitonNameEn());
		}else{
			competitonName.setText(imageAndText.getCompetitonName());
		}
		
		
		TextView distance = cache.getDistance();
		// getDistance is divided by 1000 for km, or also by 1.6093 for miles: 5000 gives 5.00 km
		// or 3.11 mi.
		if (setupUtil.isEnglishUnit()) {
			distance.setText(context.getResources().getString(
					R.string.maponline_distance)
					+ String.format(
							"%.2f",
							imageAndText.getDistance() / 1.6093
									/ 1000)
					+ context.getResources().getString(R.string.mi));
		} else {
			distance.setText(context.getResources().getString(
					R.string.maponline_distance)
					+ String.format("%.2f",imageAndText.getDistance() / 1000f)
					+ context.getResources().getString(R.string.km));
		}
		

		// Only the row whose position and map id both match the add in progress shows the spinner;
		// every other row, including a recycled view that showed it before, is reset to the
		// button.
		if (isLoading && (removePositionAll == position)
				&& lastClickMid == imageAndText.getMapid()) {
			if (lastClickMid == imageAndText.getMapid()) {
				load_bar.setVisibility(View.VISIBLE);
				addButton.setVisibility(View.GONE);
			}
		} else {
			load_bar.setVisibility(View.GONE);
			addButton.setVisibility(View.VISIBLE);
		}
		// The added-state check runs again after the loading branch, so maps already added keep
		// the button hidden even though the else branch above made it visible.
		if (!SportMapOnlineActivity.myMids.contains(imageAndTexts.get(position).getMapid())) {
			if (!load_bar.isShown()) {
				addButton.setVisibility(View.VISIBLE);
			}
			map_add_ed.setVisibility(View.GONE);
		} else {

			addButton.setVisibility(View.GONE);
			map_add_ed.setVisibility(View.VISIBLE);
		}
		addButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The press does nothing if the signed-in user already has this map stored or if
				// this map id is the one last pressed.
				if (!mapData_db.find(Integer.valueOf(GetPerson.getInstance().getPerson(context).getUid()), imageAndText.getMapid())) {
					if (lastClickMid != imageAndText.getMapid()) {
						// At most 15 maps are allowed (mapNum below 15); past that a full-list
						// toast shows instead.
						if (SportMapOnlineActivity.mapNum < 15) {
							if (!isLoading	&& position < imageAndTexts.size()) {

								// The timeout is armed before the request, so a reply that never
								// arrives still clears isLoading after 10 s through runnable.
								handlerTimeout.postDelayed(runnable, 10000);
								isLoading = true;
								if (removePositionAll != position) {
									load_bar.setVisibility(View.VISIBLE);
									addButton.setVisibility(View.GONE);
								}
								lastClickMid = imageAndText.getMapid();
								removePositionAll = position;
								// The reply arrives on handler as MAPID_DOWNLOAD_SPORTDATA, with
								// this position in arg1.
								mapOnlineDownLoadData.midDownloadSportData(
										handler, lastClickMid, position);
							} else {
								showTextToast(context.getResources().getString(
										R.string.loading_please_wait));
							}
						} else {
							showTextToast(context.getResources().getString(
									R.string.maponline_map_full));
						}
					}
				}
			}
		});

		return rowView;
	}

	/**
	 * Draws the drawable at its intrinsic size into a new bitmap, choosing RGB_565 for opaque
	 * drawables and ARGB_8888 otherwise so transparency is kept. It needs a positive intrinsic
	 * width and height for createBitmap to succeed, and it leaves the drawable's bounds set to 0,
	 * 0, w, h.
	 */
	public static Bitmap drawableToBitmap(Drawable drawable) {
		// 取 drawable 的长宽
		int w = drawable.getIntrinsicWidth();
		int h = drawable.getIntrinsicHeight();

		// 取 drawable 的颜色格式
		Bitmap.Config config = drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888
				: Bitmap.Config.RGB_565;
		// 建立对应 bitmap
		Bitmap bitmap = Bitmap.createBitmap(w, h, config);
		// 建立对应 bitmap 的画布
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, w, h);
		// 把 drawable 内容画到画布中
		drawable.draw(canvas);
		return bitmap;
	}

	/**
	 * Returns null for an empty array, otherwise whatever BitmapFactory decodes, which is null for
	 * data it cannot read; b must not be null.
	 */
	public Bitmap Bytes2Bimap(byte[] b) {
		if (b.length != 0) {
			return BitmapFactory.decodeByteArray(b, 0, b.length);
		} else {
			return null;
		}
	}

	/**
	 * Encodes as PNG, which is lossless, so the quality value of 100 has no effect; these bytes
	 * are what the database stores as the map image.
	 */
	public byte[] Bitmap2Bytes(Bitmap bm) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
		return baos.toByteArray();
	}

	/**
	 * Runs on the main thread and receives both steps of an add. MAPID_DOWNLOAD_SPORTDATA carries
	 * the map data string in obj and the row position in arg1, and nothing is saved when arg1 is
	 * -1; ADD_MAPDATA finishes the add.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == MapOnlineDownLoadData.MAPID_DOWNLOAD_SPORTDATA) {
				if (msg.arg1 != -1) {
					String mapData = (String) msg.obj;
					final int removePosition = msg.arg1;
					final IndoorMapDataBean indoorMapDataBean1 = new IndoorMapDataBean();
					indoorMapDataBean1.setMapData(mapData);
					// With a cached thumbnail the record is saved at once; otherwise the image is
					// loaded first and saving happens in the load callback.
					if (hashMap.containsKey(imageAndTexts.get(removePosition).getImage().replaceAll("[^\\w]", ""))) {
						indoorMapDataBean1.setMapImg(Bitmap2Bytes(hashMap.get(imageAndTexts.get(removePosition).getImage().replaceAll("[^\\w]", ""))));
						
						indoorMapDataBean1.setHot(imageAndTexts.get(removePosition).getHot());
						indoorMapDataBean1.setImageUrl(imageAndTexts.get(removePosition).getImage());
						indoorMapDataBean1.setMapName(imageAndTexts.get(removePosition).getCompetitonName());
						indoorMapDataBean1.setMapNameEn(imageAndTexts.get(removePosition).getCompetitonNameEn());
						indoorMapDataBean1.setMid(imageAndTexts.get(removePosition).getMapid());
						indoorMapDataBean1.setSumDistance(imageAndTexts.get(removePosition).getDistance());
						indoorMapDataBean1.setUid(Integer.valueOf(GetPerson.getInstance().getPerson(context).getUid()));
						indoorMapDataBean1.setType(imageAndTexts.get(removePosition).getType());
						indoorMapDataBean1.setDrawerType(imageAndTexts.get(removePosition).getDrawerType());
						indoorMapDataBean1.setMember(imageAndTexts.get(removePosition).getMember());

						// Checked again before inserting, so the same user and map id are not
						// stored twice.
						if (!mapData_db.find(Integer.valueOf(GetPerson.getInstance().getPerson(context).getUid()),imageAndTexts.get(removePosition).getMapid())) {
							mapData_db.add(indoorMapDataBean1);
						}
						// Clears the add state and disarms the timeout before addMapData;
						// isLoading stays true until ADD_MAPDATA arrives, so other presses still
						// wait.
						removePositionAll = -1;
						lastClickMid = -1;
						handlerTimeout.removeCallbacks(runnable);
						mapOnlineDownLoadData.addMapData(context, handler,imageAndTexts.get(removePosition).getMapid(), removePosition);
					} else {
						indoorMapDataBean1.setHot(imageAndTexts.get(removePosition).getHot());
						indoorMapDataBean1.setImageUrl(imageAndTexts.get(removePosition).getImage());
						indoorMapDataBean1.setMapName(imageAndTexts.get(removePosition).getCompetitonName());
						indoorMapDataBean1.setMapNameEn(imageAndTexts.get(removePosition).getCompetitonNameEn());
						indoorMapDataBean1.setMid(imageAndTexts.get(removePosition).getMapid());
						indoorMapDataBean1.setSumDistance(imageAndTexts.get(removePosition).getDistance());
						indoorMapDataBean1.setUid(Integer.valueOf(GetPerson.getInstance().getPerson(context).getUid()));
						indoorMapDataBean1.setType(imageAndTexts.get(removePosition).getType());
						indoorMapDataBean1.setDrawerType(imageAndTexts.get(removePosition).getDrawerType());
						indoorMapDataBean1.setMember(imageAndTexts.get(removePosition).getMember());
						
						// If this load yields no bitmap, nothing is saved and the timeout stays
						// armed, so runnable later clears the loading state and shows the network
						// toast.
						competitionAsyncImageLoader.loadBitmap(imageAndTexts.get(removePosition).getMapid(), imageAndTexts.get(removePosition).getImage(), new CompetitionAsyncImageLoader.ImageCallback(){
				            @Override
							public void imageLoaded(Bitmap imageBitmap, String imageUrl) {  
				        		if (!isCancel) {
				        			if (imageBitmap != null) {
				        				if (!hashMap.containsKey(imageUrl.replaceAll("[^\\w]", ""))) {
				        					hashMap.put(imageUrl.replaceAll("[^\\w]", ""), imageBitmap);
				        				}
				        				
				        				indoorMapDataBean1.setMapImg(Bitmap2Bytes(imageBitmap));

				        				if (!mapData_db.find(Integer.valueOf(GetPerson.getInstance().getPerson(context).getUid()),imageAndTexts.get(removePosition).getMapid())) {
				        					mapData_db.add(indoorMapDataBean1);
				        				}
				        				removePositionAll = -1;
				        				lastClickMid = -1;
				        				handlerTimeout.removeCallbacks(runnable);
				        				mapOnlineDownLoadData.addMapData(context, handler,imageAndTexts.get(removePosition).getMapid(), removePosition);
				        			}else{
				        				try{
											notifyDataSetChanged();
										}catch(Exception e){
											
										}
									}
				        		}
				            }
				        });
					}
				}

			} else if (msg.what == MapOnlineDownLoadData.ADD_MAPDATA) {
				// arg1 is the row position passed through addMapData. The map id joins the shared
				// myMids, and mapNum grows by one, which feeds the 15-map limit checked by the add
				// button.
				try{
					notifyDataSetChanged();
					isLoading = false;
					isFirstEnter = true; //改变状态
					SportMapOnlineActivity.myMids.add(imageAndTexts.get(msg.arg1).getMapid());
					SportMapOnlineActivity.mapNum++;
					showTextToast(context.getResources().getString(R.string.maponline_add_success));
				}catch(Exception e){
					
				}
			}
		}
	};

	/**
	 * Fires 10 s after an add press unless a save removed it first. It cancels the sport-data
	 * request, clears the add state and redraws the rows, so the spinner turns back into a button.
	 */
	Runnable runnable = new Runnable() {
		public void run() {
			isLoading = false;
			removePositionAll = -1;
			lastClickMid = 0;
			mapOnlineDownLoadData.cancelMidDownloadSportData();
			showTextToast(context.getResources().getString(
					R.string.please_inspect_internet));
			notifyDataSetChanged();
		}
	};

	/**
	 * Reuses one Toast, so a new message replaces the current text instead of queueing another
	 * toast.
	 */
	private void showTextToast(final String str) {
		if (toast == null) {
			toast = Toast.makeText(context, str, Toast.LENGTH_SHORT);
		} else {
			toast.setText(str);
		}
		toast.show();
	}
	
    // 滚动时加载图片，优化UI体验；
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Images for the remembered visible range load only once scrolling stops; any other scroll
		// state cancels pending loads.
		if(scrollState == SCROLL_STATE_IDLE) {  
			showImage(mFirstVisibleItem,mVisibleItemCount);
        } else {  
            cancelTask();  
        }  
	}
	
	@Override
	public void onScroll(AbsListView arg0, int firstVisibleItem,
		int visibleItemCount, int totalItemCount) {
		// While SportMapOnlineActivity.isLoading is set, positions are not tracked, so the range
		// keeps its previous values.
		if (!SportMapOnlineActivity.isLoading) {
			mFirstVisibleItem = firstVisibleItem;
			mVisibleItemCount = visibleItemCount;
			// 在最开始刚出来的时候，加载可见项
			if (isFirstEnter && visibleItemCount > 0) {
				showImage(mFirstVisibleItem,mVisibleItemCount);
				isFirstEnter = false;
			}
		}
	}
	
	/**
     * 加载可见项的图片
     * @param firstVisibleItem ：第一个可见项
     * @param visibleItemCount ：可见的项数
     */
    private void showImage(int firstVisibleItem,int visibleItemCount) {  
        // Loops over the visible positions and skips any past the list's end; e.g. first 8 and
        // count 5 over 10 items loads only 8 and 9.
        for(int i = firstVisibleItem; i < firstVisibleItem + visibleItemCount; i++) {  
        	if (imageAndTexts.size() > i) {
        		String imageUrl = imageAndTexts.get(i).getImage();  
                // Finds the attached row view tagged with this URL. When none is found or its tag
                // has changed, the callback neither draws nor caches.
                final ImageView imageViewByTag = (ImageView) listView.findViewWithTag(imageUrl);  
                competitionAsyncImageLoader.loadBitmap(imageAndTexts.get(i).getMapid(), imageUrl, new CompetitionAsyncImageLoader.ImageCallback(){
                    @Override
        			public void imageLoaded(Bitmap imageBitmap, String imageUrl) { 
                    	if (imageViewByTag != null && imageBitmap != null && imageUrl.equals(imageViewByTag.getTag())) {
            				imageViewByTag.setImageBitmap(imageBitmap);
            				if (!hashMap.containsKey(imageUrl.replaceAll("[^\\w]", ""))) {
            					hashMap.put(imageUrl.replaceAll("[^\\w]", ""), imageBitmap);
            				}
                        }
						
                    }
        		});
			}
            
        }  
    }
    
    /**
     * 取消图片加载任务
     */
    public void cancelTask() {  
    	competitionAsyncImageLoader.cancelTask();
    }
    
    @Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// A tap opens the detail screen only once the row's thumbnail is cached, because the
		// bitmap travels as PNG bytes in the bean; otherwise the tap is ignored.
		if (hashMap.containsKey(imageAndTexts.get(position).getImage().replaceAll("[^\\w]", ""))) { 
			MyListImageAndText imageAndTextlist = imageAndTexts.get(position);
			
			IndoorMapDataBean indoorMapDataBeanlist = new IndoorMapDataBean();
			indoorMapDataBeanlist.setMid(imageAndTextlist.getMapid());
			indoorMapDataBeanlist.setMapImg(Bitmap2Bytes(hashMap.get(imageAndTextlist.getImage().replaceAll("[^\\w]", ""))));
			indoorMapDataBeanlist.setHot(imageAndTextlist.getHot());
			indoorMapDataBeanlist.setMapName(imageAndTextlist.getCompetitonName());
			indoorMapDataBeanlist.setMapNameEn(imageAndTextlist.getCompetitonNameEn());
			indoorMapDataBeanlist.setSumDistance(imageAndTextlist.getDistance());
			indoorMapDataBeanlist.setType(imageAndTextlist.getType());
			indoorMapDataBeanlist.setDrawerType(imageAndTextlist.getDrawerType());
			indoorMapDataBeanlist.setImageUrl(imageAndTextlist.getImage());
			indoorMapDataBeanlist.setMember(imageAndTextlist.getMember());
			
			// The bean goes under the MAP_ONLINE key, with MAP_ONLINE as the mode under MAP_WHAT
			// and the adapter's language string alongside.
			final Intent intent = new Intent(context, MapOnlineDetailActivity.class);
			intent.putExtra(MapOnlineDetailActivity.MAP_WHAT, MapOnlineDetailActivity.MAP_ONLINE);
			intent.putExtra(MapOnlineDetailActivity.MAP_ONLINE,	indoorMapDataBeanlist);
			intent.putExtra("language",language);
			context.startActivity(intent);
		}
	}
}

/*
 * Lets the user pick a height on wheel pickers and saves it through SetHeightAsyncTask: a single
 * centimetre wheel in metric mode, or a feet wheel plus an inch wheel when SetupUtil reports
 * English units. setData reads the stored height from GetPerson, converts and rounds it as needed
 * to position the wheels, then attaches listeners that enlarge the selected label and keep
 * selectText and selectText2 in step with the wheels. On save, if a network is available, the
 * selection is turned back into centimetres and sent while a non-cancelable progress dialog shows.
 * The handler then shows a toast for the outcome, dismisses the dialog and finishes after a
 * successful save.
 */
package com.me.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.base.BaseApplication;
import com.custom.wheel.adapters.GoalTextAdapter;
import com.custom.wheel.views.OnWheelChangedListener;
import com.custom.wheel.views.OnWheelScrollListener;
import com.custom.wheel.views.WheelView;
import com.dialog.CustomProgressDialog;
import com.me.asynctask.SetHeightAsyncTask;
import com.sunny.R;
import com.utils.ActivityStackControlUtil;
import com.utils.DialogUtil;
import com.utils.DisplayUtil;
import com.utils.GetPerson;
import com.utils.NetConnect;
import com.utils.NewUtitity;
import com.utils.SetupUtil;

import java.util.ArrayList;

/**
* @ClassName: SetHeightActivity
* @Description: 身高设置界面
*
*/
public class SetHeightActivity extends Activity implements View.OnClickListener {

	/** 返回 */
	private LinearLayout back_but;
		
	/** 保存 */
	private LinearLayout measure_detail_setting_btn ;
	
	/** 单位 */
	private TextView   height_unit_tv;
	/**
	 * Shown together with the inch wheel only in English mode; onCreate hides both in metric mode
	 * so only the first wheel and its "cm" label remain.
	 */
	private TextView   height_unit_ft_tv;
	private TextView   height_unit_in_tv;
	
	/** 公制下显示的数据  或者 英制的英尺 */
	private WheelView measureSettingWeightPickerView;
	/** 英制下的英寸 */
	private WheelView measureSettingWeightPickerView2;
	
	/** 公制适配器 或者 英制的英尺适配器 */
	private GoalTextAdapter mYearAdapter;
	/** 英制下的英寸适配器 */
	private GoalTextAdapter mYearAdapter2;
	
	/**
	 * maxTextSize goes to the label matching the wheel's current item and minTextSize to every
	 * other label, both when the adapters are built and in setTextviewSize.
	 */
	private int maxTextSize = 50;
	private int minTextSize = 30;
	/**
	 * Passed to setVisibleItems on each wheel that setData configures.
	 */
	private int current     = 100;
	/** 公制下滚轮值 或者 英制的英尺 */
	private String selectText       = null;
	/** 英制下的英寸 */
	private String selectText2       = null;
	
	/**
	 * Never assigned, so every save passes null to the task's execute call.
	 */
	private Bitmap bitmap_photo_null = null;
	
	/** 后台连接类 */
	private NetConnect	        	 mConnect        = null;
	/** 弹框 */
	private CustomProgressDialog 	 mProgressDialog = null;
	
	/** 工具类处理 */
	private SetupUtil mSetupUtils;

	/**
	 * Built in onCreate and handed to SetHeightAsyncTask; the three codes below, plus
	 * NetConnect.HTTPERR, decide which toast it shows.
	 */
	Handler handler;
	int Nickname_Check_Fail   = 1;  //名字检查失败
	int Nickname_Check_Repeat = 2;  //昵称重复
	int Save_Success          = 3;  //保存成功
		
	/**
	 * Both wheels and mSetupUtils must exist before setData runs, because setData reads the unit
	 * mode, fills both wheels and attaches their listeners. The handler is created afterwards,
	 * which works because it is only used once the save button starts a task.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setheight);    
		DisplayUtil.initSystemBar(SetHeightActivity.this);
		ActivityStackControlUtil.add( SetHeightActivity.this );
		
		mConnect        = new NetConnect( BaseApplication.getInstance() );
		mSetupUtils     = new SetupUtil( BaseApplication.getInstance() );
		mProgressDialog = CustomProgressDialog.createDialog(this);
		// Not cancelable, so the back key cannot close the dialog while the save task runs; only
		// the handler's cancel and dismiss calls close it.
		mProgressDialog.setCancelable(false); //设置不可取消
		
		measure_detail_setting_btn=(LinearLayout)findViewById(R.id.measure_detail_setting_btn);
		height_unit_tv        = (TextView) findViewById(R.id.height_unit_tv);
		height_unit_ft_tv     = (TextView) findViewById(R.id.height_unit_ft_tv);
		height_unit_in_tv     = (TextView) findViewById(R.id.height_unit_in_tv);
		measureSettingWeightPickerView2   = (WheelView) findViewById(R.id.measureSettingWeightPickerView2);
		
		// English mode relabels the first wheel as feet and shows the inch label and second wheel;
		// metric mode hides them.
		if(mSetupUtils.isEnglishUnit()){
			height_unit_tv.setText("ft");
			height_unit_ft_tv.setVisibility(View.VISIBLE);
			height_unit_in_tv.setVisibility(View.VISIBLE);
			measureSettingWeightPickerView2.setVisibility(View.VISIBLE);
		}else{
			height_unit_tv.setText("cm");
			height_unit_ft_tv.setVisibility(View.GONE);
			height_unit_in_tv.setVisibility(View.GONE);
			measureSettingWeightPickerView2.setVisibility(View.GONE);
		}
		
		back_but=(LinearLayout)findViewById(R.id.back_btn); 
		back_but.setOnClickListener(this);
		measureSettingWeightPickerView   = (WheelView) findViewById(R.id.measureSettingWeightPickerView1);
		setData();
		
		// Each recognised code shows its toast and closes the progress dialog if it is still
		// showing; only Save_Success also finishes the activity.
		handler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				
				if(msg.what == Nickname_Check_Repeat){
					Toast.makeText(SetHeightActivity.this, R.string.nickname_already_exists, Toast.LENGTH_LONG).show();
					if ( mProgressDialog.isShowing() ) {
					    mProgressDialog.cancel();
					    mProgressDialog.dismiss();
					}
				}else if(msg.what == Nickname_Check_Fail){
					Toast.makeText(SetHeightActivity.this, R.string.nickname_check_Fail, Toast.LENGTH_LONG).show();
					if ( mProgressDialog.isShowing() ) {
					    mProgressDialog.cancel();
					    mProgressDialog.dismiss();
					}
				}else if(msg.what == Save_Success){
					Toast.makeText(SetHeightActivity.this, R.string.save_success, Toast.LENGTH_LONG).show();
					if ( mProgressDialog.isShowing() ) {
					    mProgressDialog.cancel();
					    mProgressDialog.dismiss();
					}
					finish();
				}else if(msg.what == NetConnect.HTTPERR){  //网络连接超时
					Toast.makeText(SetHeightActivity.this,getResources().getString(R.string.Network_connection_timeout),Toast.LENGTH_SHORT).show();
					if ( mProgressDialog.isShowing() ) {
					    mProgressDialog.cancel();
					    mProgressDialog.dismiss();
					}
				}
			};
		};
		
		measure_detail_setting_btn.setOnClickListener(this);
	}

	/**
	 * @Title: setData
	 * @Description: 设置数据适配器
	 * @return void
	 * @throws
	 */
	@SuppressWarnings("rawtypes")
	private void setData() {
		// Item i of a wheel shows list.get(i), so each initial index is the value minus the first
		// label in the list.
		ArrayList<String> list = new ArrayList<String>();
		
		if(mSetupUtils.isEnglishUnit()){  //英制
			
			for (int i = 3; i <= 7; i++) {
				list.add(i + "");
			}
			// The stored height is treated as centimetres, converted with cmToIn and rounded by
			// %.0f to whole inches; dividing by 12 gives feet and the remainder gives inches. For
			// example, 69 rounded inches gives 5 ft and 9 in.
			selectText  = Integer.valueOf(String.format("%.0f",Double.valueOf(GetPerson.getInstance().getPerson(this).getHeight())*NewUtitity.cmToIn)) / 12 + "";
			selectText2 = Integer.valueOf(String.format("%.0f",Double.valueOf(GetPerson.getInstance().getPerson(this).getHeight())*NewUtitity.cmToIn)) % 12 + "";
			
			//英尺的适配器
			mYearAdapter    = new GoalTextAdapter(SetHeightActivity.this, list,Integer.valueOf(String.format("%.0f", Double.valueOf(GetPerson.getInstance().getPerson(this).getHeight())*NewUtitity.cmToIn)) / 12 - 3 , maxTextSize, minTextSize);
			// Feet labels start at 3, so the index is feet minus 3: 69 inches gives index 2, the
			// label "5". The index stays within the five entries only while rounded inches lie
			// between 36 and 95.
			measureSettingWeightPickerView.setVisibleItems(current);
			measureSettingWeightPickerView.setViewAdapter(mYearAdapter);
			measureSettingWeightPickerView.setCurrentItem(Integer.valueOf(String.format("%.0f", Double.valueOf(GetPerson.getInstance().getPerson(this).getHeight())*NewUtitity.cmToIn)) / 12 - 3);
			
			//英寸适配器设置
			ArrayList<String> list2 = new ArrayList<String>();
			// Inch labels 0 to 11 match their indexes one to one, so the remainder is used as the
			// index directly.
			for(int i =0; i<=11;i++){
				list2.add(i + "");
			}
			mYearAdapter2   = new GoalTextAdapter(SetHeightActivity.this, list2,Integer.valueOf(String.format("%.0f", Double.valueOf(GetPerson.getInstance().getPerson(this).getHeight())*NewUtitity.cmToIn)) % 12, maxTextSize, minTextSize);
			measureSettingWeightPickerView2.setVisibleItems(current);
			measureSettingWeightPickerView2.setViewAdapter(mYearAdapter2);
			measureSettingWeightPickerView2.setCurrentItem(Integer.valueOf(String.format("%.0f", Double.valueOf(GetPerson.getInstance().getPerson(this).getHeight())*NewUtitity.cmToIn)) % 12);
			
		}else{  //公制

			// Metric labels run from 91 to 242; the rounded height minus 91 is its index, so 175
			// cm sits at index 84.
			for (int i = 91; i <= 242; i++) {
				list.add(i + "");
			}
			mYearAdapter    = new GoalTextAdapter(SetHeightActivity.this, list, Integer.valueOf(String.format("%.0f", Double.valueOf(GetPerson.getInstance().getPerson(this).getHeight()))) - 91, maxTextSize, minTextSize);
			measureSettingWeightPickerView.setVisibleItems(current);
			measureSettingWeightPickerView.setViewAdapter(mYearAdapter);
			measureSettingWeightPickerView.setCurrentItem(Integer.valueOf(String.format("%.0f", Double.valueOf(GetPerson.getInstance().getPerson(this).getHeight()))) - 91);
			
		}
	
		
		// Listeners are attached only after the current items are set, so the initial positions do
		// not reach setSelect. In metric mode selectText therefore stays null until the user moves
		// the wheel.
		changeListener();
	}

	/**
	 * @Title: changeListener
	 * @Description: 滚轮监听器
	 * @return void
	 * @throws
	 */
	private void changeListener() {
		// onChanged resizes the labels and records the new selection, while onScrollingFinished
		// only resizes them again; the stored selections change only through onChanged.
		measureSettingWeightPickerView	
				.addChangingListener(new OnWheelChangedListener() {

					@Override
					public void onChanged(WheelView wheel, int oldValue,
							int newValue) {
						String currentText = (String) mYearAdapter
								.getItemText(wheel.getCurrentItem());
						setTextviewSize(currentText, mYearAdapter);
						setSelect(currentText);

					}
				});

		measureSettingWeightPickerView
				.addScrollingListener(new OnWheelScrollListener() {

					@Override
					public void onScrollingFinished(WheelView wheel) {
						String currentText = (String) mYearAdapter
								.getItemText(wheel.getCurrentItem());
						setTextviewSize(currentText, mYearAdapter);
					}

					@Override
					public void onScrollingStarted(WheelView wheel) {
					}
				});
		// The inch wheel is wired the same way and feeds selectText2 through setSelect2.
		measureSettingWeightPickerView2	
		.addChangingListener(new OnWheelChangedListener() {

			@Override
			public void onChanged(WheelView wheel, int oldValue,
					int newValue) {
				String currentText = (String) mYearAdapter2
						.getItemText(wheel.getCurrentItem());
				setTextviewSize(currentText, mYearAdapter2);
				setSelect2(currentText);
				
			}
		});
		
		measureSettingWeightPickerView2
		.addScrollingListener(new OnWheelScrollListener() {
			
			@Override
			public void onScrollingFinished(WheelView wheel) {
				String currentText = (String) mYearAdapter2
						.getItemText(wheel.getCurrentItem());
				setTextviewSize(currentText, mYearAdapter2);
			}
			
			@Override
			public void onScrollingStarted(WheelView wheel) {
			}
		});
	}
	
	/**
	 * @Title: setTextviewSize
	 * @Description: 设置文字大小
	 * @param curriteItemText
	 * @param adapter
	 * @return void
	 * @throws
	 */
	public void setTextviewSize(String curriteItemText, GoalTextAdapter adapter) {
		// Each view from getTestViews whose text equals the selected label gets maxTextSize and
		// every other view gets minTextSize; because labels within one wheel are unique, at most
		// one of them is enlarged.
		ArrayList<View> arrayList = adapter.getTestViews();
		int size = arrayList.size();
		String currentText;
		for (int i = 0; i < size; i++) {
			TextView textvew = (TextView) arrayList.get(i);
			currentText = textvew.getText().toString();
			if (curriteItemText.equals(currentText)) {
				textvew.setTextSize(maxTextSize);
			} else {
				textvew.setTextSize(minTextSize);
			}
		}
	}
	
	/**
	 * @Title: setSelect
	 * @Description: 设置数据
	 * @return void
	 * @throws
	 */
	public void setSelect(String selectText) {
		this.selectText = selectText;
	}
	
	/**
	 * @Title: setSelect2
	 * @Description: 设置数据
	 * @return void
	 * @throws
	 */
	public void setSelect2(String selectText2) {
		this.selectText2 = selectText2;
	}
	
	/**
	 * 点击事件
	 */
	public void onClick(View v) {
		
		if (v == back_but) {

			finish();
			
		}else if(v==measure_detail_setting_btn){

			// A null selectText means there is nothing to save, which in metric mode happens when
			// the wheel was never moved, so the screen just closes.
			if(selectText != null)
			{
				//判断网络
				if(mConnect.isNetOpen()&&mConnect.isNetAvailable()){
					//打开弹框
					mProgressDialog.show();
					
					// English mode recombines feet and inches into total inches, converts them
					// with inToCm and rounds to whole centimetres; 5 ft 9 in becomes 69 inches
					// before the conversion. Metric mode sends the selected label unchanged. The
					// height goes in the seventh constructor argument, and the other value slots
					// stay null.
					if(mSetupUtils.isEnglishUnit()){  //英制
						new SetHeightAsyncTask(SetHeightActivity.this,mConnect,mProgressDialog,handler,null,null,String.format("%.0f", (Integer.valueOf(selectText)*12 + Integer.valueOf(selectText2))* NewUtitity.inToCm),null,null,null).execute(bitmap_photo_null);
					}else{	//公制
						new SetHeightAsyncTask(SetHeightActivity.this,mConnect,mProgressDialog,handler,null,null,selectText,null,null,null).execute(bitmap_photo_null);
					}
				}else{
					// Without a network no task starts and the progress dialog is never shown.
					DialogUtil.NoNetDaiog(SetHeightActivity.this); //没网弹窗提示设置网络
				}
			}else{
				finish();
			}
			
		}
		
	};
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Takes the activity off the stack that onCreate added it to.
		ActivityStackControlUtil.remove( SetHeightActivity.this );
	}
}

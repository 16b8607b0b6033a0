/*
 * Lets the user pick a body weight on two wheels, a whole-number wheel and a tenths wheel, in
 * pounds or kilograms depending on SetupUtil.isEnglishUnit, and saves it through
 * SetHeightAsyncTask. setData reads the stored weight from GetPerson, converts it to pounds in
 * English mode, splits it into an integer part and a tenths digit, and positions both wheels. The
 * wheel listeners then keep selectText and selectText2 in step with the user's choice. On save,
 * with a network available, the two parts are joined, converted back to kilograms if needed and
 * sent while a non-cancelable progress dialog shows; the handler shows a toast for the result,
 * closes the dialog and finishes on success.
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
import java.util.Locale;

/**
* @ClassName: SetWeightActivity
* @Description: 体重设置页面
*
*/
public class SetWeightActivity extends Activity implements View.OnClickListener {

	
	/** 返回 */
	private LinearLayout back_but;
			
	/** 保存 */
	private LinearLayout measure_detail_setting_btn ;
	
	
	/** 整数*/
	private WheelView measureSettingWeightPickerView;
	/**
	 * Tenths digit, with labels 0 to 9.
	 */
	private WheelView measureSettingWeightPickerView2;   //小数位
	/** 适配器 */
	private GoalTextAdapter mYearAdapter;
	private GoalTextAdapter mYearAdapter2;
	/**
	 * maxTextSize is used for the label matching a wheel's current item and minTextSize for all
	 * others.
	 */
	private int maxTextSize = 50;
	private int minTextSize = 30;
	/**
	 * Passed to setVisibleItems on both wheels.
	 */
	private int current     = 100;
	/**
	 * Label texts of the two wheels; onClick joins them as "selectText.selectText2".
	 */
	private String selectText       = null;
	private String selectText2       = null;
	
	
	
	/** 单位 */
	private TextView weight_unit_tv;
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
	
	//成员变量处理
    Handler handler;
    int Nickname_Check_Fail   = 1;  //名字检查失败
	int Nickname_Check_Repeat = 2;  //昵称重复
	int Save_Success          = 3;  //保存成功
	
	
	/**
	 * The wheels and the unit label are looked up before setData, which fills and wires both
	 * wheels. The handler is built afterwards, which works because it is only used once save is
	 * clicked.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setweight);
		DisplayUtil.initSystemBar(this);
		ActivityStackControlUtil.add( SetWeightActivity.this );
		
		mConnect        = new NetConnect( BaseApplication.getInstance() );
		mSetupUtils     = new SetupUtil( BaseApplication.getInstance() );
		mProgressDialog = CustomProgressDialog.createDialog(this);
		mProgressDialog.setCancelable(false); //设置不可取消
		
		//控件初始化
		measure_detail_setting_btn = (LinearLayout)findViewById(R.id.measure_detail_setting_btn);
		back_but=(LinearLayout)findViewById(R.id.back_btn); 
		back_but.setOnClickListener(this);
		measureSettingWeightPickerView=(WheelView) findViewById(R.id.measureSettingWeightPickerView1);
		measureSettingWeightPickerView2=(WheelView) findViewById(R.id.measureSettingWeightPickerView2);
		weight_unit_tv     = (TextView) findViewById(R.id.weight_unit_tv);
		
		//根据单位改变显示
		if(mSetupUtils.isEnglishUnit()){
			weight_unit_tv.setText("lbs");
		}else{
			weight_unit_tv.setText("kg");
		}
		
		//数据的显示动态配置
		setData();
		
		// The progress dialog is closed after every message, whatever its code; only Save_Success
		// also finishes the activity.
		handler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				
				if(msg.what == Nickname_Check_Repeat){
					Toast.makeText(SetWeightActivity.this, R.string.nickname_already_exists, Toast.LENGTH_LONG).show();
				}else if(msg.what == Nickname_Check_Fail){
					Toast.makeText(SetWeightActivity.this, R.string.nickname_check_Fail, Toast.LENGTH_LONG).show();
				}else if(msg.what == Save_Success){
					Toast.makeText(SetWeightActivity.this, R.string.save_success, Toast.LENGTH_LONG).show();
					finish();
				}else if(msg.what == NetConnect.HTTPERR){  //网络连接超时
					Toast.makeText(SetWeightActivity.this,getResources().getString(R.string.Network_connection_timeout),Toast.LENGTH_SHORT).show();
				}
				if ( mProgressDialog.isShowing() ) {
				    mProgressDialog.cancel();
				    mProgressDialog.dismiss();
				}
			};
		};
		
		measure_detail_setting_btn.setOnClickListener(this);
	}

	/**
	 * @Title: setData
	 * @Description: 设置数据
	 * @return void
	 * @throws
	 */
	@SuppressWarnings("rawtypes")
	private void setData() {
		
		// Both branches set selectText and selectText2 before attaching listeners, so saving
		// without scrolling sends the weight as it was loaded.
		int i ;
		
		if(mSetupUtils.isEnglishUnit()){  //英制
		
			// The stored weight is converted with KgToLb and formatted to one decimal with
			// Locale.US, so the separator is a dot that Float.valueOf can parse.
			float weight = Float.valueOf( String.format(Locale.US, "%.1f", Double.valueOf(GetPerson.getInstance().getPerson(this).getWeight())*NewUtitity.KgToLb) );
			
			// Truncation gives the integer part, and the remainder of weight times 10 divided by
			// 10 gives the first decimal digit, since the value was rounded to one decimal.
			int weight_i=(int)weight;
			int weight_l=(int)((weight*10) % 10);
			
			selectText   = weight_i + "";
			selectText2  = weight_l + "";
			
			ArrayList<String> list = new ArrayList<String>();

			// Pound labels run from 44 to 485; the integer part minus 44 is the index, so 154 lb
			// sits at index 110.
			for (i = 44; i <= 485; i++) {
				list.add(i + "");
			}
			mYearAdapter    = new GoalTextAdapter(SetWeightActivity.this, list, weight_i-44, maxTextSize, minTextSize);
			measureSettingWeightPickerView.setVisibleItems(current);
			measureSettingWeightPickerView.setViewAdapter(mYearAdapter);
			measureSettingWeightPickerView.setCurrentItem(weight_i-44);
			
			//设置小数位
			ArrayList<String> list2 = new ArrayList<String>();
			// Tenths labels 0 to 9 match their indexes, so weight_l is used as the index directly.
			for(int m =0; m<=9;m++){
				list2.add(m + "");
			}
			mYearAdapter2   = new GoalTextAdapter(SetWeightActivity.this, list2, weight_l, maxTextSize, minTextSize);
			measureSettingWeightPickerView2.setVisibleItems(current);
			measureSettingWeightPickerView2.setViewAdapter(mYearAdapter2);
			measureSettingWeightPickerView2.setCurrentItem(weight_l);
			// Added after setCurrentItem, so the initial positions do not pass through onChanged.
			changeListener();	
			
		}else{  //公制
			
			// The metric weight is used as stored, without rounding, and split the same way.
			float weight = Float.valueOf( GetPerson.getInstance().getPerson(this).getWeight() );
			
			int weight_i=(int)weight;
			int weight_l=(int)((weight*10) % 10);
			
			selectText   = weight_i + "";
			selectText2  = weight_l + "";
			
			ArrayList<String> list = new ArrayList<String>();

			// Kilogram labels run from 20 to 220, so 70 kg sits at index 50.
			for (i = 20; i <= 220; i++) {
				list.add(i + "");
			}
			mYearAdapter    = new GoalTextAdapter(SetWeightActivity.this, list, weight_i-20, maxTextSize, minTextSize);
			measureSettingWeightPickerView.setVisibleItems(current);
			measureSettingWeightPickerView.setViewAdapter(mYearAdapter);
			measureSettingWeightPickerView.setCurrentItem(weight_i-20);
			
			//设置小数位
			ArrayList<String> list2 = new ArrayList<String>();
			for(int m =0; m<=9;m++){
				list2.add(m + "");
			}
			mYearAdapter2   = new GoalTextAdapter(SetWeightActivity.this, list2, weight_l, maxTextSize, minTextSize);
			measureSettingWeightPickerView2.setVisibleItems(current);
			measureSettingWeightPickerView2.setViewAdapter(mYearAdapter2);
			measureSettingWeightPickerView2.setCurrentItem(weight_l);
			changeListener();	//事件监听
			
		}
	}

	/**
	 * @Title: changeListener
	 * @Description: 滚轮事件监听
	 * @return void
	 * @throws
	 */
	private void changeListener() {
		// onChanged resizes the labels and stores the new selection, while onScrollingFinished
		// only resizes them; each wheel updates its own field, so integer and tenths can change
		// separately.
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
		// Views whose text equals the selected label get maxTextSize and all others get
		// minTextSize; labels within one wheel are unique, so at most one is enlarged.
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
	public void setSelect(String selectText) {
		this.selectText = selectText;
	}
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
			
			// A null selection closes the screen without saving.
			if(selectText != null)
			{
				// Joins the integer and tenths labels into a decimal string; "154" and "3" give
				// "154.3".
				String value =selectText+"."+selectText2;
				
				//判断网络
				if(mConnect.isNetOpen()&&mConnect.isNetAvailable()){
					//打开弹框
					mProgressDialog.show();
					
					//保存体重数据
					if(mSetupUtils.isEnglishUnit()){  //英制
						// Pounds are converted back with lbToKg and formatted to one decimal with
						// Locale.US, while kilograms are sent as the joined string. The weight
						// goes in the last constructor argument, and the height slot stays null.
						new SetHeightAsyncTask(SetWeightActivity.this,mConnect,mProgressDialog,handler,null,null,null,null,null,String.format(Locale.US, "%.1f", Double.valueOf(value)*NewUtitity.lbToKg)).execute(bitmap_photo_null);
					}else{	//公制
						new SetHeightAsyncTask(SetWeightActivity.this,mConnect,mProgressDialog,handler,null,null,null,null,null,value).execute(bitmap_photo_null);
					}
				}else{
					//弹窗提示
					DialogUtil.NoNetDaiog(SetWeightActivity.this); //没网弹窗提示设置网络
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
		ActivityStackControlUtil.remove( SetWeightActivity.this );
	}
	
}

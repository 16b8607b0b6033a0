/*
 * Binds exercise history records to list rows grouped by month, and supplies the pinned month
 * header that HistoryListView asks for. getView fills each row. On the first record of a month
 * (needTitle) it also shows an inline month title with that month's summed distance. The sum comes
 * from History_db for the logged-in user's id, or "0" when Utility.isLogin is false, filtered by
 * Sporttype. While scrolling, onScroll hands the first visible position to HistoryListView, and
 * getPinnedHeaderState and configurePinnedHeader build header state and text from the same
 * HistoryUtil.time_title month keys. Grouping compares only neighbouring records, so each month's
 * records must be adjacent in the list to get a single title.
 */
package com.evralix;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.base.BaseApplication;
import com.bean.HistoryItemEntity;
import com.custom.HistoryListView;
import com.db.History_db;
import com.dialog.IsDeleteRecordDialog;
import com.sunny.R;
import com.utils.Arith;
import com.utils.DateTimeUtils;
import com.utils.GetPerson;
import com.utils.HistoryUtil;
import com.utils.HHMMSS;
import com.utils.SetupUtil;
import com.utils.Utility;
import com.utils.Utils;

import java.util.List;
import java.util.Locale;

public class HistoryListAdapter extends BaseAdapter implements android.widget.AbsListView.OnScrollListener, HistoryListView.PinnedHeaderAdapter
{
	private Context mContext = null;
	private List<HistoryItemEntity> data;
	/**
	 * Width in pixels given to the right-hand panel of every row, while the left panel is
	 * stretched to fill the row.
	 */
	private int mRightWidth = 0;
	private LayoutInflater inflater;
	int distance_count = 0,time_count=0;

	History_db hisDB = null;
	private SharedPreferences sharedPreferences = null;  
	private String language;
	private Locale locale;
	private String locale_language;
	Handler dele_message;
	private SetupUtil setupUtil;
	/**
	 * Sport type filter passed unchanged to every monthly sum query; it stays null until
	 * setSporttype is called, so set it before the list is first drawn.
	 */
	String Sporttype;	
	public void setSporttype(String sporttype) {
		Sporttype = sporttype;
	}

	/**
	 * data is kept by reference, so later changes the caller makes to that list appear after
	 * notifyDataSetChanged; dele_message is handed on to every delete dialog this adapter opens.
	 */
	public HistoryListAdapter(Context mContext, List<HistoryItemEntity> data,int mRightWidth,Handler dele_message)
	{
		this.mContext = mContext;
		this.data = data;
	    this.mRightWidth = mRightWidth;
	    this.dele_message=dele_message;
	    setupUtil=new SetupUtil(mContext);
	    this.inflater = LayoutInflater.from(this.mContext);
		hisDB = new History_db(this.mContext);
		sharedPreferences = this.mContext.getSharedPreferences("language_setting", Context.MODE_PRIVATE);  
		// The language preference and device language are read only here, so a later change to
		// either takes effect only in a newly built adapter.
		language = sharedPreferences.getString("language", "default");
		locale = Locale.getDefault();
		locale_language = locale.getLanguage();
	}

	@Override
	public int getCount()
	{
		// A null list is treated as empty.
		return data != null ? data.size() : 0;
	}

	@Override
	public Object getItem(int position)
	{
		// Positions at or beyond the end give null; needTitle and isMove rely on this to detect
		// the first and last records.
		if (data != null && position < getCount())
		{
			return data.get(position);
		} else
		{
			return null;
		}
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		ViewHolder holder;	
		HistoryItemEntity item = (HistoryItemEntity) getItem(position);
		View view;
		// Child views are looked up once per inflated row and kept in a ViewHolder tag that
		// recycled rows reuse; the typeface is loaded from assets for each newly inflated row.
		if (convertView == null)
		{
			view = inflater.inflate(R.layout.history_list_item, null);
			holder = new ViewHolder();
			holder.calories_count = (TextView) view.findViewById(R.id.calories_count_text);
			holder.title_linear = (LinearLayout) view.findViewById(R.id.title_linear);
			holder.item_left = (LinearLayout) view.findViewById(R.id.item_left);
			holder.item_right = (RelativeLayout) view.findViewById(R.id.item_right);
			holder.datetime_day= (TextView) view.findViewById(R.id.datetime);
			holder.datetime_hour= (TextView) view.findViewById(R.id.datetime2);
			holder.distance= (TextView) view.findViewById(R.id.distance);
			Typeface type_simplon = Typeface.createFromAsset(mContext.getAssets(), "texttype.otf");
			holder.distance.setTypeface(type_simplon);
			holder.mTitle = (TextView) view.findViewById(R.id.title);
			holder.runtime= (TextView) view.findViewById(R.id.runtime);
			Utils.setTextType(holder.runtime);
			holder.distance_unite=(TextView)view.findViewById(R.id.distance_unite);
			view.setTag(holder);
		}else
		{
			view = convertView;
			holder = (ViewHolder) view.getTag();
		}
		// The unit label is set on every bind, so a recycled row never keeps the unit it showed
		// before.
		if(new SetupUtil(BaseApplication.getInstance()).isEnglishUnit()){
			holder.distance_unite.setText(R.string.Mi_en);					
		}else{
			holder.distance_unite.setText(R.string.km);		
		}
		// sportTypeImage is looked up on every bind rather than only when the row is inflated.
		holder.sportTypeImage= (ImageView) view.findViewById(R.id.sportTypeImage);
		
		// The listener is replaced on every bind so that it captures this row's position; a
		// recycled row would otherwise open the delete dialog for the position it displayed
		// earlier.
		holder.item_right.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{				
				showNoticeDialog(position,dele_message);
			}
		});
		// The left panel fills the row and the right panel gets exactly mRightWidth, whatever
		// sizes a recycled row had.
		LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT);
		holder.item_left.setLayoutParams(lp1);
		LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(mRightWidth, LinearLayout.LayoutParams.MATCH_PARENT);
		holder.item_right.setLayoutParams(lp2);
		// Only the first record of each month shows the title block; other rows must hide it
		// explicitly because the view may be recycled from a titled row.
		if (needTitle(position))
		{
			HistoryItemEntity dis_time_cal=null;
			// Records viewed without a login are summed under the user id "0".
			if (Utility.isLogin)
			{
				dis_time_cal=hisDB.distance_runtime_calories_Sum(GetPerson.getInstance().getPerson(mContext).getUid(), HistoryUtil.time_title(item.getDatetime()),Sporttype);
			}else
			{
				dis_time_cal=hisDB.distance_runtime_calories_Sum("0",HistoryUtil.time_title(item.getDatetime()),Sporttype);
			}
			// time_title gives a dash-separated month key whose first part is the year and second
			// part the month number; the same key drives both the query and the title text.
			String[] mrak_datetime=HistoryUtil.time_title(item.getDatetime()).split("-");
			// Chinese year and month text is used for zh_rCn, zh_rTW, and for default when the
			// device language is zh; every other setting gets the English month name followed by
			// the year.
			if(language.equals("zh_rCn"))
			{
				holder.mTitle.setText(mrak_datetime[0]+"年 "+DateTimeUtils.monthNum2CN(Integer.valueOf(mrak_datetime[1])));
			}else if(language.equals("zh_rTW")){
				holder.mTitle.setText(mrak_datetime[0]+"年 "+DateTimeUtils.monthNum2CN(Integer.valueOf(mrak_datetime[1])));
			}else if(language.equals("default")){
				if(locale_language.equals("zh"))
				{
					holder.mTitle.setText(mrak_datetime[0]+"年 "+DateTimeUtils.monthNum2CN(Integer.valueOf(mrak_datetime[1])));
				}else
				{
					holder.mTitle.setText(DateTimeUtils.monthNum2En(mContext,Integer.valueOf(mrak_datetime[1]))+" "+mrak_datetime[0]);
				}
			}else
			{
				holder.mTitle.setText(DateTimeUtils.monthNum2En(mContext,Integer.valueOf(mrak_datetime[1]))+" "+mrak_datetime[0]);
			}			
			holder.title_linear.setVisibility(View.VISIBLE);
			// Despite its id, calories_count shows the month's summed distance divided by 1000 to
			// two decimals; only the unit label depends on the unit setting, the number is not
			// converted.
			if(new SetupUtil(BaseApplication.getInstance()).isEnglishUnit()){
				holder.calories_count.setText(Arith.saveTwoPoint(2,dis_time_cal.getShowDistance()/1000.00)+" "+mContext.getResources().getString(R.string.Mi_en));
			}else{
				holder.calories_count.setText(Arith.saveTwoPoint(2,dis_time_cal.getShowDistance()/1000.00)+" "+mContext.getResources().getString(R.string.Km_en));
			}
		}else
		{
			holder.title_linear.setVisibility(View.GONE);
		}
		double distance=Double.valueOf(item.getShowDistance());
		// Each known type code picks its own icon; any code without a branch falls back to the
		// icon used for code 0.
		if(Integer.valueOf(item.getType())==0){
			holder.sportTypeImage.setImageResource(R.drawable.paobuji_jilu);
		}else if(Integer.valueOf(item.getType())==5){
			holder.sportTypeImage.setImageResource(R.drawable.zoubuji_jilu);
		}else if(Integer.valueOf(item.getType())==2){
			holder.sportTypeImage.setImageResource(R.drawable.jianshenche_jilu);
		}else if(Integer.valueOf(item.getType())==1){
			holder.sportTypeImage.setImageResource(R.drawable.tuoyuanji_jilu);			
		}else if(Integer.valueOf(item.getType())==3){
			holder.sportTypeImage.setImageResource(R.drawable.huachuanjii_jilu);
		}else if(Integer.valueOf(item.getType())==11){
			holder.sportTypeImage.setImageResource(R.drawable.huwaipaobu__jilu);
		}else if(Integer.valueOf(item.getType())==12){
			holder.sportTypeImage.setImageResource(R.drawable.huwaiqixing__jilu);
		}else if(Integer.valueOf(item.getType())==10){
			holder.sportTypeImage.setImageResource(R.drawable.huwaijianzou__jilu);
		}else if(Integer.valueOf(item.getType())==17){
			holder.sportTypeImage.setImageResource(R.drawable.huwaidengshan__jilu);
		}else{
			holder.sportTypeImage.setImageResource(R.drawable.paobuji_jilu);
		}
		// The 0.000001 is added before dividing by 1000, so a value lying exactly on a two-decimal
		// boundary is pushed just above it before saveTwoPoint formats it.
		holder.distance.setText(""+Arith.saveTwoPoint(2,(distance+0.000001)/1000));
		// Keeps the characters from index 5 up to eight before the end and splits them on '-';
		// month_day[1], the part after the first dash, is what is shown as the day.
		String[] month_day=item.getDatetime().substring(5, item.getDatetime().length()-8).split("-");
		String[] year_mouth=HistoryUtil.time_title(item.getDatetime()).split("-");
		// Chinese and Japanese settings (zh_rCn, zh_rTW, ja, or default with a zh or ja device
		// language) show the day followed by the day_rank suffix; every other case shows the
		// abbreviated English month from year_mouth[1], then the day.
		if(language.equals("zh_rCn")||language.equals("zh_rTW"))
		{
			holder.datetime_day.setText(month_day[1]+mContext.getResources().getString(R.string.day_rank));
		}else if(language.equals("ja")){
			holder.datetime_day.setText(month_day[1]+mContext.getResources().getString(R.string.day_rank));
		}else if(language.equals("en"))
        {
           holder.datetime_day.setText(DateTimeUtils.monthNum2EnAcronym(mContext,Integer.valueOf(year_mouth[1]))+" "+month_day[1]);
		}else if(language.equals("default")){
			if(locale_language.equals("zh"))
			{
				holder.datetime_day.setText(month_day[1]+mContext.getResources().getString(R.string.day_rank));
			}else if(locale_language.equals("ja")||locale_language.equals("ja")){
				holder.datetime_day.setText(month_day[1]+mContext.getResources().getString(R.string.day_rank));
			}else if(locale_language.equals("en"))
			{
				holder.datetime_day.setText(DateTimeUtils.monthNum2EnAcronym(mContext,Integer.valueOf(year_mouth[1]))+" "+month_day[1]);
			}else
			{
				holder.datetime_day.setText(DateTimeUtils.monthNum2EnAcronym(mContext,Integer.valueOf(year_mouth[1]))+" "+month_day[1]);
			}
		}else
		{
			holder.datetime_day.setText(DateTimeUtils.monthNum2EnAcronym(mContext,Integer.valueOf(year_mouth[1]))+" "+month_day[1]);
		}	
		// Shows the datetime with its first ten and last three characters removed.
		holder.datetime_hour.setText(item.getDatetime().substring(10,item.getDatetime().length()-3));
		String runt= ""+HHMMSS.secToTime(item.getRuntime());
		holder.runtime.setText(runt);
			
		return view;
	}

	/**
	 * Child views cached once per inflated row; recycled rows reuse them through the view tag.
	 */
	static class ViewHolder
	{
		TextView calories_count,datetime_day,datetime_hour,distance,runtime,mTitle,distance_unite;
		ImageView sportTypeImage;
		LinearLayout title_linear,item_left;
		RelativeLayout item_right;
	}

	@Override
	public void onScrollStateChanged(AbsListView view,int scrollState){}

	/**
	 * Forwards the first visible position to HistoryListView on every scroll callback; any other
	 * AbsListView is ignored.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount){
		if (view instanceof HistoryListView)
		{
			((HistoryListView) view).controlPinnedHeader(firstVisibleItem);
		}
	}

	/**
	 * For example, when the top visible record is the last of its month, isMove sees the next
	 * record's different month and the header is reported as being pushed.
	 */
	@Override
	public int getPinnedHeaderState(int position)
	{
		// 0: header hidden, 1: header visible, 2: header being pushed by the next section
		if (getCount() == 0 || position < 0)
		{
			return 0;
		}
		if (isMove(position))
		{
			return 2;
		}
		return 1;
	}

	/**
	 * Month key and list size from the last header update; configurePinnedHeader rewrites the
	 * header text and reruns the database sum only when one of them changes, so repeated scroll
	 * callbacks within one month skip the query.
	 */
	String headerValueMark;
	int datasizeMrak;
	@Override
	public void configurePinnedHeader(View header, int position,int alpha)
	{
		HistoryItemEntity item = (HistoryItemEntity) getItem(position);
		String title = HistoryUtil.time_title(item.getDatetime());		
		// An empty month key leaves the header untouched unless the list size changed since the
		// last update.
		if ((!TextUtils.isEmpty(title) && !title.equals(headerValueMark)) || datasizeMrak != data.size())
		{
			headerValueMark = title;
			datasizeMrak = data.size();
			TextView text_calories = (TextView) header.findViewById(R.id.header_calories_count_text);
			TextView text = (TextView) header.findViewById(R.id.header_datetime_text);
			String[] mrak_datetime=HistoryUtil.time_title(item.getDatetime()).split("-");
			if(language.equals("zh_rCn"))
			{
				text.setText(mrak_datetime[0]+"年 "+DateTimeUtils.monthNum2CN(Integer.valueOf(mrak_datetime[1])));
			}else if(language.equals("zh_rTW")){
				text.setText(mrak_datetime[0]+"年 "+DateTimeUtils.monthNum2CN(Integer.valueOf(mrak_datetime[1])));
			}else if(language.equals("default")){
				if(locale_language.equals("zh"))
				{
					text.setText(mrak_datetime[0]+"年 "+DateTimeUtils.monthNum2CN(Integer.valueOf(mrak_datetime[1])));
				}else
				{
					text.setText(DateTimeUtils.monthNum2En(mContext,Integer.valueOf(mrak_datetime[1]))+" "+mrak_datetime[0]);
				}
			}else
			{
				text.setText(DateTimeUtils.monthNum2En(mContext,Integer.valueOf(mrak_datetime[1]))+" "+mrak_datetime[0]);
			}
			HistoryItemEntity dis_time_cal=null;
			if (Utility.isLogin)
			{
				dis_time_cal=hisDB.distance_runtime_calories_Sum(GetPerson.getInstance().getPerson(mContext).getUid(),title,Sporttype);
			}else
			{
				dis_time_cal=hisDB.distance_runtime_calories_Sum("0",title,Sporttype);
			}
			// Only the label follows the unit setting; the summed value is divided by 1000 either
			// way.
			if(new SetupUtil(BaseApplication.getInstance()).isEnglishUnit()){
				text_calories.setText(Arith.saveTwoPoint(2,dis_time_cal.getShowDistance()/1000.00)+" "+mContext.getResources().getString(R.string.Mi_en));
			}else{
				text_calories.setText(Arith.saveTwoPoint(2,dis_time_cal.getShowDistance()/1000.00)+" "+mContext.getResources().getString(R.string.km));
			}
		}
	}

	/**
	 * Position 0 always starts a section; any later position starts one only when its month key
	 * differs from the previous record's, and a missing record or key counts as no new section.
	 */
	private boolean needTitle(int position)
	{
		if (position == 0)
		{
			return true;
		}
		if (position < 0)
		{
			return false;
		}
		HistoryItemEntity currentPost = (HistoryItemEntity) getItem(position);
		HistoryItemEntity previousPost = (HistoryItemEntity) getItem(position - 1);
		if(currentPost!=null&&previousPost!=null){
			String currentTitle = HistoryUtil.time_title(currentPost.getDatetime());
			String previousTitle =HistoryUtil.time_title(previousPost.getDatetime());
			if(previousTitle==null||currentTitle==null){
				return false;
			}
			return !currentTitle.equals(previousTitle);

		}else{
			return false;
		}

	}

	/**
	 * True only when the next record exists and belongs to a different month; for the last record
	 * getItem(position + 1) is null, so the result is false.
	 */
	private boolean isMove(int position)
	{
		HistoryItemEntity currentPost = (HistoryItemEntity) getItem(position);
		HistoryItemEntity nextPost = (HistoryItemEntity) getItem(position + 1);
		if(currentPost!=null&&nextPost!=null){
			String currentTitle = HistoryUtil.time_title(currentPost.getDatetime());
			String nextTitle = HistoryUtil.time_title(nextPost.getDatetime());
			if(currentTitle==null||nextTitle==null){

			}else if (!currentTitle.equals(nextTitle)){
				return true;
			}
		}
		return false;
	}
	/**
	 * Opens the delete prompt for one row, passing its position and the handler to
	 * IsDeleteRecordDialog; a touch outside the dialog does not close it.
	 */
	private void showNoticeDialog(int position,Handler h)
	{
		// 构造对话框
		IsDeleteRecordDialog dialog = new IsDeleteRecordDialog(mContext,R.style.updateManagerDailogStyle,R.layout.custom_isdeleterecord_dialog,position,h);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}
}

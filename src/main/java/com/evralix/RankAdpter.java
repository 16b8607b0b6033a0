/*
 * Shows one ranking row per RankModel: a display name, the distance divided by 1000 to two
 * decimals with a unit label from SetupUtil, a circular avatar and the rank. Avatars load over the
 * network through the shared Volley ImageLoader unless the photo field marks that there is no
 * picture, in which case a bundled icon is shown. Ranks 1 to 3 appear as images and any other rank
 * as text. The list is held by reference and swapped through updateListView, which also refreshes
 * the view.
 */
package com.evralix;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.base.BaseApplication;
import com.bean.RankModel;
import com.custom.CiccularNetworkImageView;
import com.sunny.R;
import com.utils.SetupUtil;
import com.utils.Utility;
import com.utils.Utils;
import com.utils.VolleyHelper;

import java.util.List;

public class RankAdpter extends BaseAdapter {
    private Context mContext;
    List<RankModel> itemlist;
    private LayoutInflater mLayoutInflater;
    private ImageLoader loader;


    public RankAdpter(Context context,List<RankModel> list ){
        this.mContext=context;
        this.itemlist=list;
        loader= VolleyHelper.getSingleton().getmImageLoader();
        mLayoutInflater=LayoutInflater.from(mContext);
    }

    public List<RankModel> getItemlist() {
        return itemlist;
    }

    /**
     * Replaces the list without notifying, so the ListView shows the new data only after
     * notifyDataSetChanged is called.
     */
    public void setItemlist(List<RankModel> itemlist) {
        this.itemlist = itemlist;
    }
    public void updateListView(List<RankModel> list)
    {
        itemlist = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // itemlist must not be null, since size() is called on it directly.
        return itemlist.size();
    }

    @Override
    public Object getItem(int position) {
        return 0;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final RankModel rankModel=itemlist.get(position);
        ViewHolder viewHolder=null;
        // Child views are found once per inflated row and reused through the ViewHolder tag; the
        // rank badge image starts hidden and the avatar border is set only at inflation.
        if(convertView==null){
            convertView= mLayoutInflater.inflate(R.layout.activity_rank_item,null);
            viewHolder=new ViewHolder();
            viewHolder.username=(TextView)convertView.findViewById(R.id.username_text);
            viewHolder.distance=(TextView)convertView.findViewById(R.id.distance_text);
            Utils.setTextType(viewHolder.distance);
            viewHolder.distanceUnit=(TextView)convertView.findViewById(R.id.distance_unit);
            viewHolder.photo=(CiccularNetworkImageView) convertView.findViewById(R.id.photo);
            viewHolder.photo.setBorderWith(5);
            viewHolder.rank_id=(TextView)convertView.findViewById(R.id.rank_id);
            viewHolder.rankNumberphoto=(ImageView)convertView.findViewById(R.id.rankNumberphoto);
            viewHolder.rankNumberphoto.setVisibility(View.GONE);
            convertView.setTag(viewHolder);
        }else{
            viewHolder=(ViewHolder)convertView.getTag();
        }
        // A username longer than 12 characters is replaced by the nickname; one of exactly 12
        // characters is still shown as is.
        viewHolder.username.setText(rankModel.getUsername().length()>12?rankModel.getNickname():rankModel.getUsername());
        // String.format uses the default locale, so the decimal separator follows the device; a
        // distance of 2500 shows as 2.50 or 2,50.
        viewHolder.distance.setText(String.format("%.2f",Float.valueOf(rankModel.getShowDistance())/1000));
        // Only the label follows the unit setting; the number is the same either way.
        if(new SetupUtil(BaseApplication.getInstance()).isEnglishUnit()){
            viewHolder.distanceUnit.setText(mContext.getString(R.string.Mi_en));
        }else{
            viewHolder.distanceUnit.setText(mContext.getString(R.string.Km_en));
        }
        // "0.png", an empty name or the literal text "null" all mean no avatar and load the
        // bundled icon1 bitmap; any other name is appended to the image URL built with
        // Utility.photo_url and loaded through the shared loader.
        if(itemlist.get(position).getPhoto().equals("0.png")||itemlist.get(position)
                .getPhoto().length()==0||itemlist.get(position).getPhoto().equals("null")){
            viewHolder.photo.setImageBitmap(Utils.readBitMap(mContext, R.drawable.icon1));
        }else{
            viewHolder.photo.setImageUrl("https://oldapi.vendor.example/interface/"+Utility.photo_url+"&photo="+itemlist.get(position).getPhoto(),
                    loader);
        }
        // Every branch sets the visibility of both rank_id and rankNumberphoto, because a recycled
        // row may still show whichever one its previous rank used. Ranks are compared as strings,
        // so a value such as "01" falls through to the text branch.
        if (rankModel.getRank().equals("1")){
            viewHolder.rank_id.setVisibility(View.GONE);
            viewHolder.rankNumberphoto.setVisibility(View.VISIBLE);
            viewHolder.rankNumberphoto.setImageBitmap(Utils.readBitMap(mContext,R.drawable.yi));
        }else if (rankModel.getRank().equals("2")) {
            viewHolder.rank_id.setVisibility(View.GONE);
            viewHolder.rankNumberphoto.setVisibility(View.VISIBLE);
            viewHolder.rankNumberphoto.setImageBitmap(Utils.readBitMap(mContext,R.drawable.er));
        }else if (rankModel.getRank().equals("3")) {
            viewHolder.rank_id.setVisibility(View.GONE);
            viewHolder.rankNumberphoto.setVisibility(View.VISIBLE);
            viewHolder.rankNumberphoto.setImageBitmap(Utils.readBitMap(mContext,R.drawable.san));
        }else{
            viewHolder.rank_id.setVisibility(View.VISIBLE);
            viewHolder.rank_id.setText(rankModel.getRank());
            viewHolder.rankNumberphoto.setVisibility(View.GONE);
        }
        return convertView;
    }

    static class ViewHolder {
        CiccularNetworkImageView photo;
        TextView username;
        TextView distance;
        TextView distanceUnit;
        TextView rank_id;
        ImageView rankNumberphoto;
    }
}

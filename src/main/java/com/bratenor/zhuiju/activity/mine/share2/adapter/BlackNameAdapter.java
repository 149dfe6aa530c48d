/*
 * Adapts a list of GuestListInfo entries into blacklist rows, each showing the guest name and a
 * remove icon. Inflated rows are reused through a ViewHolder kept in each view's tag.
 */
package com.bratenor.zhuiju.activity.mine.share2.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bratenor.zhuiju.R;
import com.bratenor.zhuiju.activity.mine.share2.bean.GuestListInfo;
import com.bratenor.zhuiju.activity.mine.share2.util.NetWorkUtil;

import java.util.ArrayList;

public class BlackNameAdapter extends BaseAdapter{
    private Context context;
    /**
     * The caller's list is held by reference, so changes to it appear after notifyDataSetChanged.
     */
    private ArrayList<GuestListInfo> guestList;
    private NetWorkUtil netWorkUtil= new NetWorkUtil();
    private Handler handler; 

    public BlackNameAdapter(Context context,ArrayList<GuestListInfo> guestList,Handler handler) {
        this.context = context;
        this.guestList=guestList;
        this.handler=handler;
    }
    
    @Override
    public int getCount() {
        return guestList.size();
    }

    @Override
    public Object getItem(int position) {
        return guestList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are list positions, so an entry's id shifts when entries before it are added or
        // removed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
    	ViewHolder holder;
        // Only a fresh row is inflated and has its child views looked up; a recycled row reuses
        // the holder stored in its tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_blacknamelist, null);
            holder = new ViewHolder();

            holder.nameText = (TextView) convertView.findViewById(R.id.blackname);
            holder.removeIcon = (ImageView) convertView.findViewById(R.id.remove_blackname);


            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }    

        GuestListInfo guestListInfo = guestList.get(position); 


        holder.nameText.setText(guestListInfo.getmGuestName());
        // The remove icon is set on every bind, so each row, recycled or not, shows it.
        holder.removeIcon.setBackgroundResource(R.drawable.s_removeblcakname);

        return convertView;
    }



    final class ViewHolder {
        TextView nameText ;
        ImageView removeIcon;
    }


}

/*
 * Adapts GuestListInfo entries into visitor rows. Each row shows the guest name and, depending on
 * the guest's state, either a pending-access label or an add-to-blacklist icon. States are
 * compared case-insensitively, and rows are recycled through a ViewHolder kept in the view tag.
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

public class GuestListAdapter extends BaseAdapter{

    private Context context;
    
    /**
     * The caller's list is held by reference, so changes to it appear after notifyDataSetChanged.
     */
    private ArrayList<GuestListInfo> guestList;
    NetWorkUtil netWorkUtil = new NetWorkUtil();
    
    public GuestListAdapter(Context context,ArrayList<GuestListInfo> guestList,Handler handler) { 
        this.context = context;
        this.guestList=guestList;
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
        // A recycled row reuses the ViewHolder stored in its tag, so findViewById runs only once
        // per inflated view.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.s_visitor_list_item, null);
            holder = new ViewHolder();
           
            holder.nameText = (TextView) convertView.findViewById(R.id.visitor_list_names);
            holder.stateText= (TextView) convertView.findViewById(R.id.text_pending_access);
            holder.addIcon = (ImageView) convertView.findViewById(R.id.image_add_blackname);
            
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        GuestListInfo guestListInfo = guestList.get(position); //获取position位置的那一项的数据
        holder.nameText.setText(guestListInfo.getmGuestName());
        // getmGuestState must be non-null. A state of "wait" in any letter case, for example
        // "WAIT", shows the pending label and hides the icon.
        if (guestListInfo.getmGuestState().equalsIgnoreCase("wait")) {
        	holder.stateText.setText(R.string.pending_access);
        	holder.stateText.setVisibility(View.VISIBLE);
        	holder.addIcon.setVisibility(View.GONE);
		}
        // "allow" does the reverse. Any other state matches neither branch, so a recycled row
        // keeps the label and icon visibility set for its previous item, and a fresh row keeps the
        // layout's defaults.
        if (guestListInfo.getmGuestState().equalsIgnoreCase("allow")) {
        	holder.stateText.setVisibility(View.GONE);
        	holder.addIcon.setVisibility(View.VISIBLE);
        	holder.addIcon.setBackgroundResource(R.drawable.s_add_blackname);
		}

        return convertView;
    }


    final class ViewHolder {
        TextView nameText ;
        TextView stateText; 
        ImageView addIcon;
    }
    
}

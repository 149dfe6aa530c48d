/*
 * Shows a grid of common problems, each of which opens a help page in WebViewActivity. onCreate
 * sets the layout, injects with ViewUtils, then calls initViews, initTitleBar and initProblemList
 * in that order. The order matters because the later two use the view fields that initViews fills
 * and would throw NullPointerException if those were still null. The problems list is shared
 * state: the adapter reads it to draw cells, and the item click listener reads it to pick the page
 * to open. Both the grid and the title bar's first button start WebViewActivity with "key_name"
 * and "key_uri" extras.
 */
package com.bratenor.zhuiju.activity.mine.problems;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.bratenor.zhuiju.R;
import com.bratenor.zhuiju.activity.BaseFragmentActivity;
import com.bratenor.zhuiju.activity.global.webview.WebViewActivity;
import com.bratenor.zhuiju.activity.mine.bean.ProblemBean;
import com.bratenor.zhuiju.commonutil.ActivityUtil;
import com.bratenor.zhuiju.commonutil.ToastUtil;
import com.bratenor.zhuiju.commonutil.Utils;
import com.bratenor.zhuiju.commonutil.ViewHolder;

import java.util.ArrayList;
import java.util.List;

public class ProblemsActivity extends BaseFragmentActivity {

    static protected final String TAG = ProblemsActivity.class.getSimpleName();

    /**
     * Local help asset URL; nothing in this class reads it.
     */
    final public static String URL_HELP_LOCAL = "file:///android_asset/help_local2.html";
    /**
     * Page opened by the first title bar button, which checks the network first.
     */
    final public static String URL_HELP_ONLINE  = "http://www.helpdesk.example/faq.html";
    

    private LinearLayout  backTitleLayout;
    
    private LinearLayout btn1Layout;
    
    private LinearLayout btn2Layout;
    
    private TextView titleText;
    
    private ImageView backIcon;
    
    private TextView actionText;
    
    private ImageView btn1Icon;
    
    private ImageView btn2Icon;
    
    private GridView problemsGrid;
    
    /**
     * Looks each header and grid view up by id from the given activity, so setContentView must
     * have run first or every field stays null.
     */
    private void initViews(Activity activity){
    	backTitleLayout = (LinearLayout) activity.findViewById(R.id.action_back_title_ll);
    	btn1Layout = (LinearLayout) activity.findViewById(R.id.action_btn1_ll);
    	btn2Layout = (LinearLayout) activity.findViewById(R.id.action_btn2_ll);
    	titleText = (TextView) activity.findViewById(R.id.action_title_tv);
    	backIcon = (ImageView) activity.findViewById(R.id.action_back_iv);
    	actionText = (TextView) activity.findViewById(R.id.action_text_tv);
    	btn1Icon = (ImageView) activity.findViewById(R.id.action_btn1_iv);
    	btn2Icon = (ImageView) activity.findViewById(R.id.action_btn2_iv);
    	problemsGrid = (GridView) activity.findViewById(R.id.problems_gv);
    }
    
    /**
     * Hides the second header button, sets the title text and icon, and wires the back and first
     * buttons.
     */
    private void initTitleBar(){
    	btn2Layout.setVisibility(View.GONE);
    	
    	titleText.setText("常见问题");
    	btn1Icon.setImageResource(R.drawable.selector_helpmore_btn);
    	
    	backTitleLayout.setOnClickListener(new View.OnClickListener(){
    		@Override
    		public void onClick(View v){
    			ActivityUtil.finishActivity(ProblemsActivity.this);
    		}
    	});
    	
    	btn1Layout.setOnClickListener(new View.OnClickListener(){
    		@Override
    		public void onClick(View v){
    			// When Utils.getNetworkType returns 0, it shows a long toast and returns without
    			// starting WebViewActivity.
    			if(Utils.getNetworkType(ProblemsActivity.this)==0) {
    				ToastUtil.showLongToastText("当前无网络,请开启手机网络或连接WiFi");
    				return;
    			}
    			Intent intent = new Intent(ProblemsActivity.this,WebViewActivity.class);
    			intent.putExtra("key_name","在线帮助");
    			intent.putExtra("key_uri",URL_HELP_ONLINE);
    			ActivityUtil.startActivity(ProblemsActivity.this, intent);
    		}
    	});
	}


    
	/**
	 * Backing data for ProblemAdapter and the grid click listener; it is filled once in
	 * initProblemList during onCreate.
	 */
	List<ProblemBean> problems = new ArrayList<ProblemBean>();

    
    /**
     * Adapter whose count, items and cells come straight from the outer problems list, so grid
     * position equals list index.
     */
    final private class ProblemAdapter extends BaseAdapter{


    	/**
    	 * Used only to get a LayoutInflater for new cells.
    	 */
    	private Context  context;
    	
        public ProblemAdapter(Context context) {
        	this.context = context;
        }
        
        @Override
        public int getCount() {
            return problems.size();
        }

        @Override
        public Object getItem(int i) {
            return problems.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The position serves as the id, so the long id passed to onItemClick equals the
            // position.
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
        	ProblemBean problem = problems.get(i);

            // A recycled view is reused as is and only its icon and name are reset below; a new
            // cell is inflated without a parent.
            if (view == null) {
                view = LayoutInflater.from(context).inflate(R.layout.item_problem, null);
            }

            
            ImageView  problemIconIv = ViewHolder.get(view, R.id.problem_icon_iv);
            TextView   problemNameTv = ViewHolder.get(view, R.id.problem_name_tv);
            
            problemIconIv.setImageResource(problem.getDrawableId());
            problemNameTv.setText(problem.getName());

            return view;
        }
    };
    
    /**
     * Builds six ProblemBean entries with ids 0 to 5, each with a name, a drawable and an asset
     * page URL, and appends them to problems in id order.
     */
    private void loadProblems()
    {
		ProblemBean problem0 = new ProblemBean(0,"APP无法连接神器", R.drawable.problem_cannot_connect,"file:///android_asset/problem/appwufalianjie.html");
		ProblemBean problem1 = new ProblemBean(1,"点击 “+” 无法加载页面", R.drawable.problem_add_not_load,"file:///android_asset/problem/wufajiazai.html");
		ProblemBean problem2 = new ProblemBean(2, "追剧不成功", R.drawable.problem_follow_play_fail,"file:///android_asset/problem/zhuijushibai.html");
		ProblemBean problem3 = new ProblemBean(3, "剧集下载失败", R.drawable.problem_download_fail,"file:///android_asset/problem/xiazaishibai.html");
		ProblemBean problem4 = new ProblemBean(4, "多屏共享", R.drawable.problem_multi_screen_share,"file:///android_asset/problem/duopinggongxiang.html");
		ProblemBean problem5 = new ProblemBean(5, "家庭共享模式", R.drawable.problem_home_share,"file:///android_asset/problem/dlna.html");
    	problems.add(problem0);
    	problems.add(problem1);
		problems.add(problem2);
		problems.add(problem3);
		problems.add(problem4);
		problems.add(problem5);
    }
    
    /**
     * Appends the same six entries as loadProblems, then attaches the adapter and the click
     * handler. The list is filled before setAdapter, so the first getCount already reports 6.
     */
    private void initProblemList(){
			ProblemBean problem0 = new ProblemBean(0,"APP无法连接神器", R.drawable.problem_cannot_connect,"file:///android_asset/problem/appwufalianjie.html");
			ProblemBean problem1 = new ProblemBean(1,"点击 “+” 无法加载页面", R.drawable.problem_add_not_load,"file:///android_asset/problem/wufajiazai.html");
			ProblemBean problem2 = new ProblemBean(2, "追剧不成功", R.drawable.problem_follow_play_fail,"file:///android_asset/problem/zhuijushibai.html");
			ProblemBean problem3 = new ProblemBean(3, "剧集下载失败", R.drawable.problem_download_fail,"file:///android_asset/problem/xiazaishibai.html");
			ProblemBean problem4 = new ProblemBean(4, "多屏共享", R.drawable.problem_multi_screen_share,"file:///android_asset/problem/duopinggongxiang.html");
			ProblemBean problem5 = new ProblemBean(5, "家庭共享模式", R.drawable.problem_home_share,"file:///android_asset/problem/dlna.html");

		problems.add(problem0);
		problems.add(problem1);
		problems.add(problem2);
		problems.add(problem3);
		problems.add(problem4);
		problems.add(problem5);
    	// Passes the activity as context so cells inflate with its theme.
    	ProblemAdapter adapter = new ProblemAdapter(this);
		problemsGrid.setAdapter(adapter);
		problemsGrid.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// position is the grid position, which matches the index in problems because the
				// adapter shows the list in order.
				ProblemBean problem = problems.get(position);
				// An item with an empty name opens nothing.
				if("".equals(problem.getName())) return;
				Log.d(TAG, "problem:"+problem.toString());
				
				// WebViewActivity receives the problem name as "key_name" and its asset page as
				// "key_uri", the same keys the online help button uses.
				Intent intent = new Intent(ProblemsActivity.this,WebViewActivity.class);
				intent.putExtra("key_name", problem.getName());
				intent.putExtra("key_uri", problem.getUrl());
		    	ActivityUtil.startActivity(ProblemsActivity.this, intent);

			}
		});
    }
    
    /*
     * (non-javadoc)
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before initViews, which finds views inside this layout.
        setContentView(R.layout.activity_mine_problems);
        
        /* inject activity */
        ViewUtils.inject(this);

        initViews(this);
        
        /* action bar set */
        initTitleBar();
        
        /* init problem list */
        initProblemList();
        
    }


}

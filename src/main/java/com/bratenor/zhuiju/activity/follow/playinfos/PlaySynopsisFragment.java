/*
 * Shows the synopsis fields of one PlayBean passed in through the fragment's arguments.
 * newInstance stores the bean under "play". onActivityCreated reads it back after the view exists,
 * binds the TextViews and copies the name, actors, director, area and introduction into them.
 */
package com.bratenor.zhuiju.activity.follow.playinfos;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.bratenor.zhuiju.R;
import com.bratenor.zhuiju.activity.BaseFragment;
import com.bratenor.zhuiju.activity.follow.bean.PlayBean;

public class PlaySynopsisFragment extends BaseFragment{

	private static final String TAG = PlaySynopsisFragment.class.getSimpleName();
	
	TextView aliasView;
	TextView playactorView;
	TextView directorView;
	TextView areaView;
	TextView introductionView;
	
	//数据
	private PlayBean play = new PlayBean();
	
	/**
	 * Callers should create the fragment through this method so the bean survives the fragment
	 * being recreated from its arguments.
	 */
	public static Fragment newInstance(PlayBean play){
		PlaySynopsisFragment pusf = new PlaySynopsisFragment();
		Bundle args = new Bundle();
		args.putSerializable("play", play);
		pusf.setArguments(args);
		return pusf;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater,ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_video_synopsis, null);
	}
	
	
	 @Override
	 public void onActivityCreated(Bundle savedInstanceState) {
		 super.onActivityCreated(savedInstanceState);
		 // The bean is read here rather than in onCreateView, so it is always set before fillViews
		 // runs on the same view.
		 play = (PlayBean) getArguments().getSerializable("play");
		 
		 ViewUtils.inject(this,getView());
		 
		 bindViews(getView());
		 
		 fillViews();
	 }

	private void bindViews(View rootView) {
		aliasView = (TextView)rootView.findViewById(R.id.tv_alias);
		playactorView =(TextView)rootView.findViewById(R.id.tv_playactor);
		directorView = (TextView)rootView.findViewById(R.id.tv_direct);
		areaView = (TextView)rootView.findViewById(R.id.tv_area);
		introductionView = (TextView)rootView.findViewById(R.id.tv_introduction);
	}
	 
	 private void fillViews(){
		 // If the arguments have no "play" entry, getSerializable returns null and the views keep
		 // their layout defaults.
		 if(play != null){
			 aliasView.setText(play.getName());
			 playactorView.setText(play.getPlayactor());
			 directorView.setText(play.getDirector());
			 areaView.setText(play.getArea());
			 introductionView.setText(play.getIntroduction());
		 }
		 
		
	 }
	 
	 @Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		 super.setUserVisibleHint(isVisibleToUser);
		Log.d(TAG, "setUserVisibleHint:"+isVisibleToUser);
	  }
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
	
}

/*
 * Searches the cloud for series by keyword and lists their names. pullSearchPlays sends an opcode
 * 100016 GET carrying the token from MyDataCenter, and on a success code refills the plays list
 * and the adapter in the same order, so a list position indexes plays directly. The first search
 * runs from onActivityCreated with whatever keyword is set; a tap passes the PlayBean at that
 * position to PlayInfosActivity in online mode.
 */
package com.bratenor.zhuiju.activity.follow.searchnew;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.bratenor.zhuiju.MyDataCenter;
import com.bratenor.zhuiju.R;
import com.bratenor.zhuiju.activity.BaseFragment;
import com.bratenor.zhuiju.activity.follow.bean.Parser;
import com.bratenor.zhuiju.activity.follow.bean.PlayBean;
import com.bratenor.zhuiju.activity.follow.playinfos.PlayInfosActivity;
import com.bratenor.zhuiju.commonutil.ToastUtil;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The series found for a keyword (opcode 100016); a tap opens the series online.
 */
public class SearchResultFragment_new extends BaseFragment {

	private static final String URL = "http://203.0.113.26:8080//vfs/servlet/AppReqServlet";
	String keyword;
	/**
	 * Parallel to the adapter's rows: entry i here is the series whose name is shown at row i.
	 */
	private final List<PlayBean> plays = new ArrayList<PlayBean>();
	private ArrayAdapter<String> adapter;

	public static SearchResultFragment_new getInstance(Activity activity) {
		return new SearchResultFragment_new();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_search_result, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		ListView listView = (ListView) getView().findViewById(R.id.search_result_lv);
		// Shows plain name strings; the beans themselves stay in plays.
		adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(getActivity(), PlayInfosActivity.class);
				intent.putExtra("play", plays.get(position));
				intent.putExtra("playType", PlayInfosActivity.PLAY_TYPE_ONLINE);
				startActivity(intent);
			}
		});
		pullSearchPlays(keyword, true);
	}

	public void pullSearchPlays(final String keyword, boolean refresh) {
		this.keyword = keyword;
		RequestParams params = new RequestParams();
		// The JSON is built by hand; JSONObject.quote escapes the token and the keyword, so a
		// keyword containing a double quote still leaves the data parameter valid JSON.
		params.addQueryStringParameter("data", "{\"opcode\":100016,\"token\":" + JSONObject.quote(MyDataCenter.token)
				+ ",\"keyword\":" + JSONObject.quote(keyword) + "}");
		// A cache expiry of 0 keeps a repeated query from being answered from the cache.
		new HttpUtils().configCurrentHttpCacheExpiry(0).send(HttpRequest.HttpMethod.GET, URL, params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							JSONObject json = new JSONObject(responseInfo.result);
							// Any resultcode other than "000000", including a missing one, leaves
							// the previous results on screen and only shows the failure toast.
							if (!"000000".equals(json.optString("resultcode"))) {
								ToastUtil.showToastText("搜索失败");
								return;
							}
							plays.clear();
							plays.addAll(Parser.parserOnLinePlays(json.getJSONArray("rows")));
							adapter.clear();
							for (PlayBean play : plays) {
								adapter.add(play.getName());
							}
							// An empty rows array is not a failure: the list is emptied and a
							// not-found toast names the keyword.
							if (plays.isEmpty()) {
								ToastUtil.showToastText("没有找到“" + keyword + "”");
							}
						} catch (Exception e) {
							ToastUtil.showToastText("搜索失败");
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						ToastUtil.showLongToastText("网络不可用");
					}
				});
	}
}

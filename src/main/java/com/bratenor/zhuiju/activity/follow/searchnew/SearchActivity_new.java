/*
 * Runs a search screen whose single container swaps between a word list, a live suggestion list
 * and a result list. Each change to the typed text fires a GET for suggestions, and the network
 * callback hands the parsed words to a Handler, which pushes or refreshes the suggestion fragment.
 * A word can be submitted by the search label, the keyboard's search key or a tapped word; it is
 * then stored through RecordDbUtil and the result fragment is pushed or reloaded. The word list is
 * the base entry and has no back-stack record, while suggestions and results are pushed with one,
 * so Back walks down that stack.
 */
package com.bratenor.zhuiju.activity.follow.searchnew;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.bratenor.zhuiju.MyDataCenter;
import com.bratenor.zhuiju.R;
import com.bratenor.zhuiju.activity.BaseFragmentActivityUmeng;
import com.bratenor.zhuiju.activity.follow.bean.FuzzyWordBean;
import com.bratenor.zhuiju.activity.follow.bean.Parser;
import com.bratenor.zhuiju.activity.follow.bean.db.RecordDbUtil;
import com.bratenor.zhuiju.activity.follow.bean.db.SearchWordBean;
import com.bratenor.zhuiju.commonutil.ActivityUtil;
import com.bratenor.zhuiju.commonutil.ToastUtil;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also acts as the fragments' OnFragmentInteractionListener, supplying stored history words and
 * receiving taps on words.
 */
public class SearchActivity_new extends BaseFragmentActivityUmeng implements OnFragmentInteractionListener {
	protected static final String TAG = SearchActivity_new.class.getSimpleName();
	LinearLayout searchContainer;
	TextView searchTextView;
	EditText searchInput;
	LinearLayout clearSearchLayout;
	private Button clearSearchButton;
	private LinearLayout actionBackTitleLayout;
	/**
	 * Both this and historyFragment are HistoryWordFragment instances; bindListeners places this
	 * one as the base of the container.
	 */
	HistoryWordFragment hotWordFragment;
	private HistoryWordFragment historyFragment;
	private SearchResultFragment_new searchResultFragment;
	FuzzyWordFragment fuzzyWordFragment;


	/**
	 * Holds the last word submitted from the label or the keyboard; pullFuzzyWords uses its own
	 * parameter instead of this field.
	 */
	String keyword;
	public static final int MSG_PULL_FUZZY_SUCC = 0;
	public static final int MSG_PULL_FUZZY_FAIL = 1;
	/**
	 * Created while the activity is built, so messages are handled on the main thread and may
	 * touch the fragments. Only MSG_PULL_FUZZY_SUCC does any work; any other code, including
	 * MSG_PULL_FUZZY_FAIL, falls to default.
	 */
	private Handler handler = new Handler() {
		@Override
		public final void handleMessage(Message msg) {
			super.handleMessage(msg);
			Log.d(TAG, "MSG:what:" + msg.what);
			switch (msg.what) {
			case MSG_PULL_FUZZY_SUCC:
				List<FuzzyWordBean> fuzzyWordBeans = (List<FuzzyWordBean>) msg.obj;
				// A null or empty list is rerouted as a failure message, so the suggestion
				// fragment is never pushed or refreshed with no words.
				if (fuzzyWordBeans == null || fuzzyWordBeans.size() == 0) {
					handler.sendEmptyMessage(MSG_PULL_FUZZY_FAIL);
				} else {
					showFuzzyWords(fuzzyWordBeans);
				}
				break;
			default:
				break;
			}
		}
	};


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_searchnew);
		// initViews has to run before bindListeners, which dereferences the views it looks up.
		ViewUtils.inject(this);
		initViews(this);
		// Keeps the keyboard closed when the screen opens; the input's click handler later
		// switches the mode to pan.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		hotWordFragment = HistoryWordFragment.newInstance();
		historyFragment = HistoryWordFragment.newInstance();
		fuzzyWordFragment = FuzzyWordFragment.newInstance();
		// The fragments are created before bindListeners because it places hotWordFragment at once
		// and its callbacks use the others.
		searchResultFragment = SearchResultFragment_new.getInstance(this);
		setBackClickListener();
		bindListeners();

	}

	private void initViews(Activity act) {
		actionBackTitleLayout = (LinearLayout) act.findViewById(R.id.action_back_title_ll);
		searchInput = (EditText) act.findViewById(R.id.search_input);
		searchTextView = (TextView) act.findViewById(R.id.search_text);
		clearSearchLayout = (LinearLayout) act.findViewById(R.id.layout_clear_search_text);
		clearSearchButton = (Button) act.findViewById(R.id.btn_clear_search_text);
		searchContainer = (LinearLayout) act.findViewById(R.id.et_search);
	}

	private void setBackClickListener() {
		actionBackTitleLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ActivityUtil.finishActivity(SearchActivity_new.this);
			}
		});
	}

	private void bindListeners() {
		// Placed without a back-stack entry, so this list sits under every pushed fragment, and
		// Back from it leaves the activity.
		replaceFg(hotWordFragment);
		searchTextView.setClickable(false);
		searchTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(View v) {
				// The text is read at click time; an empty field disables the label, and the click
				// does not search.
				String text = searchInput.getText().toString();
				if (TextUtils.isEmpty(text)) {
					searchTextView.setEnabled(false);
					searchTextView.setClickable(false);
					return;
				}
				searchTextView.setEnabled(true);
				searchTextView.setClickable(true);
				keyword = text;
				hideKeyboard();
				changeToResultFg(keyword);
			}
		});

		searchInput.setOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(View v) {
				//hotWordFragment是类HistoryWordFragment的实例
				searchInput.setFocusable(true);
				searchContainer.setBackgroundResource(R.drawable.search_background_press);
				getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

				//取消热度词
				hotWordFragment.hideHotWordView();
			}
		});

		searchInput.addTextChangedListener(new TextWatcher() {
			@Override
			public final void onTextChanged(CharSequence s, int start, int before, int count) {
				// Any non-empty change, including whitespace only, starts a new suggestion
				// request; answers for text that has since changed are dropped in the callback.
				if(!TextUtils.isEmpty(searchInput.getText().toString())) {
					searchTextView.setEnabled(true);
					searchTextView.setClickable(true);
					searchTextView.setText(Html.fromHtml("<font color=#4A4A4A>搜索</font>"));
					pullFuzzyWords(searchInput.getText().toString());
				} else {
					// When the field is emptied while suggestions are showing, Back pops the entry
					// that showFragmentWithBackStack pushed and reveals the fragment below it.
					if(isFragmentShown(fuzzyWordFragment)) {
						SearchActivity_new.this.onBackPressed();
					}
					searchTextView.setEnabled(false);
					searchTextView.setClickable(false);
					searchTextView.setText(Html.fromHtml("<font color=#A9A9A9>搜索</font>"));
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			// Unlike onTextChanged, this check trims: for "  " the search label is enabled but the
			// clear button stays hidden.
			@Override
			public final void afterTextChanged(Editable s) {
				if (searchInput.getText().toString().trim().length() > 0) {
					clearSearchLayout.setVisibility(View.VISIBLE);
				} else {
					clearSearchLayout.setVisibility(View.GONE);
				}
			}
		});

		// Consumes only the keyboard's search action and returns false for the others, so their
		// default handling still runs; the body mirrors the label's click handler.
		searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public final boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					String text = searchInput.getText().toString();
                    if(TextUtils.isEmpty(text)) {
                        searchTextView.setEnabled(false);
                        searchTextView.setClickable(false);
                        return true;
                    }
                    searchTextView.setEnabled(true);
                    searchTextView.setClickable(true);
                    keyword = text;
                    hideKeyboard();
                    changeToResultFg(keyword);


					return true;
				}
				return false;
			}
		});

		// Setting empty text triggers the TextWatcher, which disables the label and pops any
		// suggestions on show.
		clearSearchButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				searchInput.setText("");
				clearSearchLayout.setVisibility(View.GONE);
			}
		});
	}


	/**
	 * Records the word first, so a repeated search also refreshes its stored entry. If results are
	 * already showing, the fragment reloads in place; otherwise the word is set on the fragment
	 * before it is pushed.
	 */
	public void changeToResultFg(String keyword) {
		new RecordDbUtil(this).saveOrUpdateSearchWordBean(keyword);
		if (searchResultFragment != null && isFragmentShown(searchResultFragment)) {
			searchResultFragment.pullSearchPlays(keyword, true);
		} else {
			searchResultFragment.keyword = keyword;
			showFragmentWithBackStack(searchResultFragment);
		}
	}

	/**
	 * Makes the same show-or-refresh choice as changeToResultFg: refreshUI on a visible list,
	 * otherwise addData and then a push.
	 */
	private void showFuzzyWords(List<FuzzyWordBean> fuzzyWordsBeans) {
		if (fuzzyWordFragment != null && isFragmentShown(fuzzyWordFragment)) {
			fuzzyWordFragment.refreshUI(fuzzyWordsBeans);
		} else {
			fuzzyWordFragment.addData(fuzzyWordsBeans);
			showFragmentWithBackStack(fuzzyWordFragment);
		}
	}


	/**
	 * Tags the fragment with its simple class name, the tag that isFragmentShown looks up; a
	 * fragment already present is left as it is.
	 */
	public void replaceFg(Fragment fg) {
		if (isFragmentShown(fg))
			return;
		Log.d(TAG, "change to:" + fg.getClass().getSimpleName());
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.replace(R.id.fg_fl, fg, fg.getClass().getSimpleName()); // 用父容器id
		ft.commit();

	}

	private void showFragmentWithBackStack(Fragment fg) {
		if (isFragmentShown(fg)) {
			return;
		}
		Log.d(TAG, "change to:" + fg.getClass().getSimpleName());
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.replace(R.id.fg_fl, fg, fg.getClass().getSimpleName()); // 用父容器id
		// The unnamed entry lets Back undo this replace and restore the previous fragment.
		ft.addToBackStack(null);
		ft.commit();
	}

	/**
	 * Matches by class-name tag, so any fragment of the same class counts as shown, not only this
	 * instance.
	 */
	final boolean isFragmentShown(Fragment fg) {
		Fragment fragment = getSupportFragmentManager().findFragmentByTag(fg.getClass().getSimpleName());
		if (fragment != null) {
			return true;
		}
		return false;
	}

	/**
	 * The window token comes from the focused view; with no focus there is nothing to close, so it
	 * returns.
	 */
	private void hideKeyboard() {
		InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (inputMethodManager != null) {
			View focusView = getCurrentFocus();
			if (focusView == null)
				return;
			inputMethodManager.hideSoftInputFromWindow(focusView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}


	private void showKeyboard() {
		((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(searchInput,
		        InputMethodManager.SHOW_FORCED);
	}

	/**
	 * A tapped word goes straight to the result path without updating keyword or the input text.
	 */
	@Override
	public void onWordClick(String word) {
		changeToResultFg(word);
	}

	/**
	 * Reads the history on every call, passing the column name lastTime and a limit of 10 to
	 * RecordDbUtil.
	 */
	@Override
	public List<SearchWordBean> getHistoryWords() {
		RecordDbUtil dbhelper =new RecordDbUtil(this);
		List<SearchWordBean> list = dbhelper.findLastSearchWordBeans("lastTime", 10);
		return list;
	}

	/**
	 * Builds a JSON body from an opcode, the stored session token and the typed word, and sends it
	 * as a single data query parameter of a GET. Each call creates a new HttpUtils, so several
	 * requests can be in flight while typing.
	 */
	public void pullFuzzyWords(String keyword) {
		JSONObject json = new JSONObject();
		try {
			json.put("opcode", 100020);
			json.put("token", MyDataCenter.token);
			json.put("keyword", keyword);
		} catch (JSONException e1) {
			ToastUtil.showLongToastText("数据解析失败，请退出重试");
			e1.printStackTrace();
			// An error while building the body reports failure and returns before any request is
			// sent.
			handler.sendEmptyMessage(MSG_PULL_FUZZY_FAIL);
			return;
		}
		String data = json.toString();
		String url = "http://203.0.113.10:8080//vfs/servlet/AppReqServlet";
		Log.i(TAG, "pullFuzzyWords url:" + url + " keyword:" + keyword);
		HttpUtils http = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("data", data);
		http.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {
			@Override
			public final void onFailure(HttpException error, String msg) {
				Log.d(TAG, "onFailure:arg1->" + error.getMessage() + msg);
				handler.sendEmptyMessage(MSG_PULL_FUZZY_FAIL);
				ToastUtil.showLongToastText("网络不可用");
			}

			@Override
			public final void onSuccess(ResponseInfo<String> response) {
				// a late answer, for a word since changed or after the search, is dropped
				if (!keyword.equals(searchInput.getText().toString()) || isFragmentShown(searchResultFragment)) {
					return;
				}
				try {
					String result = response.result;
					Log.d(TAG, "热搜词\n" + result);
					JSONObject rootJson = new JSONObject(result);
					String resultCode = rootJson.optString("resultcode");
					// Only this exact result-code string counts as success; any other code sends a
					// failure message, as does a missing keywords array caught below.
					if ("000000".equals(resultCode)) {
						// 请求成功
						List<FuzzyWordBean> wordBeans = Parser.parserFyzzyWords(rootJson.getJSONArray("keywords"));
						// The list is passed through the Handler rather than used here, so
						// fragment changes happen in handleMessage.
						Message msg = handler.obtainMessage();
						msg.what = MSG_PULL_FUZZY_SUCC;
						msg.obj = wordBeans;
						handler.sendMessage(msg);
					} else {
						handler.sendEmptyMessage(MSG_PULL_FUZZY_FAIL);
					}
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(MSG_PULL_FUZZY_FAIL);

				}
			}
		});
	}
}

/*
 * Wraps the guest-network HTTP endpoints of the device at Constants.curDeviceAddress: reading and
 * writing the shared-network config, switching it on or off, listing guests and setting per-guest
 * access. Each public method builds its own HttpUtils, signs the request with DLANUtil.addDLANAuth
 * and sends it asynchronously. Its callback parses the JSON reply, treats status.errorcode equal
 * to "OK" (any case) as success, and reports to the caller's Handler with Share2Activity or
 * ShareSettingActivity message codes, sometimes adding a toast. Fetched data is parsed into a
 * NetWorkInfo or a list of GuestListInfo and passed as Message.obj. The JSON body builders produce
 * the strings that setGuestPersim sends.
 */
package com.bratenor.zhuiju.activity.mine.share2.util;

import android.content.Context;
import com.bratenor.zhuiju.customview.CustomDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.bratenor.zhuiju.MyDataCenter;
import com.bratenor.zhuiju.R;
import com.bratenor.zhuiju.activity.mine.share2.Share2Activity;
import com.bratenor.zhuiju.activity.mine.share2.ShareSettingActivity;
import com.bratenor.zhuiju.activity.mine.share2.bean.GuestListInfo;
import com.bratenor.zhuiju.activity.mine.share2.bean.NetWorkInfo;
import com.bratenor.zhuiju.commonutil.Constants;
import com.bratenor.zhuiju.commonutil.ToastUtil;
import com.bratenor.zhuiju.dlna.DLANUtil;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NetWorkUtil {
	protected static final String TAG = NetWorkUtil.class.getSimpleName();
	private static final String getGuestNetConfigPath = "/index.php/app/guest/get_guestnet_config";
	private static final String setGuestNetStatePath = "/index.php/app/guest/set_guestnet_state";
	private final String setGuestNetConfigPath = "/index.php/app/guest/set_guestnet_config";
	private final String setGuestAccessPath = "/index.php/app/guest/set_guest_access";
	/**
	 * The query string is part of the constant, so the device address plus this path already asks
	 * for every guest type.
	 */
	private static final String getGuestListPath = "/index.php/app/guest/get_guest_list?type=all";

	/**
	 * 启用或停止访问网络
	 *
	 * @param state
	 */
	public void setShareNetStatues(final Handler handler, final NetWorkInfo mNetWorkInfo,
								   final String state) {
		// Only a 5000 ms connect timeout is set here, so read timeout, retries and caching keep
		// HttpUtils' own settings, unlike the other requests.
		HttpUtils http = new HttpUtils();
		http.configTimeout(5000); // 设置连接超时时间
		RequestParams params = new RequestParams();
		DLANUtil.addDLANAuth(MyDataCenter.getApplication(), params);
		// The state string is passed through unchecked as the "status" query parameter; the device
		// decides which values it accepts.
		params.addQueryStringParameter("status", state);
		Log.d(TAG, "setShareNetStatues params "+params.getQueryStringParams().toString()+state);
		http.send(HttpMethod.GET, Constants.curDeviceAddress + setGuestNetStatePath,
				params, new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException error, String msg) {
						handler.sendEmptyMessage(Share2Activity.MSG_SET_NET_INFO_FAIL);
					}

					@Override
					public void onSuccess(ResponseInfo<String> info) {
						Log.d(TAG, "setShareNetStatues onSuccess"+info.result);
						try {
							JSONObject json = new JSONObject(info.result);
							// getJSONObject throws if the reply has no "status" object, and the
							// catch below turns that into the fail message, just like a non-OK
							// errorcode.
							String errorcode = json.getJSONObject("status").optString("errorcode");
							if ("OK".equalsIgnoreCase(errorcode)) {
								Log.d(TAG, "setShareNetStatues onSuccess status=ok");
								handler.sendEmptyMessage(Share2Activity.MSG_SET_NET_INFO_SUCC);
								return;
							} else {
								Log.d(TAG, "setShareNetStatues onSuccess status!=ok");
								handler.sendEmptyMessage(Share2Activity.MSG_SET_NET_INFO_FAIL);
							}
						} catch (Exception e) {
							e.printStackTrace();
							handler.sendEmptyMessage(Share2Activity.MSG_SET_NET_INFO_FAIL);
						}
					}
				});
	}

	/**
	 * 获取分享热点设置数据
	 *
	 * @param handler
	 */
	public void getGuestNetConfig(final Handler handler) {
		HttpUtils http = new HttpUtils();
		http.configTimeout(5000); // 设置连接超时时间
		// A 100 ms cache expiry, a 5000 ms read timeout and zero retries mean each call reaches
		// the device again and fails after one attempt.
		http.configCurrentHttpCacheExpiry(100);
		http.configSoTimeout(5000);
		http.configRequestRetryCount(0);
		RequestParams params = new RequestParams();
		DLANUtil.addDLANAuth(MyDataCenter.getApplication(), params);
		http.send(HttpMethod.GET, Constants.curDeviceAddress + getGuestNetConfigPath,
				params, new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException error, String msg) {
						handler.sendEmptyMessage(Share2Activity.MSG_GET_GUESTNET_CONFIG_FAIL);
						Log.d(TAG, "onFailure:" + msg.toString()+";"+ error.toString());
					}

					@Override
					public void onSuccess(ResponseInfo<String> info) {
						try {
						    String result = info.result;
							Log.d(TAG, "getGuestNetConfig onSuccess"+result);
							JSONObject json = new JSONObject(result);
							String errorcode = json.getJSONObject("status")
									.optString("errorcode");
							if ("OK".equalsIgnoreCase(errorcode)) {
								// The reply is parsed a second time inside parseNetWorkInfo; that
								// parse catches its own JSONException, so it cannot cause the fail
								// message.
								NetWorkInfo mNetWorkInfo = parseNetWorkInfo(info.result);
								Log.d(TAG, "getGuestNetConfig onSuccess status=ok netWorkInfo.getmIP()"+mNetWorkInfo.getmIP());
								// The NetWorkInfo travels as Message.obj, so the handler must cast
								// msg.obj back to NetWorkInfo for this message code.
								Message msg = handler.obtainMessage(Share2Activity.MSG_GET_GUESTNET_CONFIG_SUCC, mNetWorkInfo);
								handler.sendMessage(msg);
							} else {
								Log.d(TAG, "getGuestNetConfig onSuccess status!=ok");
								handler.sendEmptyMessage(Share2Activity.MSG_GET_GUESTNET_CONFIG_FAIL);
							}
						} catch (Exception e) {
							e.printStackTrace();
							handler.sendEmptyMessage(Share2Activity.MSG_GET_GUESTNET_CONFIG_FAIL);
						}
					}
				});
	}

	/**
	 * Returns a NetWorkInfo that is never null; how much is filled depends on data.status, and any
	 * JSON error leaves it partly or wholly empty.
	 */
	private static NetWorkInfo parseNetWorkInfo(String result) {
		NetWorkInfo info = new NetWorkInfo();
		JSONObject json;
		try {
			json = new JSONObject(result);
			// getString throws if data or data.status is missing; the catch then returns the
			// still-empty info, so callers get no status at all.
			String status = json.getJSONObject("data").getString("status");
			Log.d(TAG,"paseNetStatus NetWorkInfo state=="+status);
			// The match is case-sensitive: "ON" copies every config field, "OFF" records only the
			// status, and any other value leaves the info empty.
			if (status != null && status.equals("ON")) {
				info.setmNetWorkStatus(status);
				info.setmSsid(json.getJSONObject("data").optString("ssid"));
				info.setmIP(json.getJSONObject("data").optString("ip"));
				info.setmNeedapprove(json.getJSONObject("data").optString(
						"needapprove"));
				info.setmStorage(json.getJSONObject("data").optString("storage"));
				info.setmWelcome(json.getJSONObject("data").optString("welcome"));
				info.setmNetWork(json.getJSONObject("data").optString("network"));
			} else if (status != null && status.equals("OFF")) {
				info.setmNetWorkStatus(status);
			}
			Log.d("Share2Activity","NetWork OFF"+info.getmNetWorkStatus());
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		return info;
	}

	/**
	 * 获取终端列表
	 */

	public void getGuestListAll(final Handler handler) {
		HttpUtils http = new HttpUtils();
		http.configTimeout(5000); // 设置连接超时时间
		http.configCurrentHttpCacheExpiry(100);
		http.configSoTimeout(5000);
		http.configRequestRetryCount(0);
		RequestParams params = new RequestParams();
		DLANUtil.addDLANAuth(MyDataCenter.getApplication(), params);
		http.send(HttpMethod.GET, Constants.curDeviceAddress
						+ getGuestListPath, params,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException error, String msg) {
						handler.sendEmptyMessage(Share2Activity.MSG_GET_GUEST_LIST_ALL_FAIL);
					}

					@Override
					public void onSuccess(final ResponseInfo<String> responseInfo) {
						try {
						    String result = responseInfo.result;
							Log.i(TAG, "getGuestListAll onSuccess"+result);
							JSONObject json = new JSONObject(result);
							String errorcode = json.getJSONObject("status")
									.optString("errorcode");
							if ("OK".equalsIgnoreCase(errorcode)) {
								// parseGuestList tests errorcode with a case-sensitive equals, so
								// a reply of "ok" passes the check above yet yields an empty list
								// rather than a fail message.
								ArrayList<GuestListInfo> mGuestListArray = parseGuestList(responseInfo.result);
								Log.i(TAG, "getGuestListAll onSuccess status=ok mGuestListArray=="+mGuestListArray.size());
								// The list goes out as Message.obj even when it is empty, so an
								// empty list still counts as success.
								Message msg = handler.obtainMessage(Share2Activity.MSG_GET_GUEST_LIST_ALL_SUCC, mGuestListArray);
								handler.sendMessage(msg);
							} else {
								Log.i(TAG, "getGuestListAll onSuccessstatus!=ok");
								handler.sendEmptyMessage(Share2Activity.MSG_GET_GUEST_LIST_ALL_FAIL);
							}
						} catch (Exception e) {
							e.printStackTrace();
							handler.sendEmptyMessage(Share2Activity.MSG_GET_GUEST_LIST_ALL_FAIL);
						}
					}
				});
	}

	/**
	 * Builds one GuestListInfo per element of data.guests, keeping the reply's order, and returns
	 * an empty list on a JSON error or a non-OK errorcode.
	 */
	private static ArrayList<GuestListInfo> parseGuestList(String strJson) {
		JSONObject mjson;
		JSONArray jsonarray;
		GuestListInfo gli;
		ArrayList<GuestListInfo> mGuestListArray = new ArrayList<>();
		try {
			mjson = new JSONObject(strJson);
			jsonarray = mjson.getJSONObject("data").getJSONArray("guests");
			String state = mjson.getJSONObject("status").optString("errorcode");
			Log.d(TAG, "getGuestListAll paseGuestList state=="+state);
			if (state != null && state.equals("OK")) {
				for (int i = 0; i < jsonarray.length(); i++) {
					// A non-object element makes this cast throw ClassCastException, which this
					// method does not catch; it reaches the caller's catch and becomes the list
					// fail message.
					JSONObject res = (JSONObject) jsonarray.opt(i);
					gli = new GuestListInfo();
					gli.setmGuestIP(res.optString("ip"));
					gli.setmGuestMac(res.optString("mac"));
					gli.setmGuestName(res.optString("name"));
					gli.setmGuestState(res.optString("state"));
					// optJSONObject returns null when a guest has no "access" object, and the
					// following optString then throws a NullPointerException that escapes to the
					// caller the same way.
					gli.setmGuestStorage(res.optJSONObject("access").optString(
							"storage"));
					gli.setmGuestNetWork(res.optJSONObject("access").optString(
							"network"));
					gli.setmGuestOnline(res.optString("online"));
					mGuestListArray.add(gli);
				}
				return mGuestListArray;
			} else {
				return mGuestListArray;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return mGuestListArray;
		}
	}

	/**
	 * 修改网络设置信息
	 */
	public void setGuestNetConfig(final Handler handler, NetWorkInfo info) {
		try {
			HttpUtils http = new HttpUtils();
			http.configTimeout(5000); // 设置连接超时时间
			http.configCurrentHttpCacheExpiry(100);
			http.configSoTimeout(5000);
			http.configRequestRetryCount(0);
			RequestParams params = new RequestParams();
			// The body is the JSON from buildNetConfigJson; if that returned an empty string, an
			// empty body is still posted.
			String body = buildNetConfigJson(info);
			Log.d(TAG,"setGuestNetConfig body=="+body);
			// UTF-8 is always supported, so the UnsupportedEncodingException catch below is never
			// reached in practice; if it were, no request and no handler message would follow.
			params.setBodyEntity(new StringEntity(body, "UTF-8"));
			DLANUtil.addDLANAuth(MyDataCenter.getApplication(), params);
			// Unlike the other writes this one is a POST, and a connection failure both shows a
			// toast and sends the fail message.
			http.send(HttpMethod.POST,
					Constants.curDeviceAddress + setGuestNetConfigPath, params,
					new RequestCallBack<String>() {
						@Override
						public void onFailure(HttpException error, String msg) {
							Log.i("NetWorkUtil", "setGuestNetConfig  onFailure");
							ToastUtil.showLongToastText("提交网络配置信息连接失败");
							handler.sendEmptyMessage(ShareSettingActivity.MSG_SET_GUESTNET_CONFIG_FAIL);
						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							Log.i("NetWorkUtil", "setGuestNetConfig responseInfo.result=="+responseInfo.result);
							try {
								JSONObject object = new JSONObject(
										responseInfo.result);
								String code = object.getJSONObject("status")
										.optString("errorcode");
								// "OK" is reported as message 1, any other errorcode as message 2.
								if ("OK".equalsIgnoreCase(code)) {
									handler.sendEmptyMessage(ShareSettingActivity.MSG_SET_GUESTNET_CONFIG_SUCC);
								} else {
									handler.sendEmptyMessage(ShareSettingActivity.MSG_SET_GUESTNET_CONFIG_FAIL);
								}
							} catch (JSONException e) {
								handler.sendEmptyMessage(ShareSettingActivity.MSG_SET_GUESTNET_CONFIG_FAIL);
								e.printStackTrace();
							}
						}
					});
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Flattens six NetWorkInfo fields into one JSON object, for example {"ssid":"a","ip":"b",...};
	 * the key order in the output is not guaranteed.
	 */
	private static String buildNetConfigJson(NetWorkInfo mNetWorkInfo) {
		JSONObject obj = new JSONObject();
		String jsonInfo = "";
		try {
			// Putting a null value removes the key instead of writing null, so fields the info
			// lacks are left out of the body entirely.
			obj.put("ssid", mNetWorkInfo.getmSsid());
			obj.put("needapprove", mNetWorkInfo.getmNeedapprove());
			obj.put("welcome", mNetWorkInfo.getmWelcome());
			obj.put("network", mNetWorkInfo.getmNetWork());
			obj.put("storage", mNetWorkInfo.getmStorage());
			obj.put("ip", mNetWorkInfo.getmIP());
			jsonInfo = obj.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonInfo;
	}

	/**
	 * Only the button wired to R.string.agree sends the request; the R.string.ignore button has no
	 * listener of its own.
	 */
	public void showDialog(Context context, int id, int msg, final String body,
						   final Handler handler) {
		new CustomDialog.Builder(context).setTitle(id).setMessage(msg)
				.setNegativeButton(R.string.agree, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The dialog goes along to setGuestPersim so it can be dismissed after the
						// request succeeds; on failure it stays open behind the toast.
						setGuestPersim(body, handler, dialog);
					}
				})
				.setPositiveButton(R.string.ignore,null).show();
	}

	/**
	 * Sends the guest with state "black" and an empty clean value through the guest-access
	 * endpoint, using the body from getSetSomeJsonBody.
	 */
	public void setBlackNameList(GuestListInfo info, final Handler handler) {
		try {
			HttpUtils http = new HttpUtils();
			http.configTimeout(5000); // 设置连接超时时间
			http.configCurrentHttpCacheExpiry(100);
			http.configSoTimeout(5000);
			http.configRequestRetryCount(0);
			RequestParams params = new RequestParams();
			String body = getSetSomeJsonBody(info, "black", "");
			Log.d(TAG, "add black one"+body);
			params.setBodyEntity(new StringEntity(body, "UTF-8"));
			DLANUtil.addDLANAuth(MyDataCenter.getApplication(), params);
			http.send(HttpMethod.GET, Constants.curDeviceAddress
							+ setGuestAccessPath, params,
					new RequestCallBack<String>() {
						@Override
						public void onFailure(HttpException error, String msg) {
                            // A failure only shows a toast. The handler gets message 2 only on
                            // errorcode "OK".
                            Log.d(TAG, "加入黑名单连接失败");
                            ToastUtil.showLongToastText("加入黑名单失败");
						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							String result = responseInfo.result;
							try {
								JSONObject json = new JSONObject(result);
								String errorcode = json.getJSONObject("status").optString("errorcode");
								// Success both toasts and notifies the handler, while a non-OK
								// code or bad JSON only toasts.
								if ("OK".equalsIgnoreCase(errorcode)) {
									ToastUtil.showLongToastText("已加入黑名单");
									handler.sendEmptyMessage(Share2Activity.SET_PERMISSIONS_SUCC);
								}else {
									ToastUtil.showLongToastText("加入黑名单失败");
								}
							} catch (JSONException e) {
								e.printStackTrace();
								ToastUtil.showLongToastText("加入黑名单失败");
							}
                               // The raw result is logged after every outcome, including parse
                               // failures.
                               Log.d(TAG, "GuestListAdapter onSuccess=="+result);
						}
					});
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Produces one guest entry wrapped in data, e.g. state "white" and clean "" give
	 * {"data":{"guests":[{"mac":..,"state":"white","online":..,"access":{"storage":..,"network":..}}],"clean":""}}.
	 */
	public String getSetSomeJsonBody(GuestListInfo info, String state,
									 String cleanState) {
		// Stays empty only if a put throws; with string values that should not happen, so callers
		// get the JSON in practice.
		String strJson = "";
		JSONObject guests = new JSONObject();
		JSONObject data = new JSONObject();
		JSONArray guestsarray = new JSONArray();
		try {
			JSONObject one = new JSONObject();
			JSONObject access = new JSONObject();
			access.put("storage", info.getmGuestStorage());
			access.put("network", info.getmGuestNetWork());
			one.put("mac", info.getmGuestMac());
			one.put("state", state);
			one.put("online", info.getmGuestOnline());
			one.put("access", access);
			guestsarray.put(one);
			guests.put("guests", guestsarray);
			guests.put("clean", cleanState);
			data.put("data", guests);
			strJson = data.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return strJson;
	}

	/**
	 * clean all when set all the person
	 *
	 * @param cleanState
	 */
	public String getClearAllJsonBody(String cleanState) {
		String strJson = "";
		try {
			JSONObject one = new JSONObject();
			JSONObject access = new JSONObject();
			access.put("clean", cleanState);
			JSONArray guestsJsonArray = new JSONArray();
			access.put("guests", guestsJsonArray);
			one.put("data", access);
			strJson = one.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return strJson;
	}

	/**
	 * Sends a prepared access body, from getSetSomeJsonBody or getClearAllJsonBody, to the
	 * guest-access endpoint as a GET with a body entity.
	 */
	public void setGuestPersim(final String body, final Handler handler, final DialogInterface dialog) {
		try {
			HttpUtils http = new HttpUtils();
			http.configTimeout(5000); // 设置连接超时时间
			http.configCurrentHttpCacheExpiry(100);
			http.configSoTimeout(5000);
			http.configRequestRetryCount(0);
			RequestParams params = new RequestParams();
			DLANUtil.addDLANAuth(MyDataCenter.getApplication(), params);
			params.setBodyEntity(new StringEntity(body, "UTF-8"));
			http.send(HttpMethod.GET, Constants.curDeviceAddress
							+ setGuestAccessPath, params,
					new RequestCallBack<String>() {

						@Override
						public void onFailure(HttpException error, String msg) {
							ToastUtil.showLongToastText("接入失败！");
						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							String result = responseInfo.result;
							Log.d("BlackListActivity", "GuestListAdapter onSuccess=="+result);
							// Any response that reaches onSuccess sends SET_PERMISSIONS_SUCC; the
							// errorcode is not examined here, only logged.
							handler.sendEmptyMessage(Share2Activity.SET_PERMISSIONS_SUCC);
							// Dismissing only after the reply keeps the dialog on screen while the
							// request is pending.
							dialog.dismiss();
						}
					});
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same request as the three-argument overload, for callers with no dialog to close.
	 */
	public void setGuestPersim(final String body, final Handler handler) {
		try {
			HttpUtils http = new HttpUtils();
			http.configTimeout(5000); // 设置连接超时时间
			http.configCurrentHttpCacheExpiry(100);
			http.configSoTimeout(5000);
			http.configRequestRetryCount(0);
			RequestParams params = new RequestParams();
			DLANUtil.addDLANAuth(MyDataCenter.getApplication(), params);
			params.setBodyEntity(new StringEntity(body, "UTF-8"));
			http.send(HttpMethod.GET, Constants.curDeviceAddress
							+ setGuestAccessPath, params,
					new RequestCallBack<String>() {

						@Override
						public void onFailure(HttpException error, String msg) {
							ToastUtil.showLongToastText("接入失败！");
						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							String result = responseInfo.result;
							Log.i("BlackListActivity", "GuestListAdapter onSuccess=="+result);
							// As in the other overload, the handler is told of success without
							// checking the reply's errorcode.
							handler.sendEmptyMessage(Share2Activity.SET_PERMISSIONS_SUCC);
						}
					});
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
}

/*
 * Lists nearby Wi-Fi networks and moves the phone to the one tapped. onCreate starts a scan and
 * turns whatever results WifiFunction already holds into WifiBeans, each paired with any password
 * saved earlier for that SSID. A tap on a WPA or WEP network without a saved password goes through
 * askPassword first; every path ends in connect, which adds the network and then asks TokenUtils
 * for a new token.
 */
package com.bratenor.zhuiju.activity.initialize;

import android.content.DialogInterface;
import android.net.wifi.ScanResult;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bratenor.zhuiju.R;
import com.bratenor.zhuiju.activity.BaseFragmentActivity;
import com.bratenor.zhuiju.activity.global.token.DefaultTokenResult;
import com.bratenor.zhuiju.activity.global.token.TokenUtils;
import com.bratenor.zhuiju.bean.WifiBean;
import com.bratenor.zhuiju.commonutil.ActivityController;
import com.bratenor.zhuiju.commonutil.ToastUtil;
import com.bratenor.zhuiju.commonutil.Utils;
import com.bratenor.zhuiju.commonutil.WifiFunction;
import com.bratenor.zhuiju.customview.CustomDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * The device list: the Wi-Fi networks the phone sees. A tap joins that network (asking for its
 * password the first time), signs in to its box again and restarts the app. Extra "is_re_login":
 * the phone is still on the last box's Wi-Fi.
 */
public class WifiListActivity extends BaseFragmentActivity {

	private final List<WifiBean> wifiList = new ArrayList<WifiBean>();
	private WifiFunction wifiFunction;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wifilist);
		((TextView) findViewById(R.id.action_title_tv)).setText(
				getIntent().getBooleanExtra("is_re_login", false) ? "切换设备（当前已连接）" : "切换设备");
		findViewById(R.id.action_back_title_ll).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		wifiFunction = new WifiFunction(this);
		// The list is read right after startScan, so it holds whatever is available at that
		// moment; a null list counts as empty.
		wifiFunction.startScan();
		List<ScanResult> results = wifiFunction.getScanWifiList();
		for (ScanResult result : results == null ? new ArrayList<ScanResult>() : results) {
			// Saved passwords are looked up per SSID, so a network joined before skips the prompt.
			wifiList.add(new WifiBean(result.SSID, Utils.getPassword(this, result.SSID), result.capabilities,
					result.level, 0, 0, ""));
		}
		ListView listView = (ListView) findViewById(R.id.wifi_lv);
		listView.setAdapter(new WifiListAdapter(wifiList, this));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				WifiBean bean = wifiList.get(position);
				// The capabilities string is searched for WPA or WEP, e.g. "[WPA2-PSK-CCMP][ESS]"
				// asks for a password, while "[ESS]" alone connects without one.
				if (TextUtils.isEmpty(bean.getPwd()) && bean.getEncryption().matches(".*(WPA|WEP).*")) {
					askPassword(bean);
				} else {
					connect(bean);
				}
			}
		});
	}

	/** A locked network with no saved password: the password is asked for, kept and used. */
	private void askPassword(final WifiBean bean) {
		View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_pwd_relay, null);
		final EditText pwdEdit = (EditText) dialogView.findViewById(R.id.editTextaddnetworkpassword);
		dialogView.findViewById(R.id.text_content).setVisibility(View.GONE);
		new CustomDialog.Builder(this).setTitle("请输入  " + bean.getSsid() + " 的连接密码").setContentView(dialogView)
				.setPositiveButton("取消", null).setNegativeButton("连接", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The trimmed password is kept on the bean and saved for the SSID before
						// connecting, so a later tap does not ask again, even when this attempt
						// fails.
						bean.setPwd(pwdEdit.getText().toString().trim());
						Utils.setPassword(WifiListActivity.this, bean.getSsid(), bean.getPwd());
						dialog.dismiss();
						connect(bean);
					}
				}).show();
	}

	private void connect(WifiBean bean) {
		String pwd = bean.getPwd();
		// An empty password passes type 1 to CreateWifiInfo, any other password type 3.
		wifiFunction.addNetWork(wifiFunction.CreateWifiInfo(bean.getSsid(), pwd, TextUtils.isEmpty(pwd) ? 1 : 3));
		// The token request follows addNetWork at once; success restarts the whole app through
		// ActivityController, while failure only shows a toast and leaves this list open.
		new TokenUtils(this, new DefaultTokenResult() {
			@Override
			public void onGetTokenSuccess() {
				ActivityController.reStartApp(getApplicationContext(), getPackageName());
			}

			@Override
			public void onGetTokenFail() {
				ToastUtil.showLongToastText("连接盒子失败");
			}
		}).getToken();
	}
}

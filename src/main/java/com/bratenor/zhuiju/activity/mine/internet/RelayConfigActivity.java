/*
 * Lets the user pick a Wi-Fi network for a device to join as a relay client, and disconnect from
 * it, over the device's HTTP config API. A refresh first GETs the list of networks the device sees
 * and then GETs the device's current relay state, through mainHandler, so the list and the header
 * row fill in that order. Connecting or disconnecting sends one command, then POSTs the relay
 * config two seconds later. A successful push drops the phone's Wi-Fi and, after 20 s, starts a
 * scan-and-rejoin loop through wifiScanHandler and WifiStateReceiver. Once the phone is back on
 * its original network, the list loads again.
 */
package com.bratenor.zhuiju.activity.mine.internet;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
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
import com.bratenor.zhuiju.customview.CustomDialog;
import com.bratenor.zhuiju.bean.WifiBean;
import com.bratenor.zhuiju.commonutil.ActivityUtil;
import com.bratenor.zhuiju.commonutil.Constants;
import com.bratenor.zhuiju.commonutil.LoadingDialogShow;
import com.bratenor.zhuiju.commonutil.SDLog;
import com.bratenor.zhuiju.commonutil.ToastUtil;
import com.bratenor.zhuiju.commonutil.Utils;
import com.bratenor.zhuiju.commonutil.WifiFunction;
import com.bratenor.zhuiju.dlna.DLANUtil;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 配置中继wifi
 */
public class RelayConfigActivity extends BaseFragmentActivityUmeng {

    /**
     * Log tag shared by every Log.d and SDLog call in the activity and its inner classes.
     */
    static final String TAG = RelayConfigActivity.class.getSimpleName();

    private static final int CHANNEL_13 = 13;
    // title
    private LinearLayout backTitleLayout;
    /**
     * Package-visible, unlike its siblings, and read by the refresh click listener, which spins
     * this layout.
     */
    LinearLayout btn1Layout;
    private LinearLayout btn2Layout;
    private TextView titleTv;
    private ImageView backIv;
    private TextView textTv;
    private ImageView btn1Iv;
    private ImageView btn2Iv;

    private RelativeLayout relayHeadLayout;
    private ListView wifiListView;
    private ScrollView scrollView;
    private TextView ssidTv;
    private ImageView lockIv;
    private LinearLayout emptyLayout;

    /**
     * Must run after setContentView in loadViewLayout, since every lookup searches the inflated
     * activity layout and would return null before it.
     */
    private void bindViews(Activity activity) {
        backTitleLayout = (LinearLayout) activity
                .findViewById(R.id.action_back_title_ll);
        btn1Layout = (LinearLayout) activity.findViewById(R.id.action_btn1_ll);
        btn2Layout = (LinearLayout) activity.findViewById(R.id.action_btn2_ll);

        titleTv = (TextView) activity.findViewById(R.id.action_title_tv);
        backIv = (ImageView) activity.findViewById(R.id.action_back_iv);
        textTv = (TextView) activity.findViewById(R.id.action_text_tv);
        btn1Iv = (ImageView) activity.findViewById(R.id.action_btn1_iv);
        btn2Iv = (ImageView) activity.findViewById(R.id.action_btn2_iv);

        relayHeadLayout = (RelativeLayout) activity
                .findViewById(R.id.relayconfig_head);
        wifiListView = (ListView) activity.findViewById(R.id.relay_listview);
        scrollView = (ScrollView) activity.findViewById(R.id.config_scrollview);

        ssidTv = (TextView) activity.findViewById(R.id.ssid_tv);
        lockIv = (ImageView) activity.findViewById(R.id.lock_iv);
        emptyLayout = (LinearLayout) activity.findViewById(R.id.net_list_empty);
    }

    /**
     * Sets up the shared action bar: back closes the screen, the first button is shown with the
     * refresh icon and reloads, and the second button is hidden.
     */
    private void initTitleBar() {
        btn1Layout.setVisibility(View.VISIBLE);
        btn2Layout.setVisibility(View.GONE);

        titleTv.setText("接入互联网");
        btn1Iv.setVisibility(View.VISIBLE);
        btn1Iv.setImageResource(R.drawable.refresh_p);

        // title bar responder
        backTitleLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ActivityUtil.finishActivity(RelayConfigActivity.this);
            }
        });
        btn1Layout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // One full turn around the button's own centre over 1000 ms, as visual feedback
                // only; the reload runs right away and does not wait for the animation.
                RotateAnimation rotateAnimation = new RotateAnimation(0, 360,
                        Animation.RELATIVE_TO_SELF, 0.5f,
                        Animation.RELATIVE_TO_SELF, 0.5f);
                rotateAnimation.setDuration(1000);
                btn1Layout.startAnimation(rotateAnimation);
                startLoadData();
            }
        });
    }

    /**
     * Sets the list's height to the sum of its rows and dividers, so it lays out at full size
     * rather than scrolling on its own. It is called after every change to wifiList.
     */
    public void setListViewHeightBasedOnChildren(ListView listView) {
        // 获取ListView对应的Adapter
        ListAdapter listAdapter = listView.getAdapter();
        // Before setAdapter there is nothing to measure, so the current height is left unchanged.
        if (listAdapter == null) {
            // pre-condition
            return;
        }

        int totalHeight = 0;
        for (int i = 0, len = listAdapter.getCount(); i < len; i++) { // listAdapter.getCount()返回数据项的数目
            // A fresh view is built for each row with no recycled view, and measure(0, 0) asks for
            // its natural size. Because a footer is added in initData, the ListView wraps the
            // adapter, so the count here includes the footer row.
            View listItem = listAdapter.getView(i, null, listView);
            listItem.measure(0, 0); // 计算子项View 的宽高
            totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // One divider sits between each pair of rows. For example, two networks plus the footer
        // make 3 rows of 60 px with a 1 px divider: 180 + 1 * 2 = 182 px. The footer keeps the
        // count at one or more.
        params.height = totalHeight
                + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
        // listView.getDividerHeight()获取子项间分隔符占用的高度
        // params.height最后得到整个ListView完整显示需要的高度
        listView.setLayoutParams(params);
    }

    /**
     * Views are bound in loadViewLayout before initData runs, because initData fills the list and
     * starts the first load against those views.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadViewLayout();
        initData();
    }

    protected void loadViewLayout() {
        setContentView(R.layout.activity_relay_config);
        // xUtils annotation injection; the fields used here are also bound by hand in bindViews.
        ViewUtils.inject(this);

        bindViews(this);
        initTitleBar();
    }

    /**
     * Every exit, whether by the back bar, the back key or anything else, reports RESULT_OK to the
     * caller.
     */
    @Override
    public void finish() {
        setResult(RESULT_OK);
        Log.d(TAG, "set result:" + RESULT_OK) ;
        super.finish();
    }

    /**
     * Only a bean whose relay state is 1 (connected) is shown in the header. Any other state, or
     * null, hides the header. The click reuses the same channel-13 warning and connect path as
     * list rows; showConnectDialog then offers a disconnect because the state is 1.
     */
    private void updateHeadView(final WifiBean bean) {
        if (bean != null && bean.getRelay_state() == 1) {
            Log.d(TAG, "setHeadVisible:" + bean.toString()) ;
            relayHeadLayout.setVisibility(View.VISIBLE);
            boolean hasEncryp = !"NONE"
                    .equalsIgnoreCase(bean.getEncryption());
            ssidTv.setText(bean.getSsid());
            // The first argument true marks this as the header entry. The signal is shifted by 140
            // before the lookup, for example a signal of 80 gives -60.
            lockIv.setImageResource(WifiBean.getResourceId(true, hasEncryp,
                    bean.getSignal() - 140));
            relayHeadLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (13 == bean.getChannel()) {
                        showWarningDialog(bean);
                    } else {
                        showConnectDialog(bean);
                    }
                }
            });
        } else {
            relayHeadLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Shared with the adapter: the same list object is passed to WifiListAdapter, so clearing or
     * adding here changes what it shows after notifyDataSetChanged.
     */
    private List<WifiBean> wifiList;

    private WifiFunction wifiFunction;

    private IntentFilter intentFilter;

    /**
     * Built once in initData and registered only while the rejoin loop runs. The flag below tracks
     * whether it is registered.
     */
    private WifiStateReceiver wifiReceiver;

    private WifiListAdapter wifiListAdapter;

    /**
     * Guards register and unregister so the receiver is never registered twice. It also keeps
     * unregisterReceiver, which throws for an unknown receiver, from being called when nothing is
     * registered.
     */
    private boolean isBroadcastRegiest = false;

    private WifiBean selectedWifi;

    /**
     * Builds the receiver and its filter for scan results and connectivity changes, wires the
     * adapter and row clicks, creates the loading dialog and starts the first load. The loading
     * dialog must exist before startLoadData, which calls it.
     */
    protected void initData() {
        wifiReceiver = new WifiStateReceiver();
        intentFilter = new IntentFilter();
        intentFilter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);

        wifiFunction = new WifiFunction(this);
        wifiList = new ArrayList<WifiBean>();
        wifiListAdapter = new WifiListAdapter(wifiList, this);
        if (wifiList == null || wifiList.size() == 0) {
            emptyLayout.setVisibility(View.VISIBLE);
            wifiListView.setEmptyView(emptyLayout);
        }
        emptyLayout.setVisibility(View.GONE);
        // Added before setAdapter. From then on the ListView uses a wrapping adapter with one
        // extra trailing row, which the click handler below filters out.
        wifiListView.addFooterView(LayoutInflater.from(RelayConfigActivity.this)
                .inflate(R.layout.listview_foot, null));
        wifiListView.setAdapter(wifiListAdapter);
        setListViewHeightBasedOnChildren(wifiListView);
        wifiListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position,
                    long id) {
                // the footer row sits after the list
                if(wifiList.size()==0 || position >= wifiList.size()){
                    return ;
                }
                // Rows map one to one onto wifiList, since there is no header view and the footer
                // comes last.
                final WifiBean bean = wifiList.get(position);
                Log.d(TAG, "click wifiBean:" + bean.toString()) ;
                // A network on channel 13 first shows a warning that the phone may lose the device
                // afterwards; continuing leads to the same connect dialog.
                if (13 == bean.getChannel()) {
                    showWarningDialog(bean);
                } else {
                    showConnectDialog(bean);
                }
            }
        });
        // Created here rather than in a field initializer because it needs the activity as its
        // context.
        loadingDialog = new LoadingDialogShow(this);

        startLoadData();
    }

    /**
     * The confirm button calls showConnectDialog with the same bean; cancel only closes the
     * dialog.
     */
    private void showWarningDialog(final WifiBean bean) {
        new AlertDialog.Builder(this)
                .setTitle("警告")
                .setMessage(
                        "\n当前连接的中继Wifi是13信道,连接成功后,可能导致手机无法连接到追剧神器上面，是否继续"
                                + "\n")
                .setPositiveButton("继续",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                    int which) {
                                showConnectDialog(bean);
                            }
                        }).setNegativeButton("取消", null).create().show();
    }
    /**
     * Chooses between the two dialogs. A connected relay, or an open network, goes to the
     * confirm-only dialog. An encrypted network whose key is "none" (any case) or empty goes to
     * the password-entry dialog. Any other key counts as saved and goes to the confirm-only
     * dialog, which reuses the key already in the bean.
     */
    private void showConnectDialog(final WifiBean bean) {
        if (bean.getRelay_state() == 1
                || bean.getEncryption().equalsIgnoreCase("NONE")) {
            showNoPwdDiaglog(bean);
            return;
        }
        // The key field comes from the device's "key" value, and "none" there means no saved
        // password.
        if (bean.getPwd().equalsIgnoreCase("none") | bean.getPwd().equals("")) {
            showHasPwdDiaglog(bean);
        } else {
            showNoPwdDiaglog(bean);
        }
    }

    /**
     * 无需输入密码的连接/断开对话框
     * 
     * @param bean
     */
    protected void showNoPwdDiaglog(final WifiBean bean) {
        // The title and button text have three cases: disconnect for a connected relay, connect
        // marked as unencrypted, or connect marked as saved.
        String title = "";
        String action = "";
        if (bean.getRelay_state() == 1) {
            title = "断开 " + bean.getSsid();
            action = "断开";
        } else {
            if (bean.getEncryption().equalsIgnoreCase("NONE")) {
                title = "连接 " + bean.getSsid() + "(无加密)";
                action = "连接";
            } else {
                title = "连接 " + bean.getSsid() + "(已保存)";
                action = "连接";
            }
        }
        // The same handler serves both connect and disconnect. pushRelayConfig tells them apart by
        // the bean's relay state.
        DialogInterface.OnClickListener dialogListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Log.d(TAG, "wifiBean:" + bean.toString()) ;
                // The command goes out first; a commit follows it from pushCommand's success
                // callback.
                pushCommand(CMD_SET_BANDWIDTH);
                
                // The relay config is pushed 2000 ms later no matter how the command requests turn
                // out, since the delay does not wait on them. configHandler runs the task on the
                // main thread.
                configHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        pushRelayConfig(bean);
                    }
                }, 2000);
                // The loading dialog stays up until configHandler replaces its text, on success,
                // or shows the failure state.
                loadingDialog.setMessage("配置中..");
                loadingDialog.show();
                dialog.dismiss();
            }

        };
        // Both dialogs attach the action to the negative button and cancel to the positive one, so
        // button order follows CustomDialog's layout rather than Android's positive and negative
        // meaning.
        if (bean.getRelay_state() == 1) {
            new CustomDialog.Builder(RelayConfigActivity.this)
                    .setNegativeButton(action, dialogListener)
                    .setPositiveButton("取消", null).setTitle(title)
                    .setMessage("断开" + bean.getSsid() + "盒子将无法访问网络,是否断开?")
                    .show();
        } else {
            new CustomDialog.Builder(RelayConfigActivity.this)
                    .setNegativeButton(action, dialogListener)
                    .setPositiveButton("取消", null).setTitle(title)
                    .setContentType().show();
        }

    }

    /**
     * 自行输入密码的对话框
     * 
     * @param bean
     */
    protected void showHasPwdDiaglog(final WifiBean bean) {
        // Inflates the shared password dialog layout and hides its text_content view, so only the
        // password field shows.
        LayoutInflater layoutInflater = LayoutInflater
                .from(RelayConfigActivity.this);
        View dialogView = layoutInflater.inflate(R.layout.dialog_pwd_relay,
                null);
        final EditText pwdEdit = (EditText) dialogView
                .findViewById(R.id.editTextaddnetworkpassword);
        dialogView.findViewById(R.id.text_content).setVisibility(View.GONE);
        String title = "请输入  " + bean.getSsid() + " 的连接密码";
        String action = "连接";
        DialogInterface.OnClickListener dialogListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Log.d(TAG, "wifiBean:" + bean.toString()) ;
                // Surrounding spaces are trimmed, so a key of only spaces counts as empty.
                String key = pwdEdit.getText().toString().trim();
                // On an empty key the dialog is not dismissed, so the user can type again.
                if (TextUtils.isEmpty(key)) {
                    pwdEdit.setError("密码不能为空");
                    ToastUtil.showToastText("密码不能为空");
                } else {
                    // The typed key is written into the list bean itself, so a later
                    // pushRelayConfig sends it and the row counts as saved until the next reload
                    // replaces the list.
                    bean.setPwd(key);
                    pushCommand(CMD_SET_BANDWIDTH);
                    
                    configHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            pushRelayConfig(bean);
                        }
                    }, 2000);
                    loadingDialog.setMessage("配置中..");
                    loadingDialog.show();
                    dialog.dismiss();
                }
            }

        };
        new CustomDialog.Builder(RelayConfigActivity.this).setTitle(title)
                .setContentView(dialogView).setPositiveButton("取消", null)
                .setNegativeButton(action, dialogListener).show();
    }

    /**
     * One dialog shared by the refresh, configure and reconnect steps; each step only changes its
     * message or result state.
     */
    LoadingDialogShow loadingDialog;
    /**
     * What codes mainHandler and configHandler switch on. The values only need to be distinct
     * within each handler.
     */
    private static final int MSG_RELAY_CONNECTED = 1000;
    private static final int MSG_STATUS_DONE = 2000;
    private static final int MSG_RELAY_DISCONNECTED = 3000;
    private static final int MSG_PUSH_OK = 4000;
    private static final int MSG_PUSH_FAIL = 5000;
    private static final int MSG_WIFI_LIST = 6000;
    private static final int MSG_LIST_FAIL = 7000;
    private static final int MSG_RETRY = 100;
    private static final int MSG_WIFI_RECONNECTED = 101;
    private static final int MSG_CONTINUE_SCAN = 103;
    private static int pendingCount = 0;
    private static final String LOAD_MESSAGE = "刷新中...";
    private static final String UNUSED_MESSAGE = "重连中...";
    public static final String ERROR_TEST = "";
    public static final int INTERNET_STATE_CONNECTED = 0;
    public static final int INTERNET_STATE_DISCONNECTED = 1;

    /**
     * Empties the list and header before fetching, so stale rows never mix with new ones. The
     * fetch is asynchronous; endLoadData closes the cycle.
     */
    public void startLoadData() {
        wifiList.clear();
        if (wifiListAdapter != null) {
            wifiListAdapter.notifyDataSetChanged();
        }
        // Shrinks the list to the footer only while loading.
        setListViewHeightBasedOnChildren(wifiListView);
        loadingDialog.setMessage(LOAD_MESSAGE);
        loadingDialog.show();
        relayHeadLayout.setVisibility(View.GONE);
        // Step one of the chain: pullStaList, then mainHandler MSG_WIFI_LIST, then pullStaStatus,
        // then a status message, then endLoadData.
        pullStaList();
    }

    /**
     * isSucc false leaves the dialog showing a failure state instead of closing it. In both cases
     * the list is redrawn, resized and scrolled to the top.
     */
    public void endLoadData(boolean isSucc) {
        if (isSucc) {
            loadingDialog.dismiss();
        } else {
            loadingDialog.setResultStatusDrawable(false, "获取数据失败");
        }
        if (wifiListAdapter != null) {
            wifiListAdapter.notifyDataSetChanged();
        }
        setListViewHeightBasedOnChildren(wifiListView);
        // The header and the list's top row come back into view after a reload.
        scrollView.smoothScrollTo(0, 0);
    }

    /**
     * Drives the rejoin after a successful push. Each scan result starts a search for the phone's
     * original network and tries to add it. A Wi-Fi connection to that network sends
     * MSG_WIFI_RECONNECTED, and anything else schedules another scan 5 s later.
     */
    final class WifiStateReceiver extends BroadcastReceiver {

        /**
         * Read once when the receiver is built in initData, so it is the network reported at
         * screen creation, before any push.
         */
        String curSsid = "";

        String curPwd = "";

        /**
         * Kept across broadcasts. It is set when a scan lists curSsid and reset only when adding
         * the network fails.
         */
        boolean ssidFound = false;

        WifiStateReceiver() {
            curSsid = Utils.getSsid(getApplicationContext());
            curPwd = Utils.getPwd(getApplicationContext());
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.d(TAG, "Action:" + action) ;
            // Scan results are checked on a new thread, so the loop and addNetWork stay off the
            // main thread. delayScanWifi posts to wifiScanHandler, which runs the next scan back
            // on the main thread.
            if (WifiManager.SCAN_RESULTS_AVAILABLE_ACTION.equals(action)) {

                new Thread(new Runnable() {
                    public void run() {
                        Log.d(TAG, "重新扫描wifi完成");
                        // An empty or null scan list counts as not found and retries in 5 s.
                        if (wifiFunction.getScanWifiList() != null
                                && wifiFunction.getScanWifiList().size() > 0) {
                            for (ScanResult sr : wifiFunction.getScanWifiList()) {
                                Log.d(TAG, "scanWifi:" + sr.SSID
                                        + "vs curSSid" + curSsid);
                                if (sr.SSID != null && sr.SSID.equals(curSsid)) {
                                    ssidFound = true;
                                    Log.d(TAG, sr.SSID
                                            + " rescan succ miss:"
                                            + System.currentTimeMillis());
                                    break;
                                }
                            }
                            if (ssidFound) {
                                boolean isConnect = false;
                                // An empty password and a set password pass different third
                                // arguments to CreateWifiInfo, 1 and 3.
                                if ("".equals(curPwd)) {
                                    isConnect = wifiFunction
                                            .addNetWork(wifiFunction
                                                    .CreateWifiInfo(curSsid,
                                                            curPwd,
                                                            1));
                                } else {
                                    isConnect = wifiFunction
                                            .addNetWork(wifiFunction
                                                    .CreateWifiInfo(curSsid,
                                                            curPwd,
                                                            3));

                                }

                                Log.d(TAG, isConnect + "reconnete miss:"
                                        + System.currentTimeMillis());
                                // A failed add clears the flag, so the next scan must find the
                                // network again before another try.
                                if (!isConnect) { // look again for it
                                    ssidFound = false;
                                    delayScanWifi(5000);
                                }
                            } else {
                                // A missing network also waits 5 s and scans again. This loop ends
                                // only on reconnect or when onDestroy clears the handler.
                                delayScanWifi(5000);
                            }
                        } else {
                            delayScanWifi(5000);
                        }
                    }
                }).start();
            }

            // Only a Wi-Fi connection whose SSID equals curSsid ends the loop. Other states are
            // only logged.
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
                ConnectivityManager connectivityManager = (ConnectivityManager) context
                        .getSystemService(Context.CONNECTIVITY_SERVICE);
                Log.d(TAG, "0网络状态变化了");
                NetworkInfo networkInfo = connectivityManager
                        .getActiveNetworkInfo();
                // No active network, or background data turned off, counts as disconnected.
                if ((networkInfo == null)
                        || !connectivityManager.getBackgroundDataSetting()) {
                    Log.d(TAG, "1您的网络中断");
                } else {
                    Log.d(TAG, "2连上了网络");
                    WifiInfo wifiInfo = wifiFunction.getMeWifiInfo();
                    Log.d(TAG, String.valueOf(wifiInfo));
                    // wifiFunction.getSSID is compared as returned, so it must match the string
                    // curSsid was read as, quote style included.
                    if (networkInfo.isConnected()
                            && (networkInfo.getType() == ConnectivityManager.TYPE_WIFI)
                            && (wifiInfo != null)
                            && wifiFunction.getSSID().equals(curSsid)) {
                        Log.d(TAG, "连上了" + wifiFunction.getSSID()
                                + "vs curSSid" + curSsid);
                        // Sent to a handler made on the main thread, so the reload that follows
                        // touches views safely.
                        wifiScanHandler.sendEmptyMessage(MSG_WIFI_RECONNECTED);
                    } else if (networkInfo.getState().equals(
                            NetworkInfo.State.DISCONNECTED)
                            && (networkInfo.getType() == ConnectivityManager.TYPE_WIFI)) {
                        Log.d(TAG, "wifi已断开");
                    } else {
                        Log.d(TAG, "其他网络状态");
                    }                      
                }
            }
        }
    }

//wifiScan重连操作
    Handler wifiScanHandler = new Handler() {
        // Runs the rejoin loop on the main thread. MSG_CONTINUE_SCAN registers the receiver if
        // needed and starts a scan. MSG_WIFI_RECONNECTED ends the loop and reloads.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            case MSG_WIFI_RECONNECTED:
                // Resets the shared device base address, which every request builds its URL from,
                // before the reload below uses it.
                Constants.curDeviceAddress = "http://relay-box.example:80/";
                Log.d(TAG, "wifi重连上了"
                        + System.currentTimeMillis() + "isBroadcastRegiest=="
                        + isBroadcastRegiest);

                // Unregistered before the reload so later scan results cannot start another add
                // attempt.
                releaseWifiReceiver();
                loadingDialog.setMessage("重连成功");
                // startLoadData sets its own loading text, so the reconnect message is shown only
                // briefly.
                startLoadData();
                break;
            case MSG_CONTINUE_SCAN:
                Log.i(TAG, "WIFI_CONNTINUE_SCAN isBroadcastRegiest=="
                        + isBroadcastRegiest);
                // The receiver is registered on the application context, so it must also be
                // unregistered there, as releaseWifiReceiver does.
                if (!isBroadcastRegiest) {
                    getApplicationContext().registerReceiver(wifiReceiver,
                            intentFilter);
                    isBroadcastRegiest = true;
                }
                // Results arrive through SCAN_RESULTS_AVAILABLE_ACTION in WifiStateReceiver, which
                // can schedule the next message, so this case and the receiver form the loop.
                wifiFunction.startScan();
                break;
            default:
                break;
            }
        }
    };
    
    //开始定时扫描wifi
    public void delayScanWifi(int time) {
        // Delay in milliseconds. Callers use 20000 after a push and 5000 between scans.
        wifiScanHandler.sendEmptyMessageDelayed(MSG_CONTINUE_SCAN, time);
    }

    /**
     * Fetches the networks the device can see. Every outcome ends in one mainHandler message:
     * MSG_WIFI_LIST with the parsed list, or MSG_LIST_FAIL.
     */
    private void pullStaList() {
        Log.d(TAG, "start scan wifis");
        HttpUtils httpUtils = new HttpUtils();
        // Limits how long xUtils may reuse a cached GET response to 500 ms, so a manual refresh
        // shortly after gets a new list.
        httpUtils.configCurrentHttpCacheExpiry(500L);
        RequestParams params = new RequestParams();
        // Every device request carries the auth params from DLANUtil; the other three calls add
        // them the same way.
        DLANUtil.addDLANAuth(MyDataCenter.getApplication(), params);
        String url = Constants.curDeviceAddress
                + "/index.php/config/wan/get_sta_list";
        httpUtils.send(HttpRequest.HttpMethod.GET, url, params,
                new RequestCallBack<String>() {

                    @Override
                    public void onFailure(HttpException e, String msg) {
                        Log.i(TAG, msg + "**");
                        mainHandler.sendEmptyMessage(MSG_LIST_FAIL);
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        String data = responseInfo.result;
                        Log.i(TAG, "pullRelayWifis onsuccess:\n" + data);
                        try {
                            JSONObject json = new JSONObject(data);
                            // The response must look like
                            // {"status":{"errorcode":"OK"},"data":[...]}. A missing status or data
                            // object throws JSONException, which is reported as a list failure.
                            JSONObject status = json.getJSONObject("status");
                            String errCode = status.optString("errorcode");
                            if ("OK".equals(errCode)) {
                                List<WifiBean> list = new ArrayList<WifiBean>();

                                JSONArray array = json.getJSONArray("data");
                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject wifiJson = array.getJSONObject(i);
                                    String connected = wifiJson
                                            .optString("ssid");
                                    String charset = wifiJson
                                            .optString("charset");
                                    String encryption = wifiJson
                                            .optString("encryption");
                                    String pwd = wifiJson
                                            .optString("key");
                                    // optInt and optString give 0 and "" for missing fields, so a
                                    // partial entry still becomes a bean.
                                    int signal = wifiJson.optInt("signal");
                                    int channel = wifiJson.optInt("channel");
                                    // List entries are built with relay state 0. Only
                                    // pullStaStatus builds a bean in another state.
                                    WifiBean bean = new WifiBean(connected,pwd,
                                            encryption, signal, channel, 0,
                                            charset);
                                    // A key of "none" (any case) or empty marks the entry as not
                                    // saved. For example, "none" gives saved false and "abc123"
                                    // gives saved true.
                                    if ("none".equalsIgnoreCase(pwd)
                                            | "".equalsIgnoreCase(pwd)) {
                                        bean.setSaved(false);
                                    } else {
                                        bean.setSaved(true);
                                    }
                                    // Any encryption other than "NONE" (any case), including an
                                    // empty string, counts as encrypted.
                                    if (!bean.getEncryption().equalsIgnoreCase(
                                            "NONE")) {
                                        bean.setHasEncryption(true);
                                    } else {
                                        bean.setHasEncryption(false);
                                    }
                                    list.add(bean);
                                }
                                // The list travels as msg.obj and is added to wifiList only on the
                                // main thread.
                                Message msgLstMsg = mainHandler.obtainMessage();
                                msgLstMsg.what = MSG_WIFI_LIST;
                                msgLstMsg.obj = list;
                                mainHandler.sendMessage(msgLstMsg);
                            } else {
                                mainHandler.sendEmptyMessage(MSG_LIST_FAIL);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            mainHandler.sendEmptyMessage(MSG_LIST_FAIL);
                        }
                    }
                });
    }
//请求sta连接状态
    private void pullStaStatus() {

        // Fetches the device's current relay link and reports it as MSG_RELAY_CONNECTED or
        // MSG_RELAY_DISCONNECTED with a bean, or as MSG_STATUS_DONE without one.
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        DLANUtil.addDLANAuth(MyDataCenter.getApplication(), params);
        String url = Constants.curDeviceAddress
                + "/index.php/config/wan/get_sta_status";

        httpUtils.send(HttpRequest.HttpMethod.GET, url, params,
                new RequestCallBack<String>() {

                    @Override
                    public void onFailure(HttpException e, String msg) {
                        Log.i(TAG, msg + "**");
                        // A failed status call still ends the load as a success. The list shows
                        // and the header stays hidden.
                        mainHandler.sendEmptyMessage(MSG_STATUS_DONE);
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        String data = responseInfo.result;
                        Log.i(TAG, "pullRelayConfig onsuccess:\n" + data);
                        try {
                            JSONObject json = new JSONObject(data);
                            JSONObject status = json.getJSONObject("status");
                            String errCode = status.optString("errorcode");
                            if ("OK".equals(errCode)) {
                                JSONObject dataJson = json.getJSONObject("data");
                                String connected = dataJson.optString("ssid");
                                String encryption = dataJson
                                        .optString("encryption");
                                // "state" becomes the bean's relay state. 0 means disconnected and
                                // any other value connected; updateHeadView then shows only state
                                // 1.
                                int stat = dataJson.optInt("state");
                                String charset = dataJson.optString("charset");
                                int signal = dataJson.optInt("signal");
                                int channel = dataJson.optInt("channel");
                                String pwd = dataJson.optString("key");
                                WifiBean connectBean = new WifiBean(connected,pwd,
                                        encryption, signal, channel, stat,
                                        charset);
                                if ("none".equalsIgnoreCase(connectBean.getPwd())
                                        | "".equalsIgnoreCase(connectBean
                                                .getPwd())) {
                                    connectBean.setSaved(false);
                                } else {
                                    connectBean.setSaved(true);
                                }
                                if (!connectBean.getEncryption()
                                        .equalsIgnoreCase("NONE")) {
                                    connectBean.setHasEncryption(true);
                                } else {
                                    connectBean.setHasEncryption(false);
                                }
                                Message msgConnStatus = mainHandler
                                        .obtainMessage();
                                msgConnStatus.obj = connectBean;
                                if (stat == 0) {
                                    msgConnStatus.what = MSG_RELAY_DISCONNECTED;
                                } else {
                                    msgConnStatus.what = MSG_RELAY_CONNECTED;
                                }
                                mainHandler.sendMessage(msgConnStatus);
                            } else {
                                // Also used for a non-OK errorcode and for any parse exception
                                // below, so a failed status never marks the whole load as failed.
                                mainHandler.sendEmptyMessage(MSG_STATUS_DONE);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            mainHandler.sendEmptyMessage(MSG_STATUS_DONE);
                        } catch (Exception e) {
                            e.printStackTrace();
                            mainHandler.sendEmptyMessage(MSG_STATUS_DONE);
                        }

                    }
                });
    }

    /**
     * Set by pushRelayConfig after a successful connect push. Cleared once the device reports that
     * SSID connected; if the device instead reports it disconnected, its saved key in the list is
     * dropped.
     */
    String lastConfigSsid = "";

    /**
     * Runs the load chain's results on the main thread. MSG_WIFI_LIST must arrive before the
     * status messages, because those look up entries in wifiList.
     */
    Handler mainHandler = new Handler() {
        public void handleMessage(Message msg) {
            Log.d(TAG, msg.what + ""); 
            super.handleMessage(msg);
            switch (msg.what) {

            // Returns straight after each case, so the default break only covers unknown codes.
            case MSG_LIST_FAIL:
                endLoadData(false);
                return;

            case MSG_WIFI_LIST:
                wifiList.addAll((List<WifiBean>) msg.obj);
                // The status request goes out only after a good list, and the list's rows are used
                // when handling the status reply.
                pullStaStatus();
                scrollView.smoothScrollTo(0, 0);
                return;

            case MSG_STATUS_DONE:
                endLoadData(true);
                return;

            case MSG_RELAY_DISCONNECTED:
                // 配置过的relay,状态为disconnetecd,清空密码
                clearPwdForLastConfig((WifiBean) msg.obj);
                // The list is redrawn by endLoadData after the saved-key change.
                endLoadData(true);
                return;

            // An exception in the header update is caught so that endLoadData still closes the
            // loading dialog.
            case MSG_RELAY_CONNECTED:
                try {
                    int rescanPending = pendingCount;
                    handleConnectedRelay((WifiBean) msg.obj);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                endLoadData(true);
                return;

            default:
                break;
            }
        }

        // A failed connect attempt shows up as the last configured SSID being reported
        // disconnected. Its list entry then loses its key, so the next click asks for a password
        // again.
        private void clearPwdForLastConfig(WifiBean wifiBean) {
            if (wifiBean.getSsid().equals(lastConfigSsid)) {

                String connectedSsid = wifiBean.getSsid();
                Iterator<WifiBean> it = wifiList.iterator();

                while (it.hasNext()) {
                    WifiBean bean = (WifiBean) it.next();
                    if (bean.getSsid() != null
                            && bean.getSsid().equals(connectedSsid)) {
                        // "none" is the same marker the list parser and showConnectDialog treat as
                        // no key.
                        bean.setPwd("none");
                        bean.setSaved(false);
                        break;
                    }
                }

            }
        }

        // Moves the connected network out of the list and into the header. The status bean takes
        // the matched row's fields, key included, and that row is removed so the network is not
        // shown twice.
        private void handleConnectedRelay(WifiBean wifiBean) {
            String connectedSsid = wifiBean.getSsid();
            // A successful connect clears the pending marker, so a later disconnect report does
            // not wipe the saved key.
            if (connectedSsid.equals(lastConfigSsid)) {
                lastConfigSsid = "";
            }
            Iterator<WifiBean> it = wifiList.iterator();
            WifiBean remove = null;
            while (it.hasNext()) {
                WifiBean bean = (WifiBean) it.next();
                String ssid = bean.getSsid();
                Log.d(TAG, "ssid:" + ssid);
                // The first match wins; any later duplicate SSIDs stay in the list.
                if (connectedSsid.equals(ssid)) {
                    // 移除列表项
                    remove = bean;
                    // 补齐wifi状态到wifiBean中
                    wifiBean.setSsid(bean.getSsid());
                    wifiBean.setSignal(bean.getSignal());
                    wifiBean.setCharset(bean.getCharset());
                    wifiBean.setEncryption(bean.getEncryption());
                    wifiBean.setChannel(bean.getChannel());
                    wifiBean.setPwd(bean.getPwd());
                    break;
                }
            }
            // With no match, remove is null. The list holds only beans built by the parser, so
            // nothing is removed.
            wifiList.remove(remove);
            updateHeadView(wifiBean);
        }

    };

    /**
     * Sent to the device's command endpoint before each relay push; pushCommand follows it with
     * CMD_COMMIT.
     */
    private static final String CMD_SET_BANDWIDTH = "uci set wireless.mt7620.bw=0";

    /**
     * Also ends the chain in pushCommand, which never follows a commit with another commit.
     */
    private static final String CMD_COMMIT = "uci commit";

    /**
     * POSTs the bean as the device's relay config. "disabled" carries the relay state, so a
     * connected bean (state 1) sends "1" to disconnect and a list bean (state 0) sends "0" to
     * connect.
     */
    private void pushRelayConfig(final WifiBean bean) {

        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        DLANUtil.addDLANAuth(MyDataCenter.getApplication(), params);
        String url = Constants.curDeviceAddress
                + "/index.php/config/wan/set_sta_config";

        JSONObject json = new JSONObject();
        try {
            json.put("ssid", bean.getSsid());
            json.put("charset", bean.getCharset());
            json.put("key",bean.getPwd());
            json.put("encryption", bean.getEncryption());
            json.put("channel", bean.getChannel()); 
            // The state is sent as a string, for example state 1 becomes "1".
            json.put("disabled", bean.getRelay_state()+"");
            String data = json.toString();
            StringEntity stringEntity = new StringEntity(data, "utf-8");
            params.setBodyEntity(stringEntity);
            Log.d(TAG, "pushRelayConfig ssid:" + bean.getSsid());
        } catch (JSONException e1) {
            // If building the body fails, the request below is still sent, with no body.
            e1.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // The outcome goes to configHandler: MSG_PUSH_OK, or MSG_PUSH_FAIL on a transport error, a
        // non-OK errorcode or an unparsable reply.
        httpUtils.send(HttpRequest.HttpMethod.POST, url, params,
                new RequestCallBack<String>() {

                    @Override
                    public void onFailure(HttpException e, String msg) {
                        Log.i(TAG, msg + "**");
                        configHandler.sendEmptyMessage(MSG_PUSH_FAIL);
                        Log.d(TAG, "push fail miss:"
                                + System.currentTimeMillis());
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        String data = responseInfo.result;
                        Log.i(TAG, "pushRelayConfig onsuccess:\n" + data);

                        try {
                            JSONObject json = new JSONObject(data);
                            JSONObject status = json.getJSONObject("status");
                            String errCode = status.optString("errorcode");
                            if ("OK".equals(errCode)) {
                                configHandler.sendEmptyMessage(MSG_PUSH_OK);
                                // Only a connect push records lastConfigSsid; a disconnect push
                                // leaves it as it is.
                                if (bean.getRelay_state() == 0) {
                                    lastConfigSsid = bean.getSsid();
                                    Log.d(TAG, "lastWifiConfigName:"
                                            + lastConfigSsid);
                                }
                            } else {
                                configHandler.sendEmptyMessage(MSG_PUSH_FAIL);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            configHandler.sendEmptyMessage(MSG_PUSH_FAIL);
                        }
                    }
                });
    }

    /**
     * Handles the push result on the main thread. Success starts the rejoin wait and failure
     * leaves the loading dialog in its failure state.
     */
    @SuppressLint("HandlerLeak")
    Handler configHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case MSG_PUSH_OK:
                // 中断当前wifi连接
                wifiFunction.disConnectionWifi();
                // The list and header are cleared because their data came from before the change;
                // they fill again after the rejoin reload.
                wifiList.clear();
                relayHeadLayout.setVisibility(View.GONE);
                if (wifiListAdapter != null) {
                    wifiListAdapter.notifyDataSetChanged();
                }
                setListViewHeightBasedOnChildren(wifiListView);
                scrollView.smoothScrollTo(0, 0);
                SDLog.d (TAG , "配置成功,网络在重连,请稍等") ;
                // The loading dialog stays up through the whole 20 s wait and the rejoin, until
                // startLoadData replaces its message.
                loadingDialog.setMessage("配置成功,网络正在重连,请稍等");
                //延迟扫描wifi,开始循环连接wifi,20s后再开始重连网络
                delayScanWifi(20000);
                break;
            case MSG_PUSH_FAIL:
                SDLog.d (TAG , "配置中继失败") ; 
                loadingDialog
                        .setResultStatusDrawable(false, "配置失败,请重试");
                break;
            default:
                break;
            }
        }
    };

    /**
     * Sends one shell-style command as {"cmds":[command]} to the device. On success, any command
     * other than CMD_COMMIT is followed by a CMD_COMMIT, so a set is always committed and the
     * recursion stops after one step.
     */
    private void pushCommand(final String command) {

        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        DLANUtil.addDLANAuth(MyDataCenter.getApplication(), params);
        String url = Constants.curDeviceAddress
                + "/index.php/config/sys/sys_exec_cmd";

        JSONObject json = new JSONObject();
        try {
            JSONArray cmdsArray = new JSONArray();
            // One command per request; the array always holds a single entry.
            cmdsArray.put(command);
            json.put("cmds", cmdsArray);
            Log.d(TAG, "json.toString:" + json.toString());
            StringEntity stringEntity = new StringEntity(json.toString());
            params.setBodyEntity(stringEntity);

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        httpUtils.send(HttpRequest.HttpMethod.POST, url, params,
                new RequestCallBack<String>() {

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        String data = responseInfo.result;
                        Log.d(TAG, "pushCmdsConfig onSuccess:" + data);
                        if (!CMD_COMMIT.equals(command)) {
                            pushCommand(CMD_COMMIT);
                        }

                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        // A failure is only logged; the relay push scheduled by the caller still
                        // runs.
                        Log.d(TAG, "pushCmdsConfig onFailure:" + msg);
                    }
                });

    }

    /**
     * The receiver lives on the application context, so it has to be released here or it would
     * outlast the screen.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // the reconnect wait ends with the screen
        wifiScanHandler.removeCallbacksAndMessages(null);
        releaseWifiReceiver();
    }

    /**
     * Safe to call more than once, because the flag makes later calls do nothing. Both the
     * reconnect case and onDestroy call it.
     */
    private void releaseWifiReceiver() {
        if (isBroadcastRegiest) {
            getApplicationContext().unregisterReceiver(wifiReceiver);
            isBroadcastRegiest = false;
        }
    }

    /**
     * Passes every key to the default handling, so back still ends in finish and RESULT_OK.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Draws one row per network: SSID, a lock or signal icon, and a status line that says open,
     * saved or the protection type.
     */
    final class WifiListAdapter extends BaseAdapter {

        /**
         * Holds the activity's wifiList object, not a copy, so the row count follows that list
         * after notifyDataSetChanged.
         */
        private List<WifiBean> wifiList;

        private List<WifiBean> getWifiList() {
            return wifiList;
        }

        private void setWifiList(List<WifiBean> wifiList) {

            this.wifiList = wifiList;
        }

        private Context context;

        public WifiListAdapter(List<WifiBean> list, Context context) {
            super();
            this.wifiList = list;
            this.context = context;
        }

        @Override
        public int getCount() {

            return wifiList.size();
        }

        @Override
        public Object getItem(int position) {

            return wifiList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are just positions and are not stable across reloads.
            return position;
        }

        /**
         * Reuses recycled rows through a ViewHolder tag. setListViewHeightBasedOnChildren calls
         * this with a null view, so each measure inflates a new row.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(
                        R.layout.item_relay_wifilist, null);

                holder = new ViewHolder();
                holder.ssidTv = (TextView) convertView
                        .findViewById(R.id.ssid_tv);
                holder.stateTv = (TextView) convertView
                        .findViewById(R.id.state_tv);
                holder.lockIv = (ImageView) convertView
                        .findViewById(R.id.lock_iv);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            WifiBean wifiListBean = wifiList.get(position);
            holder.ssidTv.setText(wifiListBean.getSsid());

            // "NONE" in any case means an open network. Everything else gets the encrypted icon
            // and either a saved label or the protection type.
            if ("NONE".equalsIgnoreCase(wifiListBean.getEncryption())) {
                // The first argument false marks a list row, unlike the header, and the signal is
                // shifted by 140 the same way.
                holder.lockIv.setImageResource(WifiBean.getResourceId(false,
                        false, wifiListBean.getSignal() - 140));
                holder.stateTv.setText("无加密");
            } else {
                holder.lockIv.setImageResource(WifiBean.getResourceId(false,
                        true, wifiListBean.getSignal() - 140));
                // No usable key means the protection type is shown; any other key shows the saved
                // label.
                if (wifiListBean.getPwd().equalsIgnoreCase("none")
                        | wifiListBean.getPwd().equals("")) {
                    String encryption = wifiListBean.getEncryption();
                    try {
                        // Only the part before the first "/" is shown; for example "WPA2/AES"
                        // shows "WPA2", and a value without "/" is shown whole.
                        if (encryption.indexOf("/") >= 0) {
                            encryption = encryption.substring(0,
                                    encryption.indexOf("/"));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    holder.stateTv.setText("通过 " + encryption + " 进行保护");
                } else {
                    holder.stateTv.setText("已保存");
                }
            }
            return convertView;
        }

        /**
         * Caches a row's three views in the row's tag, so recycled rows skip findViewById.
         */
        final class ViewHolder {
            TextView ssidTv;

            TextView stateTv;

            ImageView lockIv;
        }

    }
}

/*
 * Drives a firmware upgrade of the device at Constants.curDeviceAddress. It asks the device to
 * download firmware, polls download progress about once a second, requests the install, then
 * tracks install steps that arrive as broadcasts. Network callbacks, poll threads and the receiver
 * report only by posting MSG_* codes to the one handler, which updates the views and chooses the
 * next request. The download is skipped when the stored firmware's new and service version names
 * already match. Every failure code shows a toast and finishes the page; finishing or destroying
 * it unregisters the receiver.
 */
package com.bratenor.zhuiju.activity.mine.upgrade;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;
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
import com.bratenor.zhuiju.activity.mine.upgrade.bean.FirmwareInstallBean;
import com.bratenor.zhuiju.bean.FirmwareBean;
import com.bratenor.zhuiju.commonutil.Constants;
import com.bratenor.zhuiju.commonutil.ToastUtil;
import com.bratenor.zhuiju.customview.RoundProgressBar;
import com.bratenor.zhuiju.dlna.DLANUtil;

import org.json.JSONObject;

import java.util.Random;

/**
 * 设备固件升级页面
 */
public class UpgradeProgressActivity extends BaseFragmentActivityUmeng {

    protected static final String TAG = UpgradeProgressActivity.class
            .getSimpleName();

    /**
     * Download-phase views; they are visible first and are hidden when the install request is
     * accepted.
     */
    RelativeLayout downCenterLayout;
    RoundProgressBar downProgressBar;
    TextView downProgressText;
    TextView downDesText;


    /**
     * Install-phase views, shown only once MSG_PULL_UPGRADE_SUCC arrives.
     */
    RelativeLayout upgradeCenterLayout;
    RoundProgressBar upgradeProgressBar;
    TextView upgradeProgressText;
    TextView upgradeDesText;

    /**
     * Non-null only between registerUpgradeReceiver and unregisterUpgradeReceiver, so the
     * unregister call can check it and run safely more than once.
     */
    UpgradeInfoReceiver upgradeInfoReceiver;


    /**
     * Both paths are appended to Constants.curDeviceAddress, so that address must be set before
     * this page starts.
     */
    private static final String SYS_DOWN_UPGRADE_PATH = "/index.php/config/sys/sys_down_upgrade";
    private static final String SYS_SOFTWARE_UPGRADE_PATH = "/index.php/config/sys/sys_software_upgrade";




    /**
     * Each failure code is the negative of its success code, so the sign alone tells a success
     * code from a failure code.
     */
    protected static final int MSG_PULL_DOWN_SUCC = 0x2;
    protected static final int MSG_PULL_DOWN_FAIL = -0x2;
    protected static final int MSG_PULL_DOWN_START_SUCC = 0x3;
    protected static final int MSG_PULL_DOWN_START_FAIL = -0x3;

    protected static final int MSG_PULL_UPGRADE_SUCC = 0x4;
    protected static final int MSG_PULL_UPGRADE_FAIL = -0x4;
    protected static final int MSG_PULL_UPGRADE_INFO_SUCC = 0x5;
    protected static final int MSG_PULL_UPGRADE_INFO_FAIL = -0x5;




    /**
     * Created by the default constructor while the activity is being built, so it is bound to the
     * main looper and handleMessage may touch views; background threads and callbacks must post
     * here rather than update the UI themselves.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            Log.d(TAG, "msg:" + msg.what+"->"+msg.toString());
            int res = msg.what;
            switch (res) {
                // All four failure cases end the page; break and return behave the same here
                // because nothing follows the switch.
                case MSG_PULL_UPGRADE_INFO_FAIL:
                    ToastUtil.showLongToastText("升级过程出了意外，请重试");
                    finish();
                    break;
                case MSG_PULL_UPGRADE_FAIL:
                    ToastUtil.showLongToastText("升级失败，请重试");
                    finish();
                    return;
                case MSG_PULL_DOWN_START_FAIL:
                    ToastUtil.showLongToastText("下载失败,请重试 ");
                    finish();
                    return;
                case MSG_PULL_DOWN_FAIL:
                    ToastUtil.showLongToastText("下载失败,请重试");
                    finish();
                    return;
                case MSG_PULL_DOWN_SUCC:
                    // msg.obj is the boxed Received_Percentage set in pullDownlaodInfo; a message
                    // without it would fail this cast.
                    int progress = (Integer) msg.obj;
                    Log.d(TAG, "download progress:" + progress);
                    downDesText.setText("下载中...");
                    downProgressBar.setProgress(progress);
                    downProgressText.setText(progress + "");
                    // Only an exact report of 100 moves on to the install request; any other value
                    // schedules the next poll.
                    if(progress==100){
                        pullSysUpgrade(handler);
                        downDesText.setText("准备中...");

                    }else{
                        // A one-second sleep on a throwaway thread spaces the polls without
                        // blocking the UI. The poll passes true, so no operation=start is sent
                        // again, and each reply posts back here, forming the loop.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    Thread.sleep(1000);
                                    pullDownlaodInfo(handler, true);

                                } catch (InterruptedException e) {
                                    ToastUtil.showLongToastText("下载失败");
                                    e.printStackTrace();
                                }
                            }
                        }).start();

                    }
                    break;

                // The device accepted operation=start, so polling begins in the same way as for an
                // unfinished percentage.
                case MSG_PULL_DOWN_START_SUCC:
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Thread.sleep(1000);
                                pullDownlaodInfo(handler, true);

                            } catch (InterruptedException e) {
                                ToastUtil.showLongToastText("下载失败");

                                e.printStackTrace();
                            }
                        }
                    }).start();

                    break;
                case MSG_PULL_UPGRADE_SUCC:
                    downCenterLayout.setVisibility(View.GONE);
                    downDesText.setVisibility(View.GONE);
                    upgradeCenterLayout.setVisibility(View.VISIBLE);
                    upgradeDesText.setVisibility(View.VISIBLE);
                    upgradeDesText.setText("安装中,请稍后...");
                    // The receiver is registered before UpgradeInfoPoller is started. Registration
                    // is on the application context, matching the unregister call.
                    registerUpgradeReceiver();
                    UpgradeInfoPoller.start(getApplicationContext());
                    break;
                case MSG_PULL_UPGRADE_INFO_SUCC:
                    FirmwareInstallBean bean = (FirmwareInstallBean) msg.obj;

                    Log.d(TAG,"FirmwareInstallBean:"+bean);

                    try {
                        // A step whose state was not "yes" is treated as a failure, like a bad
                        // status in the receiver.
                        if (bean.isState()) {
                            int progressupgrade = 0;
                            if (bean.isLaststep()) {
                                progressupgrade = 100;
                            } else {
                                // Install progress is estimated rather than reported: each step
                                // adds 20 to 29 to the current value. For example, from 0 the bar
                                // reads 20–29, and after two steps it reads 40–58.
                                progressupgrade = new Random().nextInt(10) + 20
                                        + upgradeProgressBar.getProgress();
                            }
                            Log.d(TAG, "upgrade progress :" + progressupgrade);
                            upgradeProgressBar.setProgress(progressupgrade);
                            upgradeProgressText.setText(progressupgrade + "");
                            if (bean.isLaststep()) {
                                upgradeProgressBar.setProgress(100);
                                upgradeProgressText.setText("100");
                                upgradeDesText.setText("升级完成，即将重启盒子");
                                ToastUtil.showLongToastText("升级完成，即将重启盒子");

                                // The page finishes first, which unregisters the receiver so later
                                // step broadcasts are ignored. The success broadcast is then sent
                                // through the application context, which outlives the activity.
                                finish();
                                Intent upgradeSuccIntent = new Intent("com.zhixiang.broadcast.upgradesucc");
                                getApplicationContext().sendBroadcast(upgradeSuccIntent);
                            }
                        } else {
                            // A step reported as not successful ends the page like a bad
                            // broadcast does.
                            handler.sendEmptyMessage(MSG_PULL_UPGRADE_INFO_FAIL);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // A null bean also ends up here, because bean.isState() throws.
                        handler.sendEmptyMessage(MSG_PULL_UPGRADE_INFO_FAIL);//只要解析异常 就只是升级失败
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Fills the view fields by id. It must run after setContentView, or each lookup returns null.
     */
    private void bindViews(Activity activity) {
        downCenterLayout = (RelativeLayout) activity
                .findViewById(R.id.down_center_rl);
        downProgressBar = (RoundProgressBar) activity
                .findViewById(R.id.down_progress_rpb);
        downProgressText = (TextView) activity
                .findViewById(R.id.down_progress_tv);
        downDesText = (TextView) activity.findViewById(R.id.down_des_tv);
        upgradeCenterLayout = (RelativeLayout) activity
                .findViewById(R.id.upgrade_center_rl);
        upgradeProgressBar = (RoundProgressBar) activity
                .findViewById(R.id.upgrade_progress_rpb);
        upgradeProgressText = (TextView) activity
                .findViewById(R.id.upgrade_progress_tv);
        upgradeDesText = (TextView) activity.findViewById(R.id.upgrade_des_tv);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upgrade_progress);
        ViewUtils.inject(this);

        // The fields are assigned explicitly here after ViewUtils.inject.
        bindViews(this);

        //判断是否已经下载
        FirmwareBean firmware = MyDataCenter.getInstance().getFirmware();
        String new_version_name = firmware == null ? null : firmware.getNew_version_name();
        String service_version_name = firmware == null ? null : firmware.getService_version_name();
        Log.d(TAG,"new:service  "+new_version_name+":"+service_version_name);
        // If both names are non-empty and equal, for example "2.1.0" and "2.1.0", the firmware
        // counts as already downloaded and the install is requested directly. Otherwise the
        // download is started with operation=start.
        if (firmware != null && !TextUtils.isEmpty(new_version_name)&& !TextUtils.isEmpty(new_version_name)&&new_version_name.equals(service_version_name)) {
            //升级
            pullSysUpgrade(handler);
            downDesText.setText("已经下载,准备安装中...");
        } else {
            //拉取下载信息
            pullDownlaodInfo(handler, false);
        }
    }

    /**
     * Unregistering here stops step broadcasts as soon as the page is closing. A second call from
     * onDestroy finds the field null and does nothing.
     */
    @Override
    public void finish() {
        super.finish();
        unregisterUpgradeReceiver();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // also when the system destroys the page without finish()
        unregisterUpgradeReceiver();
    }

    /**
     * The receiver was registered on the Application, so it must be unregistered there;
     * unregistering it from the activity would not match the registration.
     */
    private void unregisterUpgradeReceiver() {
        if (upgradeInfoReceiver != null) {
            getApplication().unregisterReceiver(upgradeInfoReceiver);
            upgradeInfoReceiver = null;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed so the user cannot leave mid-upgrade; the page closes only through
        // finish() calls from the handler.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;

        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    // new Thread or main thread
    public void pullDownlaodInfo(final Handler handler, boolean isdownloaded) {
        HttpUtils httpUtils = new HttpUtils();
        // A 100 ms cache expiry, a zero cache size and no retries make each poll go to the device
        // rather than reuse an earlier reply, and a single failed request ends the page through
        // MSG_PULL_DOWN_FAIL.
        httpUtils.configCurrentHttpCacheExpiry(100);
        httpUtils.configHttpCacheSize(0);
        httpUtils.configRequestRetryCount(0);

        RequestParams params = new RequestParams();
        DLANUtil.addDLANAuth(MyDataCenter.getInstance().getApplication(), params);
        Log.d(TAG, "是否已经下载了:"+isdownloaded);
        // Only the first call starts the download; later polls send the same request without
        // operation and get the progress back.
        if (!isdownloaded) {//未下载
            params.addQueryStringParameter("operation", "start");
        }
        httpUtils.send(
                HttpRequest.HttpMethod.GET,
                Constants.curDeviceAddress + SYS_DOWN_UPGRADE_PATH,
                params, new RequestCallBack<String>() {
                    @Override
                    public void onFailure(HttpException error, String resultString) {
                        Log.d(TAG, "pullDownlaodInfo:" + resultString);
                        handler.sendEmptyMessage(MSG_PULL_DOWN_FAIL); // 联网失败
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        try {
                            String result = responseInfo.result;
                            Log.i(TAG, "pullDownlaodInfo onsuccess:\n" + result);
                            JSONObject resultObject = new JSONObject(result);
                            JSONObject status = resultObject.getJSONObject("status");
                            String errorcode = status.optString("errorcode");
                            // Case-insensitive, so "ok" passes as well; a missing status object
                            // throws and is caught below as a download failure.
                            if (!"OK".equalsIgnoreCase(errorcode)) {
                                handler.sendEmptyMessage(MSG_PULL_DOWN_FAIL);
                            } else {
                                JSONObject data = resultObject.getJSONObject("data");
                                // The reply shape decides the meaning: without "ret" the data is a
                                // progress report; with "ret" it answers the start request.
                                if (!data.has("ret")) {
                                    int receivePercentage = data
                                            .optInt("Received_Percentage");
                                    String state = data.optString("State");
                                    Log.d(TAG, "当前下载状态：state " + state + ":"
                                            + receivePercentage);
                                    // "complet" and "download" are the only states that keep
                                    // polling; any other state, including an empty one, is a
                                    // download failure.
                                    if("complet".equalsIgnoreCase(state) || "download".equalsIgnoreCase(state)){

                                        Message msg = handler
                                                .obtainMessage();
                                        msg.what = MSG_PULL_DOWN_SUCC;
                                        msg.obj = receivePercentage;
                                        handler.sendMessage(msg);
                                    }else{
                                        handler.sendEmptyMessage(MSG_PULL_DOWN_FAIL);
                                    }

                                } else {//下载结果
                                    // A "ret" that is not a number falls back to -1 and counts as
                                    // a failed start.
                                    int ret = data.optInt("ret", -1);
                                    if(ret==0){//start download success
                                        handler.sendEmptyMessage(MSG_PULL_DOWN_START_SUCC);
                                    }else{
                                        handler.sendEmptyMessage(MSG_PULL_DOWN_START_FAIL);

                                    }

                                }
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                            handler.sendEmptyMessage(MSG_PULL_DOWN_FAIL);
                            return;// 解析异常
                        }
                    }
                });
    }



    // 调用升级接口 升级
    private void pullSysUpgrade(final Handler handler) {
        Log.d(TAG, "pullSysUpgrade");
        HttpUtils httpUtils = new HttpUtils();
        // A 5-second timeout applies; unlike the polls, this request keeps xUtils' default cache
        // and retry settings.
        httpUtils.configTimeout(5000);
        RequestParams params = new RequestParams();
        DLANUtil.addDLANAuth(MyDataCenter.getInstance().getApplication(), params);
        httpUtils.send(HttpRequest.HttpMethod.GET, Constants.curDeviceAddress
                        + SYS_SOFTWARE_UPGRADE_PATH, params,
                new RequestCallBack<String>() {

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        Log.d(TAG, "pullSysUpgrade onFailure:" + msg);
                        handler.sendEmptyMessage(MSG_PULL_UPGRADE_FAIL);

                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> fi) {
                        try {
                            String result = fi.result;
                            Log.d(TAG, "pullSysUpgrade onSuccess:" + result);
                            JSONObject resultObject = new JSONObject(result);
                            JSONObject status = resultObject.getJSONObject("status");
                            String errorcode = status.optString("errorcode");
                            // result pending 成功
                            if ("PENDING".equals(errorcode)) {
                                handler.sendEmptyMessage(MSG_PULL_UPGRADE_SUCC);

                            } else {
                                handler.sendEmptyMessage(MSG_PULL_UPGRADE_FAIL);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            handler.sendEmptyMessage(MSG_PULL_UPGRADE_FAIL); // 客户端解析错误

                        }
                    }

                });
    }

    /**
     * Called once per page on MSG_PULL_UPGRADE_SUCC; a second call would replace the field and
     * leave the earlier receiver registered.
     */
    private void registerUpgradeReceiver() {
        upgradeInfoReceiver = new UpgradeInfoReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.zhixiang.broadcast.httpupgradeinfo");
        getApplication().registerReceiver(upgradeInfoReceiver, filter);
    }

    // 升级信息接收器
    final class UpgradeInfoReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The action is checked again, although the filter already limits delivery to this
            // action.
            if ("com.zhixiang.broadcast.httpupgradeinfo".equals(intent
                    .getAction())) {
                try {
                    // The extra holds a JSON string; a missing or malformed extra throws in the
                    // JSONObject constructor and is reported as MSG_PULL_UPGRADE_INFO_FAIL.
                    String upgrade_result = intent
                            .getStringExtra("httpupgradeinfo");

                    Log.d(TAG, "MyUpgradeInfoReceiver result:"
                            + upgrade_result);

                    JSONObject upgradeResultObject = new JSONObject(
                            upgrade_result);
                    JSONObject status = upgradeResultObject
                            .getJSONObject("status");
                    String errorcode = status.optString("errorcode");

                    // A non-OK status fails at once and skips reading data.
                    if (!"OK".equalsIgnoreCase(errorcode)) {
                        handler.sendEmptyMessage(MSG_PULL_UPGRADE_INFO_FAIL);

                        return;
                    }

                    JSONObject data = upgradeResultObject.getJSONObject("data");
                    String step = data.optString("step");
                    boolean laststep = data.optBoolean("laststep");
                    // Only the exact lowercase string "yes" marks the step as successful;
                    // "laststep" defaults to false when absent.
                    boolean state = "yes".equals(data.optString("state"));
                    String describe = data.optString("describe");

                    FirmwareInstallBean bean = new FirmwareInstallBean(step,
                            laststep, state, describe);

                    // The parsed step goes to the handler instead of updating views here, so every
                    // progress change happens in one place.
                    Message msg = handler.obtainMessage();
                    msg.what = MSG_PULL_UPGRADE_INFO_SUCC;
                    msg.obj = bean;
                    handler.sendMessage(msg);


                } catch (Exception e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(MSG_PULL_UPGRADE_INFO_FAIL);// 解析错误
                    return;
                }

            }
        }
    }

}

/*
 * Lets the user set up a wired WAN connection as DHCP, PPPoE or static IP, then sends the chosen
 * settings on a background thread. Two fields hold the shared state: pattern decides whether the
 * user picks the type with radio buttons (manual) or is shown a preset type with a hint (smart),
 * and type decides which input panel is visible and which parameters are sent. onCreate binds the
 * views, reads both values from the launching intent and lays out the screen. It then attaches the
 * radio and confirm listeners. The confirm handler validates the inputs, fills a parameter map,
 * shows a loading dialog and starts SetWanThread, and the handler reacts to the two result codes.
 */
package com.bratenor.zhuiju.activity.mine.internet;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.bratenor.zhuiju.R;
import com.bratenor.zhuiju.activity.mine.internet.bean.InternetStatusBean;
import com.bratenor.zhuiju.activity.BaseFragmentActivityUmeng;
import com.bratenor.zhuiju.commonutil.ActivityUtil;
import com.bratenor.zhuiju.commonutil.LoadingDialogShow;
import com.bratenor.zhuiju.commonutil.ToastUtil;
import com.bratenor.zhuiju.customview.EditTextPwd;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

public class LineConfigActivity extends BaseFragmentActivityUmeng {

	/**
	 * Log tag used by finish and updatePatternView.
	 */
	static final String TAG = LineConfigActivity.class.getSimpleName();
	
	/**
	 * Intent extra keys read in loadViewLayout. A missing PATTERN falls back to PATTERN_MANUAL and
	 * a missing TYPE to TYPE_AUTO.
	 */
	public static final String PATTERN = "pattern";

	public static final String TYPE = "type";
	
	/**
	 * Message.what codes switched on in handler, with SET_WAN_Fail below.
	 */
	public static final int SET_WAN_SUCCESS = 100;
	
	public static final int SET_WAN_Fail = 200;

	private LinearLayout actionBackTitleLayout;
	private LinearLayout actionBtn1Layout;
	private LinearLayout actionBtn2Layout;
	private TextView actionTitleText;
	private ImageView actionBackImage;
	private TextView actionText;
	private ImageView actionBtn1Image;
	private ImageView actionBtn2Image;

	// 智能模式
	private TextView smartTypeText;

	// 手动模式
	private RelativeLayout patternManualLayout;
	// proto type
	private RadioGroup protoTypeGroup;
	private RadioButton autoAcquireRadio;
	private RadioButton ppopeRadio;
	private RadioButton staticIpRadio;

	private TextView divideLine;

	// 自动获取
	private RelativeLayout autoAcquireLayout;

	// ppoe
	private RelativeLayout ppopeLayout;
	EditText ppopeAccountEdit;
	EditTextPwd ppopePwdEdit;

	// static ip
	private RelativeLayout staticIpLayout;
	EditText staticIpAddressEdit;
	EditText staticSubnetMaskEdit;
	EditText staticGatewayEdit;
	EditText staticDnsEdit;
	EditText staticDnsStandbyEdit;
	// button
	private TextView okButtonText;

	LoadingDialogShow loadingDialog;

	/**
	 * Shared by the title button, the radio listener, updatePatternView, changeType and the
	 * confirm handler. These initial values are replaced by the intent extras in loadViewLayout
	 * before anything reads them.
	 */
	int pattern = InternetStatusBean.PATTERN_MANUAL;
	int type = InternetStatusBean.TYPE_AUTO;

	/**
	 * Must run after setContentView. Before that, findViewById returns null and the later
	 * setVisibility calls would throw.
	 */
	private void bindViews(Activity activity) {
		// title
		actionBackTitleLayout = (LinearLayout) activity.findViewById(R.id.action_back_title_ll);
		actionBtn1Layout = (LinearLayout) activity.findViewById(R.id.action_btn1_ll);
		actionBtn2Layout = (LinearLayout) activity.findViewById(R.id.action_btn2_ll);
		actionTitleText = (TextView) activity.findViewById(R.id.action_title_tv);
		actionBackImage = (ImageView) activity.findViewById(R.id.action_back_iv);
		actionText = (TextView) activity.findViewById(R.id.action_text_tv);
		actionBtn1Image = (ImageView) activity.findViewById(R.id.action_btn1_iv);
		actionBtn2Image = (ImageView) activity.findViewById(R.id.action_btn2_iv);

		// 智能模式
		smartTypeText = (TextView) activity.findViewById(R.id.smart_type_tv);

		// 手动模式
		patternManualLayout = (RelativeLayout) activity.findViewById(R.id.pattern_manual_rl);
		// proto type
		protoTypeGroup = (RadioGroup) activity.findViewById(R.id.proto_type_rg);
		autoAcquireRadio = (RadioButton) activity.findViewById(R.id.auto_acquire_rb);
		ppopeRadio = (RadioButton) activity.findViewById(R.id.ppope_rb);
		staticIpRadio = (RadioButton) activity.findViewById(R.id.static_ip_rb);

		divideLine = (TextView) activity.findViewById(R.id.divide_line);

		// 自动获取
		autoAcquireLayout = (RelativeLayout) activity.findViewById(R.id.auto_acquire_rl);

		// ppoe
		ppopeLayout = (RelativeLayout) activity.findViewById(R.id.ppope_rl);
		ppopeAccountEdit = (EditText) activity.findViewById(R.id.ppope_account_et);
		ppopePwdEdit = (EditTextPwd) activity.findViewById(R.id.ppope_pwd_et);

		// static ip
		staticIpLayout = (RelativeLayout) activity.findViewById(R.id.static_ip_rl);
		staticIpAddressEdit = (EditText) activity.findViewById(R.id.static_ip_address_et);
		staticSubnetMaskEdit = (EditText) activity.findViewById(R.id.static_subnet_mask_et);
		staticGatewayEdit = (EditText) activity.findViewById(R.id.static_gateway_address_et);
		staticDnsEdit = (EditText) activity.findViewById(R.id.static_dns_address_et);
		staticDnsStandbyEdit = (EditText) activity.findViewById(R.id.static_dns_standby_address_et);

		// button
		okButtonText = (TextView) activity.findViewById(R.id.ok_btn_tv);
	}

	private void initTitleBar() {
		actionBtn2Layout.setVisibility(View.GONE);
		actionTitleText.setText("有线配置");
		
		actionBackTitleLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				ActivityUtil.finishActivity(LineConfigActivity.this);
			}
		});
		
		// 返回到手动模式
		actionBtn1Image.setImageResource(R.drawable.pattern_manual);
		// Leaves smart mode for manual mode. updatePatternView then hides this same button, so it
		// can only be tapped while in smart mode.
		actionBtn1Image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				pattern = InternetStatusBean.PATTERN_MANUAL;
				updatePatternView();
			}
		});
	}
	

	/**
	 * loadViewLayout must come first because initData attaches listeners to views that bindViews
	 * assigns there.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		loadViewLayout();
		initData();
	}


	protected void loadViewLayout() {
		setContentView(R.layout.activity_line_config);
		ViewUtils.inject(this);
		bindViews(this);
		initTitleBar();
		// Manual mode never calls changeType, so hiding these two panels here sets what a manual
		// start shows beyond the layout defaults.
		ppopeLayout.setVisibility(View.GONE);
		staticIpLayout.setVisibility(View.GONE);
		// init loading
		loadingDialog = new LoadingDialogShow(this);
		// Read only after the views are bound, so updatePatternView can apply them. For example,
		// PATTERN_SMART with TYPE_PPOPE shows the dial-up hint and only the PPPoE panel.
		pattern = getIntent().getIntExtra(PATTERN, InternetStatusBean.PATTERN_MANUAL);
		type = getIntent().getIntExtra(TYPE, InternetStatusBean.TYPE_AUTO);
		updatePatternView();
	}
	
	
	/**
	 * Built during field initialisation on the thread that creates the activity, so messages run
	 * on that thread's looper. On success the dialog is dismissed. On failure it stays open with a
	 * failure status and a long toast.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SET_WAN_SUCCESS:
				loadingDialog.dismiss();
				ToastUtil.showToastText("您已经成功修改配置");
				break;
			case SET_WAN_Fail:
				loadingDialog.setResultStatusDrawable(false, "设置更新失败");
				ToastUtil.showLongToastText("设置更新失败");
				break;

			default:
				break;
			}
		}
	};

	@Override
	public void finish() {
		// Every finish() reports RESULT_OK to the caller, whether or not a setting was saved.
		setResult(RESULT_OK);
		Log.d(TAG, "set result:" + RESULT_OK);
		super.finish();
	}

	/**
	 * 
	 * update change pattern
	 */
	final void updatePatternView() {
		// In manual mode changeType is not called. The visible panel is whatever loadViewLayout or
		// the radio listener last set. Other values leave every view unchanged.
		switch (pattern) {
		case InternetStatusBean.PATTERN_MANUAL:
			// 手动模式
			Log.d(TAG, "手动模式");
			// Manual mode has no "back to manual" button and no smart hint. The radio group lets
			// the user choose the type.
			actionBtn1Image.setVisibility(View.GONE);
			smartTypeText.setVisibility(View.GONE);
			patternManualLayout.setVisibility(View.VISIBLE);
			protoTypeGroup.setVisibility(View.VISIBLE);
			divideLine.setVisibility(View.VISIBLE);
			break;
		case InternetStatusBean.PATTERN_SMART:
			// 智能模式change type;
			actionBtn1Image.setVisibility(View.VISIBLE);
			smartTypeText.setVisibility(View.VISIBLE);
			patternManualLayout.setVisibility(View.GONE);
			protoTypeGroup.setVisibility(View.GONE);
			divideLine.setVisibility(View.GONE);
			changeType();
			break;

		default:
			break;
		}
	}

	/**
	 * Each known type shows exactly one of the three panels and sets the matching hint text. An
	 * unknown type leaves the text and all panels as they were.
	 */
	protected void changeType() {
		switch (type) {
		case InternetStatusBean.TYPE_AUTO:
			smartTypeText.setText("●经过智能检测,您的网络需要自动获取,点击确定");
			autoAcquireLayout.setVisibility(View.VISIBLE);
			ppopeLayout.setVisibility(View.GONE);
			staticIpLayout.setVisibility(View.GONE);
			break;
		case InternetStatusBean.TYPE_PPOPE:
			smartTypeText.setText("●经过智能检测,您的网络需要拨号,请输入账号和密码");
			autoAcquireLayout.setVisibility(View.GONE);
			ppopeLayout.setVisibility(View.VISIBLE);
			staticIpLayout.setVisibility(View.GONE);
			break;
		case InternetStatusBean.TYPE_STATIC_IP:
			// ip
			smartTypeText.setText("●经过智能检测,您的网络需要静态输入,请输入");
			autoAcquireLayout.setVisibility(View.GONE);
			ppopeLayout.setVisibility(View.GONE);
			staticIpLayout.setVisibility(View.VISIBLE);
			break;

		default:
			break;
		}

	}

	/**
	 * 
	 * init data
	 */
	protected void initData() {
		// checkedId is compared with the three button ids. Any other id leaves type unchanged, but
		// changeType still runs.
		protoTypeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Only the DHCP choice also resets pattern to manual. PPPoE and static change type
				// alone.
				if (checkedId == R.id.auto_acquire_rb) {
					// dhcp
					pattern = InternetStatusBean.PATTERN_MANUAL;
					type = InternetStatusBean.TYPE_AUTO;
				} else if (checkedId == R.id.ppope_rb) {
					// ppoe
					type = InternetStatusBean.TYPE_PPOPE;
				} else if (checkedId == R.id.static_ip_rb) {
					// static ip
					type = InternetStatusBean.TYPE_STATIC_IP;
				}

				// This also rewrites smartTypeText, even though that text is hidden while the
				// radio group is in use.
				changeType();
			}
		});
		
		//确定按钮
		okButtonText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A fresh map is built on each click, so values from an earlier attempt are never
				// carried over.
				Map<String, String> params = new HashMap<String, String>();
				// TYPE_AUTO sends proto "dhcp", TYPE_PPOPE sends "pppoe" with username and
				// password, and TYPE_STATIC_IP sends "static" with address fields.
				switch (type) {
				case InternetStatusBean.TYPE_AUTO:
					params.put("proto", "dhcp");
					break;
				case InternetStatusBean.TYPE_PPOPE:
					// Trimming means an input of only spaces counts as empty and is rejected
					// below.
					String account = ppopeAccountEdit.getText().toString().trim();
					String pwd = ppopePwdEdit.getText().toString().trim();
					
					if (TextUtils.isEmpty(account)) {
						ToastUtil.showToastText("您输入的账号不能为空");
						return;
					}
					if (TextUtils.isEmpty(pwd)) {
						ToastUtil.showToastText("您输入的密码不能为空");
						return;
					}
					
					params.put("proto", "pppoe");
					params.put("username", account);
					params.put("password", pwd);
					
					break;
				case InternetStatusBean.TYPE_STATIC_IP:
					String ipAddr = staticIpAddressEdit.getText().toString().trim();
					String subnet = staticSubnetMaskEdit.getText().toString().trim();
					String gatewayIp = staticGatewayEdit.getText().toString().trim();
					String dns = staticDnsEdit.getText().toString().trim();
					String standbyDns = staticDnsStandbyEdit.getText().toString().trim();
					
					// Each failed check shows a toast and returns before the dialog or thread
					// starts. The three required fields are checked for emptiness before any
					// format check.
					if (TextUtils.isEmpty(ipAddr)) {
						ToastUtil.showToastText("IP地址不能为空");
						return;
					}
					if (TextUtils.isEmpty(subnet)) {
						ToastUtil.showToastText("子网掩码不能为空");
						return;
					}
					if (TextUtils.isEmpty(gatewayIp)) {
						ToastUtil.showToastText("网关地址不能为空");
						return;
					}
					
					if(!LineConfigActivity.isValidIp(ipAddr)){
						ToastUtil.showToastText("您的ip地址格式不正确");
						return;
					}
					if(!LineConfigActivity.isValidIp(subnet)){
						ToastUtil.showToastText("您的子网掩码格式不正确");
						return;
					}
					if(!LineConfigActivity.isValidIp(gatewayIp)){
						ToastUtil.showToastText("您的网关格式不正确");
						return;
					}
					// Both DNS fields are optional. An empty value skips validation, but dns1 and
					// dns2 are still put below as empty strings.
					if(!TextUtils.isEmpty(dns)){
						if(!LineConfigActivity.isValidIp(dns)){
							ToastUtil.showToastText("您的首选dns格式不正确");
							return;
						}
					}
					if(!TextUtils.isEmpty(standbyDns)){
						if(!LineConfigActivity.isValidIp(standbyDns)){
							ToastUtil.showToastText("您的备用dns格式不正确");
							return;
						}
					}
					
					params.put("proto", "static");
					params.put("ipaddr", ipAddr);
					params.put("netmask", subnet);
					params.put("gateway", gatewayIp);
					params.put("dns1", dns);
					params.put("dns2", standbyDns);
					break;

				// Any other type leaves the map empty, and the dialog and thread below still
				// start.
				default:
					break;
				}
				// Shown just before the thread starts. Only handler closes it, and only for
				// SET_WAN_SUCCESS.
				loadingDialog.setMessage("设置中...");
				loadingDialog.show();
				// do save
				new SetWanThread(LineConfigActivity.this, params).start();
			}
			
		});

	}


    /**
     * The callers pass trimmed EditText text, so ip is never null here.
     */
    private static boolean isValidIp(String ip) {
        String regex = "^(\\d{1,2}|1\\d\\d|2[0-4]\\d|25[0-5])\\.(\\d{1,2}|1\\d\\d|2[0-4]\\d|25[0-5])\\.(\\d{1,2}|1\\d\\d|2[0-4]\\d|25[0-5])\\.(\\d{1,2}|1\\d\\d|2[0-4]\\d|25[0-5])$";  
        return Pattern.compile(regex).matcher(ip).matches();  
    }  
}

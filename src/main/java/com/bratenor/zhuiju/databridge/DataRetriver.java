/*
 * Exchanges JSON with the device at Constants.curDeviceAddress and with several fixed remote
 * servers, and turns each reply into a status string, a map, a JSON object, or values written into
 * static fields and Constants. Most public methods combine a base address with a ParameterName
 * path and call one transport helper: RequestServiceGet, RequestServiceMethod or post. They then
 * read the reply's "status"."errorcode" envelope directly or through status and statusData. Each
 * transport helper builds a new client, shuts its connection manager down in finally, and yields
 * null when anything fails, so every caller has to handle null. All calls block the calling thread
 * except get_Device_Sn, which reports asynchronously through a Handler.
 */
package com.bratenor.zhuiju.databridge;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.bratenor.zhuiju.MyDataCenter;
import com.bratenor.zhuiju.commonutil.Constants;
import com.bratenor.zhuiju.commonutil.SDLog;
import com.bratenor.zhuiju.commonutil.Utils;
import com.bratenor.zhuiju.dlna.DLANUtil;

import java.io.IOException;
import java.net.ProxySelector;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.ProxySelectorRoutePlanner;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Reached through getInstance, so the single instance is shared. lastStatus is written by several
 * methods, so a returned status stays valid only until the next such call.
 */
public class DataRetriver {

    /**
     * Takes no input and reads no field. The result is the same empty string every time.
     */
    public String ReturnTokenInfo() {
        return "";
    }

    /**
     * Holds endpoint paths that the request methods append to a base address. Entries ending in
     * "&mac=" expect the caller to append a value, as setGuestKick does. The private constructor
     * means the class serves only as a holder of constants.
     */
    public static final class ParameterName {
        public static final String CHECKVERSION = "checkVersion";

        public static final String SN = "config/sys/sys_get_sn";

        public static final String CHECKUPGRADESTATU = "config/sys/sys_get_devinfo";

        /**
         * The token here is fixed once, when ParameterName is initialised, from whatever
         * Constants.SN holds at that moment. A later change to Constants.SN does not alter this
         * string.
         */
        public static final String FIRMWAREUPGRADE = "config/sys/sys_software_upgrade?method=wxb&sponsor=1&token="
                + Constants.SN;

        public static final String USERREGISTER = "UserRegister";

        public static final String USERLOGIN = "UserLogin";

        public static final String CONFIGWAN = "wan/set_wan_config";

        public static final String FEEDBACK = "AppReqServle";

        /**
         * The guest paths already carry their whole query string, with method, sponsor and token.
         * They are appended unchanged to the device base address for both GET and POST.
         */
        public static final String GETGUESTBLACKLIST = "app/guest/get_guest_blacklist?method=wxb&sponsor=1&token=TOKEN_PLACEHOLDER";

        public static final String GETGUESTLIST = "app/guest/get_guest_list?method=wxb&sponsor=1&token=TOKEN_PLACEHOLDER";

        public static final String SETGUESTACCESS = "app/guest/set_guest_access?method=wxb&sponsor=1&token=TOKEN_PLACEHOLDER&mac=";

        public static final String GETGUESTINFO = "app/guest/get_guestnet_config?method=wxb&sponsor=1&token=TOKEN_PLACEHOLDER";

        public static final String SETSHARINGSSID = "app/guest/set_guestnet_config?method=wxb&sponsor=1&token=TOKEN_PLACEHOLDER";

        public static final String GETGUEST = "app/guest/get_guestnet_status?method=wxb&sponsor=1&token=TOKEN_PLACEHOLDER";

        public static final String SETGUEST = "app/guest/set_guestnet_status?method=wxb&sponsor=1&token=TOKEN_PLACEHOLDER";

        public static final String FORMATVIDEODISK = "video/video/play_remove_all";

        public static final String STORAGEINFO = "get_video_free_space";

        private ParameterName() {
        }
    }

    /**
     * Fields ending in Url are complete base addresses. Fields ending in Path begin with a slash
     * and are appended to Constants.curDeviceAddress, which supplies the scheme and host.
     */
    private final String sysConfigUrl = "http://10.18.112.139/index.php/config/sys/";

    private final String sysConfigPath = "/index.php/config/sys/";

    private final String statisticsUrl = "http://203.0.113.26:8080/wxbstatistics/wxb/";

    private final String preauthUrl = "http://203.0.113.26/wxbhead/preauth.php";

    private final String configPath = "/index.php/config/";

    private final String servletUrl = "http://203.0.113.26:8080/vfs/servlet/";

    private final String indexPath = "/index.php/";

    private final String indexUrl = "http://203.0.113.29/index.php/";
    private final String indexUrlAlt = "http://203.0.113.29/index.php/";

    public final static String SYS_APP_LOGIN = "/index.php/config/sys/sys_app_login";

    public static String[] reson = null;

    private static DataRetriver instance;

    public static int[] book_code = null;

    public static String SIGN_DISTANCE = "";

    public static String SIGNOUT_DISTANCE = "";

    public static int USER_ID = 0;

    /**
     * version_name through apkurl are filled only by VirifyVersion. When that call fails, they
     * keep whatever values they held before.
     */
    public static String version_name = "";

    public static int version_code = 0;

    public static int version_type = 0;

    public static String upgradeName = "";

    public static String apkurl = "";

    private int lastCode;

    /**
     * Result of the last setFeedback, UserRegister, UserLogin, UserLoginToken or
     * VirifyUpgradeState call. Each of these clears it to null first.
     */
    private String lastStatus;

    private Boolean flag;

    private static final String logTag = DataRetriver.class.getSimpleName();

    private int count = 0;

    /**
     * Creates the instance lazily on the first call. Every later call returns that same object.
     */
    public static DataRetriver getInstance() {
        if (instance == null) {
            instance = new DataRetriver();
        }
        return instance;
    }

    /**
     * GETs preauthUrl and returns "pwd" from the nested data when returnCode is 200. A null or
     * unparsable reply, or a missing returnCode, ends in one of the two caught exceptions and
     * leaves pwd empty.
     */
    private String fetchPreauthPwd() {
        String pwd = "";

        try {
            String rtnStr = RequestServiceGet(preauthUrl);

            JSONObject jsonObject = new JSONObject(rtnStr);

            SDLog.e(logTag, "打印JsonObject数据：" + rtnStr);

            // opt gives back an Object, and equals(200) compares it against an Integer. Only a
            // numeric 200 matches this way. A returnCode of "200" given as text falls through to
            // the else branch.
            if (jsonObject.opt("returnCode").equals(200)) {

                // The data field carries its JSON as a string, so it is parsed a second time here.
                // The cast expects that inner text to be an object.
                JSONObject obj = (JSONObject) new JSONTokener(jsonObject.optString("data")).nextValue();

                pwd = obj.optString("pwd");

            } else {

                // On any other code, returnMessage comes back through the same variable. The
                // result is therefore a password only when the code was 200.
                pwd = (String) jsonObject.opt("returnMessage");

            }
            SDLog.i(logTag, "--pwd--> received");

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        return pwd;

    }

    /**
     * POSTs cust_id and a fixed user_type of 2 as a JSON body to sysConfigUrl plus checkVersion.
     * The reply is read as a flat object with no status envelope, and the results land only in the
     * static version fields.
     */
    public void VirifyVersion(int cust_id) {
        Map<String, Object> map = new HashMap<String, Object>();
        String path = ParameterName.CHECKVERSION;
        map.put("cust_id", cust_id);
        map.put("user_type", 2);
        try {
            String rtnStr = RequestServiceMethod(sysConfigUrl, path, map);

            // getString and getInt throw when a key is missing. Fields assigned before the missing
            // key keep their new values, while the rest keep their old ones.
            JSONObject jsonObject = (JSONObject) new JSONTokener(rtnStr).nextValue();
            version_name = jsonObject.getString("version_name");
            version_code = jsonObject.getInt("version_code");
            upgradeName = jsonObject.getString("version_content");
            version_type = jsonObject.getInt("version_type");
            apkurl = jsonObject.getString("version_url");

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * POSTs an empty JSON object to indexUrl with the device-info path and returns the errorcode.
     * On "OK" it fills Constants.DISTRIB_ID, DISTRIB_NAME, DISTRIB_RELEASE and MACHINE.
     * VirifyUpgradeState reads these values, so this call has to succeed first.
     */
    public String getDeviceInfo() {
        String status = "";
        Map<String, Object> map = new HashMap<String, Object>();
        String path = ParameterName.CHECKUPGRADESTATU;
        try {
            String rtnStr = RequestServiceMethod(indexUrl, path, map);
            JSONObject obj = new JSONObject(rtnStr);
            JSONObject stat = (JSONObject) obj.opt("status");
            JSONObject data = (JSONObject) obj.opt("data");
            // Three outcomes are possible. With no reply, stat is null, the exception fires before
            // this assignment, and "" is returned. If the envelope lacks errorcode, status becomes
            // null, the equals call below throws, and null is returned. Otherwise the code itself
            // is returned.
            status = (String) stat.opt("errorcode");
            if (status.equals("OK")) {
                Constants.DISTRIB_ID = (String) data.opt("distrib_id");
                Constants.DISTRIB_NAME = (String) data.opt("distrib_name");
                Constants.DISTRIB_RELEASE = (String) data.opt("distrib_release");
                Constants.MACHINE = (String) data.opt("machine");

            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return status;
    }

    /**
     * Uses the same envelope handling as getDeviceInfo against the current device's index path. It
     * returns the "sn" value on "OK" and "" when no reply arrives.
     */
    public String getDeviceSN() {
        String ret_device_sn = "";
        Map<String, Object> map = new HashMap<String, Object>();
        String path = ParameterName.SN;
        try {
            String rtnStr = RequestServiceMethod(Constants.curDeviceAddress + indexPath, path, map);
            JSONObject obj = new JSONObject(rtnStr);
            JSONObject stat = (JSONObject) obj.opt("status");
            JSONObject data = (JSONObject) obj.opt("data");
            String status = (String) stat.opt("errorcode");
            if (status.equals("OK")) {
                ret_device_sn = (String) data.opt("sn");
                SDLog.i(logTag, "getDeviceSN-->" + ret_device_sn);

            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return ret_device_sn;
    }

    /**
     * Static field read only by the log line in get_Device_Sn. getDeviceSN declares a local of the
     * same name and leaves this field untouched.
     */
    protected static String ret_device_sn;

    /**
     * Returns at once and sends a GET through xUtils. The handler later receives what=1 with obj
     * set to the serial string, or an empty what=0 message on network failure, a non-OK code, or a
     * JSON error.
     */
    public void get_Device_Sn(final Handler handler) {
        String urlPath = "/index.php/config/sys/sys_get_sn";
        RequestParams params = new RequestParams();
        // The request carries whatever DLANUtil.addDLANAuth adds for the application. The
        // synchronous getDeviceSN sends no such parameters.
        DLANUtil.addDLANAuth(MyDataCenter.getApplication(), params);
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.send(HttpRequest.HttpMethod.GET, Constants.curDeviceAddress + urlPath, params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException error, String msg) {
                SDLog.e(logTag, "get_Device_Sn onFailure :" + msg);
                handler.sendEmptyMessage(0);
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                SDLog.d(logTag, "--getDiviceSn-->:\n" + responseInfo.result);
                try {
                    String sn = null;
                    // The comparison with "OK" is case-sensitive. Any other errorcode, including
                    // the empty string optString returns for a missing key, takes the what=0 path.
                    if ("OK".equals(new JSONObject(responseInfo.result).optJSONObject("status").optString("errorcode"))) {
                        sn = new JSONObject(responseInfo.result).getJSONObject("data").optString("sn");
                        SDLog.d(logTag, "sn--" + ret_device_sn);
                        Message message = handler.obtainMessage();
                        message.what = 1;
                        message.obj = sn;
                        handler.sendMessage(message);
                    } else {
                        handler.sendEmptyMessage(0);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(0);
                }
            }
        });
    };

    /**
     * Asks the update server for the newest release of the device's distribution, using the
     * DISTRIB and MACHINE values from getDeviceInfo. It returns "0" when that release equals
     * DISTRIB_RELEASE and "1" when it differs. It returns null for no reply, a non-OK code, or a
     * parse failure. It also stores SOFTWARE_VERSION and DOWN_URL for FirmWareUpgrade.
     */
    public String VirifyUpgradeState() {

        String url = "http://203.0.113.26/vfs/servlet/GetLastVersion?distrib_id=" + Uri.encode(Constants.DISTRIB_ID) + "&distrib_name="
                + Uri.encode(Constants.DISTRIB_NAME) + "&machine=" + Uri.encode(Constants.MACHINE) + "&callback=jsonp2";

        String jsonp = null;

        String json = null;

        String rtnStr;

        lastStatus = null; // no answer: no earlier call's status
        try {

            rtnStr = RequestServiceGet(url);

            // strip the JSONP wrapper "jsonp2(...)"
            jsonp = rtnStr.substring(rtnStr.lastIndexOf("(") + 1);

            // Example: for "jsonp2({"a":1})", the text after the last "(" is {"a":1}) and dropping
            // its last character leaves {"a":1}. Because lastIndexOf is used, the payload must
            // contain no "(". A plain JSON reply has no "(" at all, so it loses its closing brace
            // and fails to parse.
            json = jsonp.substring(0, jsonp.length() - 1);

            JSONObject obj = new JSONObject(json);

            JSONObject stat = (JSONObject) obj.opt("status");

            JSONObject data = (JSONObject) obj.opt("data");

            String status = (String) stat.opt("errorcode");

            if (status.equals("OK")) {

                Constants.SOFTWARE_VERSION = (String) data.opt("software_version");

                Constants.DOWN_URL = (String) data.opt("down_url");

                // A null software_version counts as different, so it yields "1".
                if (Constants.SOFTWARE_VERSION != null
                        && Constants.SOFTWARE_VERSION.equals(Constants.DISTRIB_RELEASE)) {

                    lastStatus = "0";

                } else {

                    lastStatus = "1";
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return lastStatus;
    }

    /**
     * POSTs Constants.DOWN_URL as download_url to the device's upgrade path, which carries its own
     * token. On "OK" it stores data.url in Constants.VERSION. If DOWN_URL is null, org.json drops
     * the key, so the body sent is an empty object.
     */
    public String FirmWareUpgrade() {

        String status = "";
        Map<String, Object> map = new HashMap<String, Object>();
        String path = ParameterName.FIRMWAREUPGRADE;
        map.put("download_url", Constants.DOWN_URL);
        try {
            String rtnStr = RequestServiceMethod(indexUrl, path, map);
            JSONObject obj = new JSONObject(rtnStr);
            JSONObject stat = (JSONObject) obj.opt("status");
            JSONObject data = (JSONObject) obj.opt("data");
            status = (String) stat.opt("errorcode");
            if (status.equals("OK")) {
                Constants.VERSION = (String) data.opt("url");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return status;
    }

    /**
     * POSTs the map as form fields to servletUrl plus the feedback path. It returns the reply's
     * "status", or null when post gives no body or the reply cannot be read.
     */
    public String setFeedback(Map map) {
        String path = ParameterName.FEEDBACK;
        lastStatus = null; // no answer: no earlier call's status
        try {
            String respStr = post(servletUrl, path, map);
            JSONObject jsonObject = (JSONObject) new JSONTokener(respStr).nextValue();
            lastStatus = jsonObject.getString("status");

            Log.i("log", lastStatus + "status");
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return lastStatus;
    }

    /**
     * Uses the same flow as setFeedback, but against statisticsUrl with the register path.
     */
    public String UserRegister(Map map) {
        String path = ParameterName.USERREGISTER;
        lastStatus = null; // no answer: no earlier call's status
        try {
            String respStr = post(statisticsUrl, path, map);
            JSONObject jsonObject = (JSONObject) new JSONTokener(respStr).nextValue();
            lastStatus = jsonObject.getString("status");
            Log.i("log", lastStatus + "status");
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return lastStatus;
    }

    /**
     * POSTs the credentials as form fields. When the status is a lowercase "ok", it stores the
     * map's uname and the returned token in the private "user" preferences, and commit writes them
     * synchronously.
     */
    public String UserLogin(Map<String, String> map) {
        String path = ParameterName.USERLOGIN;
        lastStatus = null; // no answer: no earlier call's status
        try {
            String respStr = post(statisticsUrl, path, map);
            Log.i("log", "respStr received");
            JSONObject jsonObject = (JSONObject) new JSONTokener(respStr).nextValue();
            lastStatus = jsonObject.getString("status");
            // This line runs before the "ok" check. A reply with a status but no token therefore
            // throws here, returns that status, and saves nothing.
            String token = jsonObject.getString("token");
            if ("ok".equals(lastStatus)) {
                SharedPreferences prefs = MyDataCenter.getApplication().getSharedPreferences("user", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("uname", map.get("uname"));
                editor.putString("token", token);
                editor.commit();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return lastStatus;
    }

    /**
     * Sends to the same login endpoint as UserLogin and returns only the status. Nothing is stored
     * in preferences.
     */
    public String UserLoginToken(Map<String, String> map) {
        String path = ParameterName.USERLOGIN;
        lastStatus = null; // no answer: no earlier call's status
        try {
            String respStr = post(statisticsUrl, path, map);
            JSONObject jsonObject = (JSONObject) new JSONTokener(respStr).nextValue();
            lastStatus = jsonObject.getString("status");
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return lastStatus;
    }

    /**
     * GETs the device's storage path and returns four string values taken from the data object. It
     * returns null when the errorcode is not "OK" or any key is missing.
     */
    public Map getStorageInfo() {
        String rtnStr;
        String path = ParameterName.STORAGEINFO;
        try {
            rtnStr = RequestServiceGet(Constants.curDeviceAddress + sysConfigPath + path);
            SDLog.i(logTag, rtnStr + "----getStorageInfo()");
            JSONObject stat = statusData(rtnStr);
            if (stat == null) {
                return null;
            } else {

                Map<String, String> storageInfo = new HashMap<String, String>();
                // Drops the last character of use_count, so "abc" becomes "ab". The key "uesed"
                // matches the reply's field name, and callers must read it by that spelling.
                storageInfo.put("use_count", stat.getString("use_count").substring(0,
                        stat.getString("use_count").length() - 1));
                storageInfo.put("size", stat.getString("size"));
                storageInfo.put("available", stat.getString("available"));
                storageInfo.put("uesed", stat.getString("uesed"));
                SDLog.i("log", storageInfo.get("use_count") + "--use_count--getStorageInfo");
                return storageInfo;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * GETs the device's remove-all path and returns its errorcode through status. The result is
     * null when no reply arrives.
     */
    public String formatVideoDisk() {
        String rtnStr;
        String path = ParameterName.FORMATVIDEODISK;
        rtnStr = RequestServiceGet(Constants.curDeviceAddress + indexPath + path);
        SDLog.i("formatVideoDisk", rtnStr + "---formatVideoDisk()");
        return status(rtnStr);
    }

    /**
     * POSTs the map as JSON to the guest-status path. The reply is only logged, so the caller gets
     * no result.
     */
    public void setGuest(Map<String, Object> map) {
        String path = ParameterName.SETGUEST;
        String respStr = RequestServiceMethod(Constants.curDeviceAddress + indexPath, path, map);
        SDLog.i(logTag, respStr + "------设置访客网络状态");
    }

    /**
     * Returns ssid, needapprove, welcome and network from the data object. getString converts
     * non-string values to text. A single missing key makes the whole result null.
     */
    public Map<String, String> getGuestInfo() {
        String rtnStr;
        String path = ParameterName.GETGUESTINFO;
        try {
            rtnStr = RequestServiceGet(Constants.curDeviceAddress + indexPath + path);
            JSONObject stat = statusData(rtnStr);
            if (stat == null) {
                return null;
            } else {

                Map<String, String> guestInfo = new HashMap<String, String>();
                guestInfo.put("ssid", stat.getString("ssid"));
                guestInfo.put("needapprove", stat.getString("needapprove"));
                guestInfo.put("welcome", stat.getString("welcome"));
                guestInfo.put("network", stat.getString("network"));
                SDLog.i(logTag, stat.getString("ssid") + "status..");
                return guestInfo;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Checks the envelope's errorcode through status, then parses the reply again to return data's
     * own "status" field. It returns null on a non-OK code, no reply, or a missing field.
     */
    public String getGuest() {
        String rtnStr;
        String path = ParameterName.GETGUEST;
        try {
            rtnStr = RequestServiceGet(Constants.curDeviceAddress + indexPath + path);
            SDLog.i("log", rtnStr + "respStr..");
            String status = status(rtnStr);
            if ("OK".equals(status)) {
                JSONObject jsonObject = new JSONObject(rtnStr);
                JSONObject data = (JSONObject) jsonObject.get("data");
                SDLog.i("log", lastStatus + "status..");
                return data.getString("status");
            } else {
                return null;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * POSTs the map as JSON to the guest-network config path and returns the errorcode. The result
     * is null when there is no reply or errorcode is missing.
     */
    public String setSharingSSID(Map<String, Object> map) {
        String rtnStr;
        String path = ParameterName.SETSHARINGSSID;
        try {
            rtnStr = RequestServiceMethod(Constants.curDeviceAddress + indexPath, path, map);
            JSONObject jsonObject = new JSONObject(rtnStr);
            JSONObject statusJson = (JSONObject) jsonObject.get("status");
            String errorcode = statusJson.getString("errorcode");
            SDLog.i("log", errorcode + "status..设置共享网络信息");
            return errorcode;
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Appends mac directly after "&mac=" without URL encoding, so the caller must pass it already
     * URL-safe. The map is still sent as the JSON body, and the errorcode is returned.
     */
    public String setGuestKick(Map<String, Object> map, String mac) {
        String path = ParameterName.SETGUESTACCESS;
        String respStr = RequestServiceMethod(Constants.curDeviceAddress + indexPath, path + mac, map);
        SDLog.i(logTag, respStr + "guest提出");
        return status(respStr);
    }

    /**
     * Returns the data object of the guest list reply when the errorcode is "OK", and null
     * otherwise.
     */
    public JSONObject getGuestList() {
        String rtnStr;
        String path = ParameterName.GETGUESTLIST;
        try {
            rtnStr = RequestServiceGet(Constants.curDeviceAddress + indexPath + path);
            return statusData(rtnStr);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Same as getGuestList, but for the guest blacklist path.
     */
    public JSONObject getGuestBlackList() {
        String rtnStr;
        String path = ParameterName.GETGUESTBLACKLIST;
        try {
            rtnStr = RequestServiceGet(Constants.curDeviceAddress + indexPath + path);
            return statusData(rtnStr);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * GETs the device's WLAN config. Whenever a data object is present, it saves ssid and key
     * through Utils.saveLoginSsidPwdGuest, even before and regardless of the errorcode. Missing
     * keys are saved as "". The errorcode is returned.
     */
    public String getWlan() {
        String rtnStr;
        try {
            rtnStr = RequestServiceGet(Constants.curDeviceAddress + indexPath + "config/lan/get_wlan_config?index=wlan");
            SDLog.i(logTag, rtnStr + "---wlan");
            JSONObject jsonObject = new JSONObject(rtnStr);
            JSONObject dataJson = jsonObject.optJSONObject("data");
            if (dataJson != null) {
                Utils.saveLoginSsidPwdGuest(MyDataCenter.getApplication(), dataJson.optString("ssid"),
                        dataJson.optString("key"), false);
            }
            return status(rtnStr);
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns the device's whole reply to the WAN settings as normalised JSON text, or null.
     */
    public String setWan(Map map) {
        String path = ParameterName.CONFIGWAN;
        try {
            return RequestServiceMethod(Constants.curDeviceAddress + configPath, path, map);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return null;

    }

    /** A client that goes through the proxy the JVM is set to use, if any. */
    private static DefaultHttpClient newHttpClient() {
        DefaultHttpClient client = new DefaultHttpClient();
        client.setRoutePlanner(new ProxySelectorRoutePlanner(
                client.getConnectionManager().getSchemeRegistry(), ProxySelector.getDefault()));
        return client;
    }

    /**
     * Uses a 5 s connect timeout and a 3 s read timeout. A body ending in ")" is returned trimmed,
     * so "  jsonp2({...})\n" becomes "jsonp2({...})". Any other body must be a JSON object and
     * comes back re-serialised. An array, an empty body, or a network error gives null.
     */
    public String RequestServiceGet(String url) {

        String rtnStr = null;
        DefaultHttpClient httpClient = newHttpClient();
        HttpGet httpGet = new HttpGet(url);

        HttpParams httpParams = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(httpParams, 5000);
        HttpConnectionParams.setSoTimeout(httpParams, 3000);
        httpGet.setParams(httpParams);

        try {
            HttpResponse response = httpClient.execute(httpGet);
            HttpEntity e = response.getEntity();

            String responseBody = EntityUtils.toString(e, HTTP.UTF_8);
            Log.d(logTag, "RequestServiceGet" + responseBody);
            // a JSONP answer, "jsonp2({...})", is handed back as it came: its caller unwraps it
            if (responseBody.trim().endsWith(")")) {
                return responseBody.trim();
            }
            // 转换为JSON对象
            JSONObject jsonObject = new JSONObject(responseBody);
            rtnStr = jsonObject.toString();
        } catch (JSONException e1) {
            rtnStr = null;
            e1.printStackTrace();
        } catch (UnsupportedEncodingException e1) {
            rtnStr = null;
            e1.printStackTrace();
        } catch (ClientProtocolException e1) {
            rtnStr = null;
            e1.printStackTrace();
        } catch (IOException e1) {
            rtnStr = null;
            e1.printStackTrace();
        } finally {
            try {
                httpClient.getConnectionManager().shutdown();
            } catch (Exception ee) {
                ee.printStackTrace();
                Log.i(logTag, "-------> Close HTTP connection exception:" + ee);
            }
        }

        return rtnStr;
    }

    /**
     * POSTs the map as a UTF-8 JSON object and expects a JSON object back, allowing 15 s for both
     * connecting and reading. A null map raises NullPointerException to the caller once finally
     * has closed the client. The callers in this class catch that exception.
     */
    public String RequestServiceMethod(String urlp, String path, Map<String, Object> params) {

        String rtnStr = null;
        DefaultHttpClient httpClient = newHttpClient();

        HttpPost httpPost = new HttpPost(urlp + path);
        Log.d(logTag, urlp + path);

        HttpParams httpParams = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(httpParams, 15000);
        HttpConnectionParams.setSoTimeout(httpParams, 15000);
        httpPost.setParams(httpParams);

        JSONObject jsonObject = new JSONObject();
        try {
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                jsonObject.put(entry.getKey(), entry.getValue());
            }
            StringEntity se = new StringEntity(jsonObject.toString(), HTTP.UTF_8);
            se.setContentEncoding(HTTP.UTF_8);

            httpPost.setEntity(se);

            HttpResponse response = httpClient.execute(httpPost);

            String responseBody = EntityUtils.toString(response.getEntity(), HTTP.UTF_8);
            Log.d(logTag, "打印JsonObject数据：" + responseBody);
            // 转换为JSON对象
            jsonObject = new JSONObject(responseBody);

            rtnStr = jsonObject.toString();
        } catch (JSONException e) {
            rtnStr = null;
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            rtnStr = null;
            e.printStackTrace();
        } catch (ClientProtocolException e) {
            rtnStr = null;
            e.printStackTrace();
        } catch (IOException e) {
            Log.d(logTag, "io 异常");
            rtnStr = null;
            e.printStackTrace();
        } finally {
            try {
                httpClient.getConnectionManager().shutdown();
            } catch (Exception ee) {
                ee.printStackTrace();
                Log.i(logTag, "-------> Close HTTP connection exception:" + ee);
            }
        }

        return rtnStr;
    }

    /**
     * Same as RequestServiceMethod except for three points. It expects a JSON array reply and
     * returns it as text. It uses the shorter 5 s and 3 s timeouts. It builds the entity without a
     * charset argument, so non-ASCII values follow the library's default encoding.
     */
    public String RequestServiceMethodArray(String urlp, String path, Map<String, Object> params) {

        String rtnStr = null;
        DefaultHttpClient httpClient = newHttpClient();

        HttpPost httpPost = new HttpPost(urlp + path);

        HttpParams httpParams = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(httpParams, 5000);
        HttpConnectionParams.setSoTimeout(httpParams, 3000);
        httpPost.setParams(httpParams);

        JSONObject jsonObject = new JSONObject();
        try {
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                jsonObject.put(entry.getKey(), entry.getValue());
            }
            StringEntity se = new StringEntity(jsonObject.toString());

            se.setContentEncoding(new BasicHeader("Content-Type", "application/json"));

            httpPost.setEntity(se);

            HttpResponse response = httpClient.execute(httpPost);

            String responseBody = EntityUtils.toString(response.getEntity(), HTTP.UTF_8);

            // 转换为JSON对象
            JSONArray jsonArr = new JSONArray(responseBody);

            rtnStr = jsonArr.toString();
        } catch (JSONException e) {
            rtnStr = null;
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            rtnStr = null;
            e.printStackTrace();
        } catch (ClientProtocolException e) {
            rtnStr = null;
            e.printStackTrace();
        } catch (IOException e) {
            rtnStr = null;
            e.printStackTrace();
        } finally {
            try {
                httpClient.getConnectionManager().shutdown();
            } catch (Exception ee) {
                ee.printStackTrace();
                Log.i(logTag, "-------> Close HTTP connection exception:" + ee);
            }
        }

        return rtnStr;
    }

    /**
     * POSTs the map as UTF-8 form fields and returns the raw body, unparsed, only for HTTP 200.
     * Any other status, or any I/O or encoding error, gives null. No timeouts are set here, so the
     * client's defaults apply.
     */
    public String post(String url, String param, Map<String, String> params) {

        DefaultHttpClient client = newHttpClient();
        HttpPost post = new HttpPost(url + param);
        String content = null;
        List<NameValuePair> pairs = new ArrayList<NameValuePair>();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            NameValuePair pair = new BasicNameValuePair(entry.getKey(), entry.getValue());
            pairs.add(pair);
        }

        try {

            post.setEntity(new UrlEncodedFormEntity(pairs, "UTF-8"));
            HttpResponse response = client.execute(post);

            if (response.getStatusLine().getStatusCode() == 200) {

                HttpEntity entity = response.getEntity();
                content = EntityUtils.toString(entity, "UTF-8");
                SDLog.i("log", "token response received");
            } else {
                return null;
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return null;
        } catch (ClientProtocolException e) {
            e.printStackTrace();
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            // Runs even when the try block has already returned null.
            client.getConnectionManager().shutdown();
        }
        return content;

    }

    /**
     * For {"status":{"errorcode":"OK"}} it returns "OK". It returns "" if the status object lacks
     * errorcode. It returns null for a null reply, a reply that is not JSON, or one with no status
     * object, because every exception is caught here.
     */
    public String status(String rtnStr) {
        String status = null;
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(rtnStr);
            status = jsonObject.getJSONObject("status").optString("errorcode");
            SDLog.i(logTag, status + "ok--no");

            return status;
        } catch (Exception e) {
            SDLog.i(logTag, "没有数据");
            status = null;
        }
        return status;

    }

    /**
     * Returns the data object only when errorcode is exactly "OK". Any other code, or a reply that
     * fails to parse, gives null. Its callers still catch NullPointerException for a null reply.
     */
    public JSONObject statusData(String rtnStr) {
        JSONObject data = null;

        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(rtnStr);
            String status = jsonObject.getJSONObject("status").optString("errorcode");
            if (!"OK".equals(status)) {
                return null;
            }
            data = (JSONObject) jsonObject.get("data");
            return data;
        } catch (JSONException e) {
            SDLog.i(logTag, "没有数据");
        }
        return null;

    }

}

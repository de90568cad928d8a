/*
 * Runs the login screen, which has two routes into an account. Password login posts the typed
 * account and password. The three social buttons start an OAuth authorization, and its result is
 * posted as an openId and channel to a third-party login endpoint. When the server accepts either
 * route, the session is stored through LoginHelper and the screen chains two requests, user info
 * and then config, before opening the main tabs or gesture setup. A third-party login the server
 * rejects goes to PhoneAuthActivity instead. The fields channel, openId, userName and the three
 * profile URLs carry values from each request to its listener, so they must be set before the
 * request is sent.
 */
package cn.evralin.wugb.activity.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.evralin.wugb.AppContext;
import cn.evralin.wugb.MainTabActivity;
import cn.evralin.wugb.R;
import cn.evralin.wugb.activity.gesture.GestureEditActivity;
import cn.evralin.wugb.activity.gesture.view.LockPatternUtils;
import cn.evralin.wugb.base.BaseActivity;
import cn.evralin.wugb.network.dao.BaseJsonDao;
import cn.evralin.wugb.network.dao.GetConfigDao;
import cn.evralin.wugb.network.dao.GetUserInfoDao;
import cn.evralin.wugb.network.dao.ServerResponse;
import cn.evralin.wugb.network.dao.VolleyListenerHelper;
import cn.evralin.wugb.network.dao.log.ButtonLogDao;
import cn.evralin.wugb.network.dao.log.EnterUILogDao;
import cn.evralin.wugb.network.dao.log.ExitUILogDao;
import cn.evralin.wugb.network.dao.log.SubmitLogDao;
import cn.evralin.wugb.network.dao.thirdinfo.GetQqInfoDao;
import cn.evralin.wugb.network.dao.thirdinfo.GetWchatInfoDao;
import cn.evralin.wugb.network.dao.thirdinfo.GetWeiboInfoDao;
import cn.evralin.wugb.utils.AppStatusManager;
import cn.evralin.wugb.utils.ClearEditTextUtil;
import cn.evralin.wugb.utils.DeviceUtil;
import cn.evralin.wugb.utils.LogUtil;
import cn.evralin.wugb.utils.StringUtil;
import cn.evralin.wugb.utils.Utility;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Page name passed to every button, submit, enter and exit log call and to the clear-text
     * helper.
     */
    private static final String PAGE = "Login";

    private static final String TAG = LoginActivity.class.getSimpleName();
    /**
     * Matched in onActivityResult, where a RESULT_OK from sign-up closes this screen.
     */
    private static final int REQUEST_CODE_SIGNUP = 0;

    /**
     * Extra keys under which the profile URLs are handed to PhoneAuthActivity.
     */
    public static final String QQ_URL = "qq_url";
    public static final String WCHAT_URL = "wchat_url";
    public static final String WEIBO_URL = "weibo_url";
    /**
     * Set to true on the intent that opens gesture setup straight after login.
     */
    public static final String FROM_LOGIN = "fromLogin";

    /**
     * Channel values sent as the "channel" parameter and compared in authListener to pick which
     * profile URL to fetch.
     */
    public static final String LOGIN_WECHAT = "WECHAT";
    public static final String LOGIN_WEIBO = "WEIBO";
    public static final String LOGIN_QQ = "QQ";
    public static final String LOGIN_XIAOMI = "XIAOMI";
    /**
     * Extra keys for the channel and openId handed to PhoneAuthActivity.
     */
    public static final String LOGIN_CHANNEL = "channel";
    public static final String LOGIN_OPENID = "openid";


    private ImageView skip,signup,wchat,qq,weibo;
    private EditText accountEt;
    private EditText passwordEt;
    private TextView forgetTv;
    private TextView loginTv;

    private UMShareAPI mShareAPI;

    /**
     * Receives the result of doOauthVerify for the Weibo, WeChat and QQ buttons.
     */
    private UMAuthListener umAuthListener = new UMAuthListener() {
        @Override
        public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {

            Set<String> keys = data.keySet();
            for (String str: keys) {
                LogUtil.i(TAG,"key===="+str);
            }

            // Starts from the common request map, then adds openId and channel.
            HashMap<String, Object> params = Utility.getRequestCommonInfoMap();
            // Each platform reports its user id under its own key: SINA under "uid", WEIXIN and QQ
            // under "openid". A platform matching none of these leaves openId and channel at their
            // previous values.
            if (platform.toString().equals("SINA")){
                openId = data.get("uid");
                channel = LOGIN_WEIBO;
            }else if (platform.toString().equals("WEIXIN")){
                openId = data.get("openid");
                channel = LOGIN_WECHAT;
            }else if (platform.toString().equals("QQ")){
                openId = data.get("openid");
                channel = LOGIN_QQ;
            }

            params.put("openId",openId);
            params.put("channel",channel);
            LogUtil.i(TAG,"---------------------------------params="+params);
            // The response goes to authListener, which needs channel, openId and the URLs below to
            // be set already.
            BaseJsonDao dao = new BaseJsonDao<>("https://api.lender.example/userproduct/api/3.0.0/user/thirdAuthLogin", Request.Method.POST, true, authListener, params);
            dao.requestDataAsync();
            showBaseProgressBar();

            // All three profile URLs are built whatever the platform, and authListener requests
            // only the one matching channel. A key missing from data is concatenated as the text
            // "null".
            wchatUrl = "https://api.weixin.qq.com/sns/userinfo?access_token="+data.get("access_token")+"&openid="+data.get("openid");

            weiboUrl = "https://api.weibo.com/2/users/show.json?access_token="+data.get("access_token")+"&uid="+data.get("uid");

            // The signature covers the same values as qqParams, but in alphabetical key order
            // (appid, format, openid, openkey, pf, userip).
            String sig = getSig(data);
            String qqParams = "?appid=YOUR_QQ_APP_ID&format=json&openkey="+data.get("access_token")+"&openid="+data.get("openid")+"&sig="+sig+"&pf=qzone&userip="+DeviceUtil.getLocalIpAddress();

            qqUrl = "http://openapi.tencentyun.com/v3/user/get_info"+qqParams;


        }

        @Override
        public void onError(SHARE_MEDIA platform, int action, Throwable t) {
            // Only errors show a toast; a cancelled authorization does nothing.
            Toast.makeText(getApplicationContext(), "授权失败", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onCancel(SHARE_MEDIA platform, int action) {
        }
    };

    /**
     * Handles the third-party login response; setToastInfo(false) stops the helper's own toast.
     */
    private VolleyListenerHelper authListener = new VolleyListenerHelper() {
        @Override
        public void handleSuccess(JSONObject oriData, ServerResponse response) {
            hideBaseProgressBar();
            LogUtil.i(TAG,"第三方绑定oriData="+oriData);
            // Session id and user id come from data.session, and the user name from data itself.
            if (response.isSuccess){
                String sessionId = response.data.optJSONObject("session").optString("sid");
                String userId = response.data.optJSONObject("session").optString("userId");
                String userName = response.data.optString("username");
                LoginHelper.processLoginSuccessResult(LoginActivity.this,sessionId,userId,userName);

                // Fetches the profile from the one URL that matches the platform used.
                if (channel.equals(LOGIN_WECHAT))
                    new GetWchatInfoDao(LoginActivity.this,null).getWchatInfo(wchatUrl);
                else if (channel.equals(LOGIN_WEIBO))
                    new GetWeiboInfoDao(LoginActivity.this,null).getWeiboInfo(weiboUrl);
                else if (channel.equals(LOGIN_QQ))
                    new GetQqInfoDao(LoginActivity.this,null).getQqInfo(qqUrl);

                // Goes on to the same user-info and config chain as password login.
                getUserInfo();
            }else {
                // Rejected: the account is not logged in, so channel, openId and all three URLs go
                // to PhoneAuthActivity, and this screen closes.
                Intent i = new Intent(LoginActivity.this,PhoneAuthActivity.class);
                i.putExtra(LOGIN_CHANNEL,channel);
                i.putExtra(LOGIN_OPENID,openId);
                i.putExtra(WCHAT_URL,wchatUrl);
                i.putExtra(WEIBO_URL,weiboUrl);
                i.putExtra(QQ_URL,qqUrl);
                startActivity(i);
                finish();
            }
        }

        @Override
        public void handleFail(VolleyError error) {
            // Failure only hides the progress bar, since the toast is turned off.
            hideBaseProgressBar();
        }
    }.setToastInfo(false);

    private String channel;
    private String openId;

    private String qqUrl;
    private String wchatUrl;
    private String weiboUrl;

    /**
     * Holds the account as typed when login() ran, so mLoginListener stores that value rather than
     * whatever the field shows when the response arrives.
     */
    private String userName = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lay_act_login);
        this.getBaseActivityHelper().init(true, R.string.str_login, null, -1);
        initUI();
        bindView();
        ClearEditTextUtil.ClearEditText(PAGE, "username", this, accountEt, true);
        ClearEditTextUtil.ClearEditText(PAGE, "password", this, passwordEt, true);
    }

    private void initUI() {
        mShareAPI = UMShareAPI.get(this);
        skip = (ImageView) findViewById(R.id.skip);
        accountEt = (EditText) findViewById(R.id.account);
        passwordEt = (EditText) findViewById(R.id.pwd);
        forgetTv = (TextView) findViewById(R.id.forget_pwd);
        loginTv = (TextView) findViewById(R.id.login);
        signup = (ImageView) findViewById(R.id.signup);

        wchat = (ImageView) findViewById(R.id.wchat);
        qq = (ImageView) findViewById(R.id.qq);
        weibo = (ImageView) findViewById(R.id.weibo);

        skip.setOnClickListener(this);
        forgetTv.setOnClickListener(this);
        loginTv.setOnClickListener(this);
        signup.setOnClickListener(this);

        wchat.setOnClickListener(this);
        qq.setOnClickListener(this);
        weibo.setOnClickListener(this);
    }

    /**
     * A non-empty "username" extra fills the account field and hides skip; onKeyDown uses that
     * hidden state to send back presses to the main tabs.
     */
    private void bindView() {
        Intent intent = getIntent();
        if (intent.getStringExtra("username") != null && intent.getStringExtra("username").length() > 0) {
            String username = intent.getStringExtra("username");
            accountEt.setText(username);
            skip.setVisibility(View.GONE);
        }
    }

    /**
     * Every branch except login logs its button before acting.
     */
    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.skip:
                new ButtonLogDao(this).getButtonLog(PAGE, "closeLogin");
                intent.setClass(this, MainTabActivity.class);
                startActivity(intent);
                finish();
                break;
            case R.id.signup:
                new ButtonLogDao(this).getButtonLog(PAGE, "loginUiToSignUp");
                intent.setClass(this, SignUpActivity.class);
                // Sign-up is started for a result, but this screen finishes right after.
                startActivityForResult(intent, REQUEST_CODE_SIGNUP);
                finish();
                break;
            case R.id.forget_pwd:
                new ButtonLogDao(this).getButtonLog(PAGE, "loginUiToForgetPwd");
                intent.setClass(this, ForgetPwdActivity.class);
                startActivity(intent);
                break;
            case R.id.login:
                if (checkInputValid(this, accountEt, passwordEt)) {
                    login();
                }
                break;
            case R.id.weibo:
                new ButtonLogDao(this).getButtonLog(PAGE, "weiboLogin");
                SHARE_MEDIA platform = SHARE_MEDIA.SINA;
                mShareAPI.doOauthVerify(this, platform, umAuthListener);
                break;
            case R.id.wchat:
                new ButtonLogDao(this).getButtonLog(PAGE, "wechatLogin");
                // Reuses the platform variable declared in the weibo case, since the whole switch
                // shares one scope.
                platform = SHARE_MEDIA.WEIXIN;
                mShareAPI.doOauthVerify(this, platform, umAuthListener);
                break;
            case R.id.qq:
                new ButtonLogDao(this).getButtonLog(PAGE, "qqLogin");
                platform = SHARE_MEDIA.QQ;
                mShareAPI.doOauthVerify(this, platform, umAuthListener);
                break;
            default:
                break;
        }
    }

    /**
     * Checks the phone first, so at most one toast shows. For a bad phone and a bad password, only
     * the phone error appears. A null view skips its check.
     */
    private boolean checkInputValid(Context context, TextView phoneTv, TextView pwdTv) {
        boolean result = true;
        if (phoneTv != null && !StringUtil.isMatchPhone(phoneTv.getText().toString())) {
            Toast.makeText(context, R.string.str_input_error_phone, Toast.LENGTH_SHORT).show();
            result = false;
        } else if (pwdTv != null && !StringUtil.isMatchPassword(pwdTv.getText().toString())) {
            Toast.makeText(context, R.string.str_input_error_pwd_login, Toast.LENGTH_SHORT).show();
            result = false;
        }
        return result;
    }

    private void login() {
        new SubmitLogDao(this).getSubmitLog(PAGE, "login");
        userName = accountEt.getText().toString();
        HashMap<String, Object> params = Utility.getRequestCommonInfoMap();
        params.put("username", accountEt.getText().toString());
        params.put("password", passwordEt.getText().toString());
        // Logs only the parameter names, so the password value stays out of the log.
        LogUtil.i(TAG,"-----------------------------------params="+params.keySet());
        BaseJsonDao dao = new BaseJsonDao<>("https://api.lender.example/userproduct/api/3.0.0/user/login", Request.Method.POST, true, mLoginListener, null, params);
        dao.requestDataAsync();
        showBaseProgressBar();
    }

    /////////////////////登录接口/////////////////////////////
    private VolleyListenerHelper mLoginListener = new VolleyListenerHelper() {
        @Override
        public void handleSuccess(JSONObject oriData, ServerResponse response) {
            if (response.isSuccess) {
                LogUtil.i(TAG,"-----------------------------------chengg00");
                String sessionId = response.data.optJSONObject("session").optString("sid");
                String userId = response.data.optJSONObject("session").optString("userId");
                // Stores the userName captured in login(), since this response is not read for a
                // name.
                LoginHelper.processLoginSuccessResult(LoginActivity.this,sessionId,userId,userName);
                // The progress bar stays visible because getUserInfo shows it again for the next
                // request.
                getUserInfo();
            } else {
                LogUtil.i(TAG,"else");
                hideBaseProgressBar();
            }
        }

        @Override
        public void handleFail(VolleyError error) {
            LogUtil.i(TAG,"error="+error);
            hideBaseProgressBar();
        }
    };

    /////////////////////用户信息接口/////////////////////////////
    private VolleyListenerHelper mUserInfoListener = new VolleyListenerHelper() {
        @Override
        public void handleSuccess(JSONObject oriData, ServerResponse response) {
            if (response.isSuccess) {
                LogUtil.i(TAG,"-----------------------------------chengg11");
                GetConfigDao dao = new GetConfigDao(mConfigListener);
                dao.getConfig();
            } else {
                hideBaseProgressBar();
            }
        }

        @Override
        public void handleFail(VolleyError error) {
            hideBaseProgressBar();
        }
    };

    /////////////////////用户配置接口/////////////////////////////
    private VolleyListenerHelper mConfigListener = new VolleyListenerHelper() {
        @Override
        public void handleSuccess(JSONObject oriData, ServerResponse response) {
            hideBaseProgressBar();
            if (response.isSuccess) {
                // Announces the login, then sets the gesture flag before the saved-pattern check
                // below.
                AppStatusManager.getInstance().notifyEvent(AppStatusManager.StatusChangedEvent.TYPE_USER_LOGIN, 0);
                LockPatternUtils.needGesture = true;
                new LockPatternUtils(LoginActivity.this);
                Intent intent = new Intent();
                LogUtil.i(TAG,"手势密码是否存在="+AppContext.getContext().getLockPatternUtils().savedPatternExists());
                // A saved pattern leads to the main tabs. Without one, gesture setup opens with
                // FROM_LOGIN set. This screen finishes in both cases.
                if (AppContext.getContext().getLockPatternUtils().savedPatternExists()) {
                    intent.setClass(LoginActivity.this, MainTabActivity.class);
                    finish();
                } else {
                    intent.setClass(LoginActivity.this, GestureEditActivity.class);
                    intent.putExtra(FROM_LOGIN, true);
                    finish();
                }
                LogUtil.i(TAG,"-----------------------------------chengg22");
                startActivity(intent);
            }
        }

        @Override
        public void handleFail(VolleyError error) {
            hideBaseProgressBar();
        }
    };

    /**
     * Shared by both login routes once the session has been saved.
     */
    private void getUserInfo() {
        GetUserInfoDao dao = new GetUserInfoDao(mUserInfoListener);
        dao.getUserInfo();
        showBaseProgressBar();
    }


    /**
     * The sign-up check runs first. Every result is then forwarded to mShareAPI, which the OAuth
     * callbacks in umAuthListener rely on.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_SIGNUP && resultCode == RESULT_OK) {
            this.finish();
        }
        mShareAPI.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * With skip hidden, back opens the main tabs and finishes this screen. super.onKeyDown still
     * runs for every key.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (skip.getVisibility() == View.GONE) {
                LogUtil.i(TAG,"lala");
                Intent intent = new Intent(LoginActivity.this, MainTabActivity.class);
                startActivity(intent);
                finish();
            }
        }
        return super.onKeyDown(keyCode, event);
    }




    /**
     * Builds the base string "GET&" + encoded path + "&" + encoded parameters, takes its HMAC-SHA1
     * with a key ending in "&", then Base64- and URL-encodes the result.
     */
    private String getSig(Map<String, String> data){
        //  进行url编码
        String qqUrlUrl = URLEncoder.encode("/v3/user/get_info");
        //  对参数进行URL编码
        String qqParamsExceptSig = "appid=YOUR_QQ_APP_ID&format=json&openid="+data.get("openid")+"&openkey="+data.get("access_token")+"&pf=qzone&userip="+ DeviceUtil.getLocalIpAddress();
        String qqParamsExceptSigUrl = URLEncoder.encode(qqParamsExceptSig);
        //  拼装后用于加密的url字符串
        String url = "GET&"+qqUrlUrl+"&"+qqParamsExceptSigUrl;
        //  简单明文密钥
        String encryptKey = "YOUR_QQ_APP_KEY&";
        // Base64.DEFAULT appends a newline, which trim() removes before URL-encoding.
        String sigBase64 = Base64.encodeToString(DeviceUtil.HmacSHA1Encrypt(url,encryptKey),Base64.DEFAULT);
        LogUtil.i(TAG,"sigBase64="+sigBase64);

        String sig = URLEncoder.encode(sigBase64.trim());
        LogUtil.i(TAG,"sig="+sig);


        return  sig;
    }


    /**
     * Logs an entry each time the screen becomes visible, including returns from other screens.
     */
    @Override
    protected void onResume() {
        super.onResume();
        new EnterUILogDao(this).getEnterUILog(PAGE);
    }

    /**
     * Overridden so that every finish() call in this class also sends an exit log.
     */
    @Override
    public void finish() {
        super.finish();
        new ExitUILogDao(this).getExitUILog(PAGE);
    }
}

/*
 * Binds a phone number to a third-party login and then completes the login: the bind reply's
 * session is stored through LoginHelper, a profile fetch for the channel is started, and user info
 * and then config are requested one after the other. The progress bar shown on submit stays up
 * through this chain and is hidden at whichever step fails or when config returns. After config
 * succeeds, a login event is sent and the user goes to the main tabs if a gesture pattern is
 * saved, or to gesture setup otherwise.
 */
package cn.evralin.wugb.activity.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.evralin.wugb.AppContext;
import cn.evralin.wugb.MainTabActivity;
import cn.evralin.wugb.R;
import cn.evralin.wugb.activity.SmsCodeViewHelper;
import cn.evralin.wugb.activity.gesture.GestureEditActivity;
import cn.evralin.wugb.activity.gesture.view.LockPatternUtils;
import cn.evralin.wugb.base.BaseActivity;
import cn.evralin.wugb.network.dao.BaseJsonDao;
import cn.evralin.wugb.network.dao.GetConfigDao;
import cn.evralin.wugb.network.dao.GetUserInfoDao;
import cn.evralin.wugb.network.dao.ServerResponse;
import cn.evralin.wugb.network.dao.VolleyListenerHelper;
import cn.evralin.wugb.network.dao.thirdinfo.GetQqInfoDao;
import cn.evralin.wugb.network.dao.thirdinfo.GetWchatInfoDao;
import cn.evralin.wugb.network.dao.thirdinfo.GetWeiboInfoDao;
import cn.evralin.wugb.utils.AppStatusManager;
import cn.evralin.wugb.utils.StringUtil;
import cn.evralin.wugb.utils.Utility;

import com.android.volley.Request;
import com.android.volley.VolleyError;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 第三方登录后绑定手机号：绑定成功即登录，再走与登录相同的 用户信息 → 配置 → 手势 流程
 */
public class PhoneAuthActivity extends BaseActivity implements View.OnClickListener {
    private EditText accountEt, vcodeEt;
    private TextView vcodeTv;
    private SmsCodeViewHelper smsCodeViewHelper;
    /**
     * Both come from the launching intent in onCreate and are sent unchanged with the bind
     * request.
     */
    private String channel, openId;

    private VolleyListenerHelper bindListener = new VolleyListenerHelper() {
        @Override
        public void handleSuccess(JSONObject oriData, ServerResponse response) {
            if (response.isSuccess) {
                // The session object carries sid and userId, which are stored together with the
                // bound username.
                JSONObject session = response.data.optJSONObject("session");
                LoginHelper.processLoginSuccessResult(PhoneAuthActivity.this, session.optString("sid"),
                        session.optString("userId"), response.data.optString("username"));
                // The profile URL extra is read from the intent that launched this screen, using
                // the key that matches the channel.
                Intent i = getIntent();
                // These profile requests have no listener and do not hold up the chain; a channel
                // matching none of the three skips them.
                if (LoginActivity.LOGIN_WECHAT.equals(channel)) {
                    new GetWchatInfoDao(PhoneAuthActivity.this, null).getWchatInfo(i.getStringExtra(LoginActivity.WCHAT_URL));
                } else if (LoginActivity.LOGIN_WEIBO.equals(channel)) {
                    new GetWeiboInfoDao(PhoneAuthActivity.this, null).getWeiboInfo(i.getStringExtra(LoginActivity.WEIBO_URL));
                } else if (LoginActivity.LOGIN_QQ.equals(channel)) {
                    new GetQqInfoDao(PhoneAuthActivity.this, null).getQqInfo(i.getStringExtra(LoginActivity.QQ_URL));
                }
                // User info is requested right away, without waiting for the profile request.
                new GetUserInfoDao(userInfoListener).getUserInfo();
            } else {
                // A bind reply that is not a success only hides the progress bar, with no message.
                hideBaseProgressBar();
            }
        }

        @Override
        public void handleFail(VolleyError error) {
            hideBaseProgressBar();
        }
    };

    private VolleyListenerHelper userInfoListener = new VolleyListenerHelper() {
        @Override
        public void handleSuccess(JSONObject oriData, ServerResponse response) {
            // Config is fetched only after user info succeeds; any other outcome ends the chain
            // here.
            if (response.isSuccess) {
                new GetConfigDao(configListener).getConfig();
            } else {
                hideBaseProgressBar();
            }
        }

        @Override
        public void handleFail(VolleyError error) {
            hideBaseProgressBar();
        }
    };

    private VolleyListenerHelper configListener = new VolleyListenerHelper() {
        @Override
        public void handleSuccess(JSONObject oriData, ServerResponse response) {
            hideBaseProgressBar();
            if (response.isSuccess) {
                AppStatusManager.getInstance().notifyEvent(AppStatusManager.StatusChangedEvent.TYPE_USER_LOGIN, 0);
                // The gesture flag is set to true before the destination is chosen below.
                LockPatternUtils.needGesture = true;
                new LockPatternUtils(PhoneAuthActivity.this);
                Intent intent = new Intent();
                // A saved pattern leads to the main tabs; otherwise gesture setup opens, marked
                // with FROM_LOGIN.
                if (AppContext.getContext().getLockPatternUtils().savedPatternExists()) {
                    intent.setClass(PhoneAuthActivity.this, MainTabActivity.class);
                } else {
                    intent.setClass(PhoneAuthActivity.this, GestureEditActivity.class);
                    intent.putExtra(LoginActivity.FROM_LOGIN, true);
                }
                startActivity(intent);
                // Closing this screen means Back does not return to the binding form.
                finish();
            }
        }

        @Override
        public void handleFail(VolleyError error) {
            hideBaseProgressBar();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lay_act_phone_auth);
        getBaseActivityHelper().init(true, R.string.acc_title_phone_auth, null, -1);
        channel = getIntent().getStringExtra(LoginActivity.LOGIN_CHANNEL);
        openId = getIntent().getStringExtra(LoginActivity.LOGIN_OPENID);
        accountEt = (EditText) findViewById(R.id.account);
        vcodeEt = (EditText) findViewById(R.id.vcode);
        vcodeTv = (TextView) findViewById(R.id.getVcode);
        // The helper is given this screen's code-type string, which differs from the password
        // reset screen's.
        smsCodeViewHelper = new SmsCodeViewHelper(this, vcodeTv, "phoneServiceCode");
        vcodeTv.setOnClickListener(this);
        findViewById(R.id.submit).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == vcodeTv) {
            smsCodeViewHelper.sendAuthCode(accountEt.getText().toString(), "sms");
        } else if (v.getId() == R.id.submit) {
            // Phone is checked before code, so each tap shows at most one toast.
            if (!StringUtil.isMatchPhone(accountEt.getText().toString())) {
                Toast.makeText(this, R.string.str_input_error_phone, Toast.LENGTH_SHORT).show();
            } else if (!StringUtil.isMatchVcode(vcodeEt.getText().toString())) {
                Toast.makeText(this, R.string.str_input_error_vcode, Toast.LENGTH_SHORT).show();
            } else {
                HashMap<String, Object> params = Utility.getRequestCommonInfoMap();
                params.put("channel", channel);
                params.put("openId", openId);
                params.put("username", accountEt.getText().toString());
                params.put("smsCode", vcodeEt.getText().toString());
                new BaseJsonDao<Object>("https://api.lender.example/userproduct/api/3.0.0/user/bindPhone", Request.Method.POST,
                        true, bindListener, null, params).requestDataAsync();
                showBaseProgressBar();
            }
        }
    }
}

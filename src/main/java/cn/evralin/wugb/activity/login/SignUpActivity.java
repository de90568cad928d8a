/*
 * Handles phone-number registration: the user fills in phone, SMS code, password and an optional
 * inviter code, and a validated form is posted as a registration request. Success starts a chain
 * of three asynchronous calls, each fired from the previous listener: register, then user info,
 * then config. After config, a login event is broadcast, RESULT_OK is set and gesture setup opens.
 * One progress bar spans the chain; it is shown at the register and user-info calls and hidden at
 * any failure or when config completes. An SMS content observer is registered in onCreate to fill
 * the code field and unregistered in onDestroy, and screen, button, input and submit events are
 * sent as log requests.
 */
package cn.evralin.wugb.activity.login;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.evralin.wugb.MainTabActivity;
import cn.evralin.wugb.R;
import cn.evralin.wugb.activity.SmsCodeViewHelper;
import cn.evralin.wugb.activity.gesture.GestureEditActivity;
import cn.evralin.wugb.base.BaseActivity;
import cn.evralin.wugb.network.dao.BaseJsonDao;
import cn.evralin.wugb.network.dao.GetConfigDao;
import cn.evralin.wugb.network.dao.GetUserInfoDao;
import cn.evralin.wugb.network.dao.ServerResponse;
import cn.evralin.wugb.network.dao.VolleyListenerHelper;
import cn.evralin.wugb.network.dao.log.ButtonLogDao;
import cn.evralin.wugb.network.dao.log.EnterUILogDao;
import cn.evralin.wugb.network.dao.log.ExitUILogDao;
import cn.evralin.wugb.network.dao.log.InputLogDao;
import cn.evralin.wugb.network.dao.log.SubmitLogDao;
import cn.evralin.wugb.utils.AppStatusManager;
import cn.evralin.wugb.utils.ClearEditTextUtil;
import cn.evralin.wugb.utils.SmsContentObserverUtil;
import cn.evralin.wugb.utils.StringUtil;
import cn.evralin.wugb.utils.Utility;
import cn.evralin.wugb.utils.WebSpan;

import com.android.volley.Request;
import com.android.volley.VolleyError;

import java.util.HashMap;

import org.json.JSONObject;

public class SignUpActivity extends BaseActivity implements View.OnClickListener {
    public static final String PAGE = "SignUp";
    public static final String TAG = SignUpActivity.class.getSimpleName();
    private ImageView skip;
    private TextView vcodeTv;
    private TextView cannotReceiveTv;
    private TextView signup;
    private ImageView login;
    private EditText accountEt;
    private EditText vcodeEt;
    private EditText pwdEt;
    private EditText inviterEt;
    private SmsCodeViewHelper smsCodeViewHelper;
    private SmsContentObserverUtil smsObserver;

    //注册监听器
    private VolleyListenerHelper mSignUpListenerHelper=new VolleyListenerHelper() {
        @Override
        public void handleSuccess(JSONObject oriData, ServerResponse response) {
            // On a successful register response, the session sid, userId and username are stored
            // through LoginHelper and then user info is fetched. The progress bar is not hidden
            // here, because getUserInfo shows it again for the next step.
            if(response.isSuccess) {
                // All three values are read from the session object nested in the response data.
                String sessionId = response.data.optJSONObject("session").optString("sid");
                String userId =response.data.optJSONObject("session").optString("userId");
                String userName =response.data.optJSONObject("session").optString("username");
                LoginHelper.processLoginSuccessResult(SignUpActivity.this,sessionId, userId,userName);
                getUserInfo();
            }else{
                // Hiding here ends the spinner when the server rejects the registration, leaving
                // the form on screen for another try.
                hideBaseProgressBar();
            }
        }

        @Override
        public void handleFail(VolleyError error) {
            // A failed register request also ends the spinner and keeps the user on the form.
            hideBaseProgressBar();
        }
    };

    //获取用户信息监听
    private VolleyListenerHelper mUserInfoListener=new VolleyListenerHelper() {
        @Override
        public void handleSuccess(JSONObject oriData, ServerResponse response) {
            // This is the second step: only a successful user-info response moves on to loading
            // config, whose listener finishes the flow.
            if(response.isSuccess){
                GetConfigDao dao =new GetConfigDao(mConfigListener);
                dao.getConfig();
            }else{
                hideBaseProgressBar();
            }
        }

        @Override
        public void handleFail(VolleyError error) {
            hideBaseProgressBar();
        }
    };

    //获取配置列表监听
    private VolleyListenerHelper mConfigListener=new VolleyListenerHelper() {
        @Override
        public void handleSuccess(JSONObject oriData, ServerResponse response) {
            // The spinner is hidden first so it ends whether or not the config response succeeds;
            // on a non-success result the user stays on this screen and nothing further happens.
            hideBaseProgressBar();
            if(response.isSuccess){
                // Login-event listeners are notified, the caller gets RESULT_OK, and the gesture
                // editor opens with FROM_LOGIN set. This screen then closes, which also sends the
                // exit log through finish().
                AppStatusManager.getInstance().notifyEvent(AppStatusManager.StatusChangedEvent.TYPE_USER_LOGIN, 0);
                setResult(RESULT_OK);
                Intent intent=new Intent();
                intent.setClass(SignUpActivity.this, GestureEditActivity.class);
                intent.putExtra(LoginActivity.FROM_LOGIN, true);
                startActivity(intent);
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
        setContentView(R.layout.lay_act_signup);
        getBaseActivityHelper().init(true, R.string.str_signup, null, -1);
        initUI();
        // The code field is the one not passed to ClearEditTextUtil, so its input log is wired by
        // hand below and fires only when the field loses focus.
        ClearEditTextUtil.ClearEditText(PAGE,"username",this,accountEt,true);
        ClearEditTextUtil.ClearEditText(PAGE,"password",this,pwdEt,true);
        ClearEditTextUtil.ClearEditText(PAGE,"inviteCode",this,inviterEt,true);
        vcodeEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(!hasFocus){
                    InputLogDao dao = new InputLogDao(SignUpActivity.this);
                    dao.getInputLog(PAGE,"smsCode");
                }
            }
        });
        // The observer gets a Handler created on this thread and the code field to fill. Its
        // registration on the SMS content URI, descendants included, is undone in onDestroy so it
        // does not keep reporting to a closed screen.
        smsObserver = new SmsContentObserverUtil(this, new Handler(),vcodeEt);
        getContentResolver().registerContentObserver(Uri.parse("content://sms/"), true, smsObserver);
    }

    private void initUI() {
        skip = (ImageView) findViewById(R.id.skip);
        accountEt = (EditText) findViewById(R.id.account);
        vcodeEt = (EditText) findViewById(R.id.vcode);
        pwdEt = (EditText) findViewById(R.id.pwd);
        inviterEt = (EditText) findViewById(R.id.inviter);
        vcodeTv = (TextView) findViewById(R.id.getVcode);
        cannotReceiveTv = (TextView) findViewById(R.id.cannotReceive);
        // This is built only after both text views are looked up, since it receives them; the
        // "registerCode" type string is handed to it for every code request from this screen.
        this.smsCodeViewHelper=new SmsCodeViewHelper(this,vcodeTv,cannotReceiveTv,"registerCode");
        signup = (TextView) findViewById(R.id.signup);
        login = (ImageView) findViewById(R.id.login);
        skip.setOnClickListener(this);
        vcodeTv.setOnClickListener(this);
        cannotReceiveTv.setOnClickListener(this);
        signup.setOnClickListener(this);
        login.setOnClickListener(this);
        TextView agreeTv = (TextView) findViewById(R.id.agreement_tv);
        // The agreement text carries two anchor tags, which WebSpan binds into the text view as
        // tappable links.
        String str="* 点击注册按钮表示同意<a href=\"https://api.service.example/userproduct/web/2.0.0/wugb/contract/register/\">《注册服务协议》</a>和<a href=\"https://api.service.example/userproduct/web/2.0.0/wugb/contract/privacy/\">《隐私服务》</a>";
        WebSpan.bindContent(agreeTv,str,this);
    }

    @Override
    public void onClick(View v) {
        // Each branch except signup logs its button before acting; signup logs a submit event
        // instead, and only once validation passes.
        if (v == skip) {
            ButtonLogDao buttonLogDao=new ButtonLogDao(this);
            buttonLogDao.getButtonLog(PAGE,"closeSignup");
            Intent intent = new Intent();
            intent.setClass(this, MainTabActivity.class);
            startActivity(intent);
            finish();
        } else if (v == vcodeTv) {
            ButtonLogDao buttonLogDao=new ButtonLogDao(this);
            buttonLogDao.getButtonLog(PAGE,"clkSignupPhoneAuth");
            // Both code buttons send whatever is in the phone field; the last argument chooses
            // text message ("sms") or voice call ("voice") delivery.
            smsCodeViewHelper.sendAuthCode(accountEt.getText().toString(),"sms");
        } else if (v == cannotReceiveTv) {
            ButtonLogDao buttonLogDao=new ButtonLogDao(this);
            buttonLogDao.getButtonLog(PAGE,"clkUnableRecPhoneAuth");
            smsCodeViewHelper.sendAuthCode(accountEt.getText().toString(),"voice");
        } else if (v == signup) {
            if (checkInputValid()){
                signup();
            }
        } else if (v == login) {
            ButtonLogDao buttonLogDao=new ButtonLogDao(this);
            buttonLogDao.getButtonLog(PAGE,"SignupUiToLogin");
            Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
            finish();
        }
    }

    private void signup() {
        SubmitLogDao submitLogDao=new SubmitLogDao(this);
        submitLogDao.getSubmitLog(PAGE,"register");
        // The request starts from the shared request fields and adds the form values as typed.
        // inviteCode is always sent, as an empty string when the field is blank.
        HashMap<String, Object> params = Utility.getRequestCommonInfoMap();
        params.put("username", accountEt.getText().toString());
        params.put("password", pwdEt.getText().toString());
        params.put("smsCode", vcodeEt.getText().toString());
        String inviteCode = "";
        if (!TextUtils.isEmpty(inviterEt.getText().toString())) {
            inviteCode = inviterEt.getText().toString();
        }
        params.put("inviteCode", inviteCode);
        // The request is posted asynchronously and the spinner is shown right after;
        // mSignUpListenerHelper handles the reply.
        BaseJsonDao dao =new BaseJsonDao<Object>("https://api.service.example/userproduct/api/3.0.0/user/register", Request.Method.POST,true, mSignUpListenerHelper, null, params);
        dao.requestDataAsync();
        showBaseProgressBar();
    }

    /**
     * Checks run in a fixed order (phone, password, code, inviter) and stop at the first failure,
     * so only one toast appears. With a bad phone and a bad password, only the phone error is
     * shown.
     */
    private boolean checkInputValid() {
        boolean result = true;
        if (!StringUtil.isMatchPhone(accountEt.getText().toString())) {
            Toast.makeText(this, R.string.str_input_error_phone, Toast.LENGTH_SHORT).show();
            result = false;
        } else if (!StringUtil.isMatchPassword(pwdEt.getText().toString())) {
            Toast.makeText(this, R.string.str_input_error_pwd, Toast.LENGTH_SHORT).show();
            result = false;
        } else if (!StringUtil.isMatchVcode(vcodeEt.getText().toString())) {
            Toast.makeText(this, R.string.str_input_error_vcode, Toast.LENGTH_SHORT).show();
            result = false;
        } else if (!StringUtil.isMatchInviter(inviterEt.getText().toString())) {
            Toast.makeText(this, R.string.str_input_error_inviter_phone, Toast.LENGTH_SHORT).show();
            result = false;
        }
        return result;
    }

    /**
     * This is called from the register listener; it shows the spinner again so it stays visible
     * until the user-info or config listener hides it.
     */
    private void getUserInfo(){
        GetUserInfoDao dao=new GetUserInfoDao(mUserInfoListener);
        dao.getUserInfo();
        showBaseProgressBar();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This runs on every resume, so returning from another screen logs a fresh entry.
        EnterUILogDao enterUILogDao=new EnterUILogDao(this);
        enterUILogDao.getEnterUILog(PAGE);
    }

    @Override
    public void finish() {
        super.finish();
        // The exit log is sent after the activity is marked finishing, on every path here that
        // calls finish().
        ExitUILogDao exitUILogDao=new ExitUILogDao(this);
        exitUILogDao.getExitUILog(PAGE);
    }

    @Override
    protected void onDestroy() {
        // This pairs with the registration in onCreate, so the observer stops receiving SMS
        // changes once the screen is gone.
        getContentResolver().unregisterContentObserver(smsObserver);
        super.onDestroy();
    }
}

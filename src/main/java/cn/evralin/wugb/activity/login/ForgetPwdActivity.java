/*
 * Resets a forgotten password: the code button asks SmsCodeViewHelper to send an SMS code for the
 * typed phone, and submit checks the phone, code and new password before posting them. On success
 * it returns to LoginActivity with the phone number as the "username" extra and closes this
 * screen.
 */
package cn.evralin.wugb.activity.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.evralin.wugb.R;
import cn.evralin.wugb.activity.SmsCodeViewHelper;
import cn.evralin.wugb.base.BaseActivity;
import cn.evralin.wugb.network.dao.BaseJsonDao;
import cn.evralin.wugb.network.dao.ServerResponse;
import cn.evralin.wugb.network.dao.VolleyListenerHelper;
import cn.evralin.wugb.utils.StringUtil;
import cn.evralin.wugb.utils.Utility;

import com.android.volley.Request;
import com.android.volley.VolleyError;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 找回密码：手机号 + 短信验证码 + 新密码
 */
public class ForgetPwdActivity extends BaseActivity implements View.OnClickListener {
    private EditText accountEt, vcodeEt, pwdEt;
    private TextView vcodeTv;
    private SmsCodeViewHelper smsCodeViewHelper;

    /**
     * A reply that is not a success, or a failed request, only hides the progress bar; this
     * listener shows no error toast.
     */
    private VolleyListenerHelper resetListener = new VolleyListenerHelper() {
        @Override
        public void handleSuccess(JSONObject oriData, ServerResponse response) {
            hideBaseProgressBar();
            if (response.isSuccess) {
                Toast.makeText(ForgetPwdActivity.this, R.string.acc_reset_pwd_ok, Toast.LENGTH_SHORT).show();
                Intent intent = new Intent(ForgetPwdActivity.this, LoginActivity.class);
                // The phone number is read from the field again when the reply arrives, so it is
                // whatever the field holds at that moment.
                intent.putExtra("username", accountEt.getText().toString());
                // If LoginActivity is already in the task, the activities above it are cleared and
                // that instance receives this intent.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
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
        setContentView(R.layout.lay_act_forget_pwd);
        getBaseActivityHelper().init(true, R.string.acc_title_forget_pwd, null, -1);
        accountEt = (EditText) findViewById(R.id.account);
        vcodeEt = (EditText) findViewById(R.id.vcode);
        pwdEt = (EditText) findViewById(R.id.pwd);
        vcodeTv = (TextView) findViewById(R.id.getVcode);
        // The helper is given this screen's code-type string along with the button it drives.
        smsCodeViewHelper = new SmsCodeViewHelper(this, vcodeTv, "forgetPasswordCode");
        vcodeTv.setOnClickListener(this);
        findViewById(R.id.submit).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == vcodeTv) {
            // The phone number is passed on without this screen's own phone check.
            smsCodeViewHelper.sendAuthCode(accountEt.getText().toString(), "sms");
        } else if (v.getId() == R.id.submit && checkInputValid()) {
            HashMap<String, Object> params = Utility.getRequestCommonInfoMap();
            params.put("username", accountEt.getText().toString());
            params.put("smsCode", vcodeEt.getText().toString());
            params.put("password", pwdEt.getText().toString());
            new BaseJsonDao<Object>("https://api.lender.example/userproduct/api/3.0.0/user/resetPassword", Request.Method.POST,
                    true, resetListener, null, params).requestDataAsync();
            showBaseProgressBar();
        }
    }

    /**
     * Checks stop at the first failure, so each tap shows at most one toast: phone first, then
     * code, then password.
     */
    private boolean checkInputValid() {
        boolean result = true;
        if (!StringUtil.isMatchPhone(accountEt.getText().toString())) {
            Toast.makeText(this, R.string.str_input_error_phone, Toast.LENGTH_SHORT).show();
            result = false;
        } else if (!StringUtil.isMatchVcode(vcodeEt.getText().toString())) {
            Toast.makeText(this, R.string.str_input_error_vcode, Toast.LENGTH_SHORT).show();
            result = false;
        } else if (!StringUtil.isMatchPassword(pwdEt.getText().toString())) {
            Toast.makeText(this, R.string.str_input_error_pwd, Toast.LENGTH_SHORT).show();
            result = false;
        }
        return result;
    }
}

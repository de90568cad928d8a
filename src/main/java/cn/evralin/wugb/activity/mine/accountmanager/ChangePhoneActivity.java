/*
 * Changes the login phone number. The user asks for an SMS code, then submits the new number and
 * the code. onClick either hands the typed number to SmsCodeViewHelper, or validates both fields
 * and posts them with the common request params; newPhone records the number at submit time. On a
 * successful response the listener saves the account again with the existing sid and uid but the
 * new phone, shows a toast and finishes, so AccountManagementActivity shows the new number on
 * resume.
 */
package cn.evralin.wugb.activity.mine.accountmanager;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.evralin.wugb.R;
import cn.evralin.wugb.account.AccountUtils;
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
 * 更换手机号（登录账号）
 */
public class ChangePhoneActivity extends BaseActivity implements View.OnClickListener {
    private EditText accountEt, vcodeEt;
    private TextView vcodeTv;
    private SmsCodeViewHelper smsCodeViewHelper;
    /**
     * The number is captured at submit rather than read in the listener, so the saved phone is the
     * one sent, even if the field is edited while the request runs.
     */
    private String newPhone;

    private VolleyListenerHelper listener = new VolleyListenerHelper() {
        @Override
        public void handleSuccess(JSONObject oriData, ServerResponse response) {
            // The progress bar is hidden on both callbacks. On a non-success response the screen
            // stays open with the user's input kept.
            hideBaseProgressBar();
            if (response.isSuccess) {
                // Only the phone changes; the sid and uid are read back from AccountUtils, so the
                // stored session values are written back unchanged.
                AccountUtils.saveAccount(ChangePhoneActivity.this, AccountUtils.getSid(ChangePhoneActivity.this),
                        AccountUtils.getAccountUID(ChangePhoneActivity.this), newPhone);
                Toast.makeText(ChangePhoneActivity.this, R.string.acc_change_phone_ok, Toast.LENGTH_SHORT).show();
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
        setContentView(R.layout.lay_act_change_phone);
        getBaseActivityHelper().init(true, R.string.acc_title_change_phone, null, -1);
        ((TextView) findViewById(R.id.old_phone)).setText(getString(R.string.acc_current_phone,
                StringUtil.formatAccount(AccountUtils.getAccountPhone())));
        accountEt = (EditText) findViewById(R.id.account);
        vcodeEt = (EditText) findViewById(R.id.vcode);
        vcodeTv = (TextView) findViewById(R.id.getVcode);
        // vcodeTv is both the button that asks for a code and the view handed to the helper; the
        // key string is passed as it stands.
        smsCodeViewHelper = new SmsCodeViewHelper(this, vcodeTv, "changePhoneCode");
        vcodeTv.setOnClickListener(this);
        findViewById(R.id.submit).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == vcodeTv) {
            // No phone format check runs before this call, unlike on submit, so the field text
            // goes to the helper as typed.
            smsCodeViewHelper.sendAuthCode(accountEt.getText().toString(), "sms");
        } else if (v.getId() == R.id.submit) {
            // The phone is checked before the code, so when both are invalid only the phone toast
            // shows.
            if (!StringUtil.isMatchPhone(accountEt.getText().toString())) {
                Toast.makeText(this, R.string.str_input_error_phone, Toast.LENGTH_SHORT).show();
            } else if (!StringUtil.isMatchVcode(vcodeEt.getText().toString())) {
                Toast.makeText(this, R.string.str_input_error_vcode, Toast.LENGTH_SHORT).show();
            } else {
                newPhone = accountEt.getText().toString();
                HashMap<String, Object> params = Utility.getRequestCommonInfoMap();
                params.put("username", newPhone);
                params.put("smsCode", vcodeEt.getText().toString());
                new BaseJsonDao<Object>("https://api.lender.example/userproduct/api/3.0.0/user/changePhone", Request.Method.POST,
                        true, listener, null, params).requestDataAsync();
                // The bar is shown once the request is queued, and either listener callback hides
                // it again.
                showBaseProgressBar();
            }
        }
    }
}

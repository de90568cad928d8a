/*
 * Changes the login password by giving the old one. submit() checks both fields against the same
 * password rule, then posts oldPassword and password with the common request params. On a
 * successful response the listener shows a toast and finishes. On failure or a non-success
 * response it only hides the progress bar, leaving the fields filled for another try.
 */
package cn.evralin.wugb.activity.mine.accountmanager;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import cn.evralin.wugb.R;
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
 * 用原密码修改登录密码
 */
public class ChangePwdOldActivity extends BaseActivity {
    private EditText oldPwdEt, pwdEt;

    /**
     * As a field initializer this is set when the activity is constructed, so it exists before any
     * click can reach submit().
     */
    private VolleyListenerHelper listener = new VolleyListenerHelper() {
        @Override
        public void handleSuccess(JSONObject oriData, ServerResponse response) {
            hideBaseProgressBar();
            if (response.isSuccess) {
                Toast.makeText(ChangePwdOldActivity.this, R.string.acc_change_pwd_ok, Toast.LENGTH_SHORT).show();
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
        setContentView(R.layout.lay_act_change_pwd_old);
        getBaseActivityHelper().init(true, R.string.acc_title_change_pwd, null, -1);
        oldPwdEt = (EditText) findViewById(R.id.old_pwd);
        pwdEt = (EditText) findViewById(R.id.pwd);
        findViewById(R.id.submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
    }

    private void submit() {
        // Both fields use isMatchPassword and differ only in the toast: the first names the login
        // password, the second the new one. The old password is checked first.
        if (!StringUtil.isMatchPassword(oldPwdEt.getText().toString())) {
            Toast.makeText(this, R.string.str_input_error_pwd_login, Toast.LENGTH_SHORT).show();
        } else if (!StringUtil.isMatchPassword(pwdEt.getText().toString())) {
            Toast.makeText(this, R.string.str_input_error_pwd, Toast.LENGTH_SHORT).show();
        } else {
            HashMap<String, Object> params = Utility.getRequestCommonInfoMap();
            params.put("oldPassword", oldPwdEt.getText().toString());
            params.put("password", pwdEt.getText().toString());
            new BaseJsonDao<Object>("https://api.lender.example/userproduct/api/3.0.0/user/changePassword", Request.Method.POST,
                    true, listener, null, params).requestDataAsync();
            // The progress bar is shown after the request is queued; both listener callbacks hide
            // it.
            showBaseProgressBar();
        }
    }
}

/*
 * Acts as the launch screen that decides where the app starts. onCreate reads two boolean extras,
 * then runs initActivity either at once or after a one-second Handler delay, and separately
 * initialises device info. initActivity sends users whose guide flag is unset to GuidePageActivity
 * along with an activation request. Users who need login and have no account go to gesture
 * verification or login, and everyone else goes to MainTabActivity. Every branch finishes this
 * activity.
 */
package cn.evralin.wugb.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import cn.evralin.wugb.AppContext;
import cn.evralin.wugb.MainTabActivity;
import cn.evralin.wugb.R;
import cn.evralin.wugb.account.AccountUtils;
import cn.evralin.wugb.activity.gesture.GestureVerifyActivity;
import cn.evralin.wugb.activity.gesture.view.LockPatternUtils;
import cn.evralin.wugb.activity.login.LoginActivity;
import cn.evralin.wugb.base.BaseActivity;
import cn.evralin.wugb.network.dao.BaseJsonDao;
import cn.evralin.wugb.network.dao.ServerResponse;
import cn.evralin.wugb.network.dao.VolleyListenerHelper;
import cn.evralin.wugb.utils.DeviceUtil;
import cn.evralin.wugb.utils.LogUtil;
import cn.evralin.wugb.utils.SharedPreferencesUtil;
import cn.evralin.wugb.utils.Utility;

import com.android.volley.Request.Method;
import com.android.volley.VolleyError;

import java.util.HashMap;

import org.json.JSONObject;

public class InitActivity extends BaseActivity {
    private static final String TAG = InitActivity.class.getSimpleName();

    public static final String EXTRA_NEED_LOGIN = "need_login";
    /**
     * 默认1秒启动界面，传递此参数后立即启动
     */
    public static final String EXTRA_NOT_DELAY = "not_delay";


    private boolean needLogin = false;
    private boolean notDelay = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.lay_act_init);
        try {
            this.needLogin = getIntent().getBooleanExtra(EXTRA_NEED_LOGIN, false);
            this.notDelay = getIntent().getBooleanExtra(EXTRA_NOT_DELAY, false);
        } catch (Exception e) {
            this.needLogin = false;
        }

        if (this.notDelay) {
            initActivity();
        } else {
            // The Handler is created on the UI thread in onCreate and uses its looper, so
            // initActivity still runs on the UI thread after the 1000 ms wait.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    initActivity();
                }
            }, 1000);
        }
        // Runs before initActivity when the start is delayed, but after it when notDelay is set,
        // because finish() does not stop the rest of onCreate.
        initDeviceInfos();
    }

    private void initActivity() {
        // Launches keep taking this branch, posting the activation request each time, until
        // GuidePageActivity stores true for this key.
        if(!SharedPreferencesUtil.getBooleanValue(this, SharedPreferencesUtil.KEY_IS_GUIDE_PAGE_SHOW)) {
            HashMap<String, Object> params = Utility.getRequestCommonInfoMap();
            BaseJsonDao<Object> dao = new BaseJsonDao<Object>("https://api.app.example/userproduct/api/3.0.0/user/activate", Method.POST, true, listener, params);
            dao.requestDataAsync();

            Intent intent = new Intent(InitActivity.this, GuidePageActivity.class);
            startActivity(intent);
        }else {
            if (this.needLogin && !AccountUtils.getAccount(this)) {
                Intent intent = new Intent();
                // Gesture verification is chosen only when a pattern has been saved and the static
                // LockPatternUtils.needGesture flag is set; otherwise LoginActivity opens.
                if(AppContext.getContext().getLockPatternUtils().savedPatternExists() && LockPatternUtils.needGesture)
                    intent.setClass(InitActivity.this, GestureVerifyActivity.class);
                else
                    intent.setClass(InitActivity.this, LoginActivity.class);
                startActivity(intent);
            } else {
                Intent intent = new Intent(InitActivity.this, MainTabActivity.class);
                int jtab = 0;
                try {
                    // Forwards the caller's JUMP_TAB extra unchanged, with 0 when it is absent, so
                    // the requested tab index reaches MainTabActivity.
                    jtab = getIntent().getIntExtra("JUMP_TAB", 0);
                } catch (Exception e) {

                }
                intent.putExtra("JUMP_TAB", jtab);
                startActivity(intent);
            }

        }
        // Finishing in every branch keeps the launch screen off the back stack.
        finish();
    }

    private VolleyListenerHelper listener = new VolleyListenerHelper<JSONObject>() {
        @Override
        public void handleSuccess(JSONObject oriData, ServerResponse response) {
            if(response.isSuccess) {

            }
        }

        @Override
        public void handleFail(VolleyError error) {

        }
    };

    private void initDeviceInfos() {
        LogUtil.i(TAG, "initDeviceInfos");
        DeviceUtil.initDeviceInfos(this);
    }
}

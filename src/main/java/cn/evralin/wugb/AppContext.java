package cn.evralin.wugb;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.text.TextUtils;

import cn.evralin.wugb.account.AccountUtils;
import cn.evralin.wugb.account.configinfo.ConfigInfoManager;
import cn.evralin.wugb.account.userinfo.UserInfoManager;
import cn.evralin.wugb.activity.gesture.view.LockPatternUtils;
import cn.evralin.wugb.jpush.JpushUtil;
import cn.evralin.wugb.network.VolleyNetwork;
import cn.evralin.wugb.network.dao.GetBannerDao;
import cn.evralin.wugb.network.dao.GetConfigDao;
import cn.evralin.wugb.network.dao.GetLoanInfoDao;
import cn.evralin.wugb.network.dao.ServerResponse;
import cn.evralin.wugb.network.dao.VolleyListenerHelper;
import cn.evralin.wugb.network.dao.log.EnterBackGroundLogDao;
import cn.evralin.wugb.network.dao.log.EnterForegroundLogDao;
import cn.evralin.wugb.utils.AppStatusManager;
import cn.evralin.wugb.utils.LogUtil;

import com.android.volley.VolleyError;

import org.json.JSONObject;

/**
 * The application: holds the app-wide context, starts the network, caches, push and config sync,
 * and logs when the app goes to the background and comes back.
 */
public class AppContext extends Application {
    private static final String TAG = AppContext.class.getSimpleName();

    private static AppContext sContext;
    private LockPatternUtils mLockPatternUtils;
    // Started activities; 0 means the app is in the background.
    private int mStartedCount = 0;
    private boolean mWentBackground = false;

    public static AppContext getContext() {
        return sContext;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sContext = this;
        LogUtil.i(TAG, "onCreate");
        VolleyNetwork.init(this);
        UserInfoManager.getInstance().load();
        ConfigInfoManager.getInstance().load();
        JpushUtil.init(this);

        // GetBannerDao writes into the cached config, so it runs once a config exists.
        new GetConfigDao(new VolleyListenerHelper() {
            @Override
            public void handleSuccess(JSONObject oriData, ServerResponse response) {
                if (ConfigInfoManager.getInstance().getConfigInfo() != null) {
                    new GetBannerDao(getContext(), null).getBanner();
                }
            }

            @Override
            public void handleFail(VolleyError error) {
            }
        }).getConfig();

        if (AccountUtils.getAccount(this)) {
            new GetLoanInfoDao(null).getUserInfo();
        }
        // A session kept from the last run with a gesture pattern starts locked: the gesture screen
        // unlocks it (GestureVerifyActivity sets the account-exists flag again).
        if (!TextUtils.isEmpty(AccountUtils.getSid(this)) && getLockPatternUtils().savedPatternExists()) {
            LockPatternUtils.needGesture = true;
            AccountUtils.saveAccountExits(this, false);
        }

        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityStarted(Activity activity) {
                if (mStartedCount++ == 0 && mWentBackground) {
                    new EnterForegroundLogDao(AppContext.this).getEnterForegroundLogDao();
                }
            }

            @Override
            public void onActivityStopped(Activity activity) {
                if (--mStartedCount == 0) {
                    mWentBackground = true;
                    new EnterBackGroundLogDao(AppContext.this).getEnterBackGroundLogDao();
                }
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    public LockPatternUtils getLockPatternUtils() {
        if (mLockPatternUtils == null) {
            mLockPatternUtils = new LockPatternUtils(this);
        }
        return mLockPatternUtils;
    }

    /**
     * Signs the current user out on this device. The argument is accepted as callers pass it and
     * does not change what is done.
     */
    public void logout(boolean unused) {
        AccountUtils.clearAccount(this);
        UserInfoManager.getInstance().clear();
        // An empty alias unbinds this device from the user's pushes.
        JpushUtil.setTagAndAlias("", null);
        LockPatternUtils.needGesture = false;
        AppStatusManager.getInstance().notifyEvent(AppStatusManager.StatusChangedEvent.TYPE_USER_LOGIN, 0);
    }
}

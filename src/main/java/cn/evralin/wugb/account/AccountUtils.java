package cn.evralin.wugb.account;

import android.content.Context;
import android.text.TextUtils;

import cn.evralin.wugb.AppContext;
import cn.evralin.wugb.utils.SharedPreferencesUtil;

/**
 * 类的介绍：账号信息，kept in SharedPreferencesUtil's file. Signed in means a saved session and the
 * "account exists" flag (set by saveAccount and by a successful gesture unlock).
 */
public class AccountUtils {

    public static boolean getAccount(Context context) {
        return SharedPreferencesUtil.getBooleanValue(context, SharedPreferencesUtil.IS_ACCOUNT_EXIST)
                && !TextUtils.isEmpty(getSid(context));
    }

    public static String getAccountUID(Context context) {
        return SharedPreferencesUtil.getStringValue(context, SharedPreferencesUtil.USER_ID);
    }

    public static String getAccountPhone() {
        return SharedPreferencesUtil.getStringValue(AppContext.getContext(), SharedPreferencesUtil.PHONE);
    }

    public static String getSid(Context context) {
        return SharedPreferencesUtil.getStringValue(context, SharedPreferencesUtil.SID);
    }

    public static void saveAccount(Context context, String sid, String userId, String userName) {
        SharedPreferencesUtil.putStringValue(context, SharedPreferencesUtil.SID, sid);
        SharedPreferencesUtil.putStringValue(context, SharedPreferencesUtil.USER_ID, userId);
        SharedPreferencesUtil.putStringValue(context, SharedPreferencesUtil.PHONE, userName);
        saveAccountExits(context, true);
    }

    public static void saveAccountExits(Context context, boolean exist) {
        SharedPreferencesUtil.putBooleanValue(context, SharedPreferencesUtil.IS_ACCOUNT_EXIST, exist);
    }

    /**
     * Drops the session; the phone stays as the name the login and gesture screens show.
     */
    public static void clearAccount(Context context) {
        SharedPreferencesUtil.putStringValue(context, SharedPreferencesUtil.SID, "");
        SharedPreferencesUtil.putStringValue(context, SharedPreferencesUtil.USER_ID, "");
        saveAccountExits(context, false);
    }
}

package cn.evralin.wugb.utils;

import android.content.Context;
import android.text.TextUtils;

import cn.evralin.wugb.AppContext;
import cn.evralin.wugb.account.AccountUtils;

import java.util.HashMap;

/**
 * 类的介绍：通用工具
 */
public class Utility {

    public static int dp2px(Context context, int dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int px2dp(Context context, int px) {
        return (int) (px / context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * A fresh map of the device fields plus the session (sid, userId) when one is saved.
     * Device fields are null until DeviceUtil.initDeviceInfos has run (JSON then leaves them out).
     */
    public static HashMap<String, Object> getRequestCommonInfoMap() {
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("platform", "android");
        map.put("deviceId", DeviceUtil.mDeviceId);
        map.put("versionCode", DeviceUtil.mClientVersionCode);
        map.put("channel", DeviceUtil.mUmengChannel);
        Context context = AppContext.getContext();
        String sid = AccountUtils.getSid(context);
        if (!TextUtils.isEmpty(sid)) {
            map.put("sid", sid);
            map.put("userId", AccountUtils.getAccountUID(context));
        }
        return map;
    }

    /**
     * For requests that must carry the session (user/getInfoV3, progress); same fields.
     */
    public static HashMap<String, Object> getMustRequestCommonInfoMap() {
        return getRequestCommonInfoMap();
    }
}

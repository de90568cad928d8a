package cn.evralin.wugb.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import cn.evralin.wugb.AppContext;

/**
 * 类的介绍：网络状态
 */
public class NetworkUtil {

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected();
    }

    /**
     * The active network's type name (e.g. "WIFI", "MOBILE"), or "UNKNOW" when none is connected.
     */
    public static String getNetworkTypeName() {
        NetworkInfo info = activeNetwork(AppContext.getContext());
        if (info == null || !info.isConnected()) {
            return "UNKNOW";
        }
        // some hosts (e.g. Robolectric) leave the name unset; the type number still tells "connected"
        return info.getTypeName() != null ? info.getTypeName() : String.valueOf(info.getType());
    }

    private static NetworkInfo activeNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm.getActiveNetworkInfo();
    }
}

/*
 * Holds the app's two shared Volley request queues and the User-Agent string applied through
 * Volley. init must run before either getter. It first sets the User-Agent built from device, app,
 * locale and screen data. It then creates a plain queue from the given context and a second queue
 * over an SslHttpStack from the AppContext context. Each getter throws IllegalStateException until
 * init has assigned its queue.
 */
package cn.evralin.wugb.network;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import cn.evralin.wugb.AppContext;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import java.util.Locale;

public class VolleyNetwork {

    private static RequestQueue mRequestQueue;
    private static RequestQueue mSSLRequestQueue;

    private VolleyNetwork() {
        // no instances
    }

    public static void init(Context context) {
        setUserAgent(context);
        mRequestQueue = Volley.newRequestQueue(context);
        mSSLRequestQueue = Volley.newRequestQueue(AppContext.getContext(), new SslHttpStack(true));
    }

    /**
     * modify the user agent sent to the server, informations include:
     * brand, model, android version, app version, language, density
     *
     * @param context
     */
    public static void setUserAgent(Context context) {
        Volley.setUserAgent(buildUserAgent(context));
    }

    public static RequestQueue getRequestQueue() {
        if (mRequestQueue != null) {
            return mRequestQueue;
        } else {
            throw new IllegalStateException("RequestQueue not initialized");
        }
    }

    public static RequestQueue getSSLRequestQueue() {
        if (mSSLRequestQueue != null) {
            return mSSLRequestQueue;
        } else {
            throw new IllegalStateException("RequestQueue not initialized");
        }
    }

    /**
     * Joins the fields with "/" in the order
     * brand/model/Android/release/versionCode/versionName/locale/density and ends with "x". If the
     * package lookup fails, the two version fields are left out and the rest is still built.
     */
    private static String buildUserAgent(Context context) {
        StringBuilder sb = new StringBuilder();
        sb.append(Build.BRAND).append("/").append(Build.MODEL).append("/")
                .append("Android/").append(Build.VERSION.RELEASE).append("/");
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0);
            sb.append(packageInfo.versionCode).append("/").append(packageInfo.versionName)
                    .append("/");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        sb.append(Locale.getDefault().toString()).append("/");
        float density = context.getResources().getDisplayMetrics().density;
        // A density with a fractional part keeps it, so 1.5 gives "1.5x"; a whole density drops
        // the ".0", so 3.0 gives "3x".
        if (density - (int) density > 0) {
            sb.append(density);
        } else {
            sb.append((int) density);
        }

        sb.append("x");
        return sb.toString();
    }

}

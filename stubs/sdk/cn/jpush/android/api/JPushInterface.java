// Plain stand-in for the JPush SDK (cn.jpush.android.api), which no registry serves.
// It keeps the alias and tags it is given and reports code 0; openNotification sends the
// "notification opened" broadcast a device sends when the user taps a push notification.
package cn.jpush.android.api;

import android.content.Context;
import android.content.Intent;

import java.util.Set;

public class JPushInterface {

    public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
    /** The payload JSON text of the notification. */
    public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";

    private static String sAlias;
    private static Set<String> sTags;

    public static void setDebugMode(boolean debug) {
    }

    public static void init(Context context) {
    }

    public static void setDefaultPushNotificationBuilder(BasicPushNotificationBuilder builder) {
    }

    public static void setAliasAndTags(Context context, String alias, Set<String> tags,
            TagAliasCallback callback) {
        sAlias = alias;
        sTags = tags;
        callback.gotResult(0, alias, tags);
    }

    public static String getAlias() {
        return sAlias;
    }

    public static Set<String> getTags() {
        return sTags;
    }

    /** Sends the broadcast a device sends to the app when the user taps a notification. */
    public static void openNotification(Context context, String extraJson) {
        Intent intent = new Intent(ACTION_NOTIFICATION_OPENED);
        intent.setPackage(context.getPackageName());
        intent.putExtra(EXTRA_EXTRA, extraJson);
        context.sendBroadcast(intent);
    }
}

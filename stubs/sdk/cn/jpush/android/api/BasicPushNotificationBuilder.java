// Plain stand-in for the JPush SDK (cn.jpush.android.api), which no registry serves:
// the settings of the default notification.
package cn.jpush.android.api;

import android.content.Context;

public class BasicPushNotificationBuilder {

    public int statusBarDrawable;
    public int notificationDefaults;

    public BasicPushNotificationBuilder(Context context) {
    }
}

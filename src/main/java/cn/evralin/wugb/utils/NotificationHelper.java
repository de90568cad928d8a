/*
 * Keeps the system NotificationManager in a single lazily created instance and cancels app
 * notifications by id, using the NOTIFY_TYPE constants as those ids.
 */
package cn.evralin.wugb.utils;

import android.app.NotificationManager;
import android.content.Context;

import cn.evralin.wugb.AppContext;

public class NotificationHelper {
    private String currentNotificationChatId = "";
    private String currentNotificationAddRequestUid = "";
    private NotificationManager mNotificationManager;
    /**
     * Values 0 to 3 are passed as notification ids to cancel, so they must stay distinct.
     */
    public static final int NOTIFY_TYPE_MESSAGE = 0x0;
    public static final int NOTIFY_TYPE_MESSAGE_SINGLE = 0x1;
    public static final int NOTIFY_TYPE_MESSAGE_GROUP = 0x2;
    public static final int NOTIFY_TYPE_MESSAGE_REQUEST_ADD_FRIEND = 0x3;
    public static final long NOTIFY_SOUND_VIR_INTERVAR = 3000;  // ms
    private long lastSoundVirNotifyTimeStamp = 0;
    public static final int CANCEL_TYPE_ADD_CONTACT = 0x0;
    public static final int CANCEL_TYPE_MESSAGE = 0x1;
    /**
     * 震动
     */
    private static final long[] VIBRATE_PARAM = {100, 200, 300, 200 };
    private static NotificationHelper instance;

    /**
     * Synchronized so that concurrent first calls still create only one instance. AppContext must
     * already hold a context at that point.
     */
    public static synchronized NotificationHelper getInstance() {
        if (instance == null) {
            instance = new NotificationHelper();
        }
        return instance;
    }

    private NotificationHelper() {
        mNotificationManager = (NotificationManager) AppContext.getContext()
                .getSystemService(Context.NOTIFICATION_SERVICE);
    }


    public void cancelNotification(int cancelType) {
        // CANCEL_TYPE_ADD_CONTACT clears only the friend-request notification. Any other value,
        // not just CANCEL_TYPE_MESSAGE, clears the three message ids.
        if (cancelType == CANCEL_TYPE_ADD_CONTACT) {
            mNotificationManager.cancel(NOTIFY_TYPE_MESSAGE_REQUEST_ADD_FRIEND);
        } else {
            mNotificationManager.cancel(NOTIFY_TYPE_MESSAGE);
            mNotificationManager.cancel(NOTIFY_TYPE_MESSAGE_SINGLE);
            mNotificationManager.cancel(NOTIFY_TYPE_MESSAGE_GROUP);
        }
    }

    /**
     * Clears all four ids. Cancelling an id that has nothing posted has no effect.
     */
    public void cancelNotification() {
        mNotificationManager.cancel(NOTIFY_TYPE_MESSAGE);
        mNotificationManager.cancel(NOTIFY_TYPE_MESSAGE_SINGLE);
        mNotificationManager.cancel(NOTIFY_TYPE_MESSAGE_GROUP);
        mNotificationManager.cancel(NOTIFY_TYPE_MESSAGE_REQUEST_ADD_FRIEND);

    }
}

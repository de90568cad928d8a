/*
 * Holds process-wide status values (network availability, unread message count and version status)
 * in one lazily created instance, and announces changes on an Otto bus. Each update method stores
 * its value. Only when enableNotify is true does it also post a StatusChangedEvent, whose type
 * names the changed value and whose status carries it. Building the instance also starts a
 * background looper thread for content observers.
 */
package cn.evralin.wugb.utils;

import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;

import cn.evralin.wugb.AppContext;

import com.squareup.otto.Bus;
import com.squareup.otto.Produce;
import com.squareup.otto.ThreadEnforcer;

public class AppStatusManager {

    public static final String TAG = AppStatusManager.class.getSimpleName();
    private static final String WORKING_THREAD_NAME = "working_thread_AppStatusManager";
    /**
     * ANY allows posting from any thread. Otto delivers on the posting thread, so subscribers
     * cannot assume they run on the main thread.
     */
    private final Bus mBus = new Bus(ThreadEnforcer.ANY);
    private static AppStatusManager self;
    // 私有化构造器
    private AppStatusManager() {
        init();
    }

    public static AppStatusManager getInstance() {
        if (self == null) {
            self = new AppStatusManager();
        }
        return self;
    }

    public void resetStatus() {
        // Restores the -1 'unknown' sentinels and a zero count without posting anything, so the
        // next getNetStatus call queries the network again.
        mNetStatus = -1;
        mVersionStatus = -1;
        mUnreadMessageCount = 0;
    }

    private HandlerThread mWorkingThread;
    private Handler mWorkingHandler;

    private void init() {
        //初始化工作线程
        mWorkingThread = new HandlerThread(WORKING_THREAD_NAME);
        mWorkingThread.start();
        // getLooper returns null unless the thread has been started, so start must come first.
        mWorkingHandler = new Handler(mWorkingThread.getLooper());

        //注册观察者
        registerContentObserver();
    }

    public Bus getBus() {
        return mBus;
    }

    private void registerContentObserver() {
    }

    private ContentObserver createContactRequestObserver() {
        return new ContentObserver(mWorkingHandler) {
            @Override
            public void onChange(boolean selfChange) {
                onChange(selfChange, null);
            }

            @Override
            public void onChange(boolean selfChange, Uri uri) {
            }
        };
    }
    /**
     * Posts any type and status without caching it, for example TYPE_USER_LOGIN, which has no
     * field here.
     */
    public void notifyEvent(int type,int status) {
        mBus.post(produceStatusChangedEvent(type,status));
    }
    private ContentObserver createThreadsObserver() {
        return new ContentObserver(mWorkingHandler) {
            @Override
            public void onChange(boolean selfChange) {
                onChange(selfChange, null);
            }

            @Override
            public void onChange(boolean selfChange, Uri uri) {
            }
        };
    }


    private int mNetStatus = -1;
    private int mUnreadMessageCount = 0;
    private int mVersionStatus = -1;

    public int getNetStatus() {
        // While the -1 sentinel is set, this asks NetworkUtil once and caches 1 or 0. Passing
        // false keeps this first fill from posting an event.
        if (mNetStatus == -1) {
            boolean available = NetworkUtil.isNetworkAvailable(AppContext.getContext());
            updateNetStatus(available? 1:0, false);
        }
        return mNetStatus;
    }

    public int getUnreadMessageCount() {

        return mUnreadMessageCount;
    }

    /**
     * Stores the value with no range check. With enableNotify set, subscribers receive
     * TYPE_NET_STATUS and the stored value.
     */
    public void updateNetStatus(int netAvailable,boolean enableNotify) {
        mNetStatus = netAvailable;
        if (enableNotify) {
            mBus.post(produceStatusChangedEvent(StatusChangedEvent.TYPE_NET_STATUS,mNetStatus));
        }
    }

    /**
     * For example, updateUnreadMessageCount(3, true) stores 3 and posts type 1 with status 3.
     */
    public void updateUnreadMessageCount(int count, boolean enableNotify) {
        mUnreadMessageCount = count;
        if (enableNotify) {
            mBus.post(produceStatusChangedEvent(StatusChangedEvent.TYPE_UNREAD_MESSAGE, mUnreadMessageCount));
        }
    }
    public void updateVersionStatus(int versionStatus, boolean enableNotify) {
        mVersionStatus = versionStatus;
        if (enableNotify) {
            mBus.post(produceStatusChangedEvent(StatusChangedEvent.TYPE_UPDATE, mVersionStatus));
        }
    }

    @Produce
    public StatusChangedEvent produceStatusChangedEvent(int type,int status) {
        return new StatusChangedEvent(type,status);
    }

    /**
     * A non-static inner class, so each event holds a reference to the manager. What status means
     * depends on the type.
     */
    public class StatusChangedEvent {

        public static final int TYPE_UNREAD_MESSAGE = 1;
        public static final int TYPE_CONFIG_CHANGE = 5;
        public static final int TYPE_UPDATE = 3;
        public static final int TYPE_NET_STATUS = 2;
        public static final int TYPE_AUTHCONFIG_CHANGE = 7;
        public static final int TYPE_USER_LOGIN = 4;
        public static final int TYPE_USERINFO_CHANGE = 6;
        public int status;
        public int type;

        public StatusChangedEvent(int type,int status) {
            this.type = type;
            this.status = status;
        }
    }
}

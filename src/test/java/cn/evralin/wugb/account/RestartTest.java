/*
 * Robolectric tests of config and user data across a simulated restart, which is another call of
 * the application's onCreate. A finished-request listener on the app's Volley queue records URLs.
 * A test treats the start sync as done once the banner URL appears. One test checks the home's fee
 * range texts, then the config a restart reads back from the database and its later resync. A
 * second test shows the texts filling in when config arrives after the home is built. A third test
 * checks that saved user sections survive a restart and that logout removes them.
 */
package cn.evralin.wugb.account;

import android.app.Activity;
import android.widget.TextView;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import cn.evralin.wugb.AppContext;
import cn.evralin.wugb.Harness;
import cn.evralin.wugb.MainTabActivity;
import cn.evralin.wugb.R;
import cn.evralin.wugb.account.configinfo.ConfigInfo;
import cn.evralin.wugb.account.configinfo.ConfigInfoManager;
import cn.evralin.wugb.account.userinfo.UserInfo;
import cn.evralin.wugb.account.userinfo.UserInfoManager;
import cn.evralin.wugb.database.DBHelper;
import cn.evralin.wugb.network.VolleyNetwork;
import cn.evralin.wugb.network.dao.GetConfigDao;
import cn.evralin.wugb.vo.profile.Job;
import cn.evralin.wugb.vo.profile.Realname;

import com.android.volley.Request;
import com.android.volley.RequestQueue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Config sync at start, the home fee bars it fills, and what a restart reads back from the database. */
@RunWith(RobolectricTestRunner.class)
public class RestartTest {

    @BeforeClass
    public static void startServer() {
        Harness.server();
    }

    /**
     * Written by the queue's finished callback and read by the polling loop. A copy-on-write list
     * lets both happen without locking.
     */
    private final List<String> finished = new CopyOnWriteArrayList<String>();

    /** The app's start sync (config, then banners) is over once the banner request has been answered. */
    private final Callable<Boolean> startSynced = new Callable<Boolean>() {
        @Override
        public Boolean call() {
            // Matches on a URL substring anywhere in the list's printed form, so any finished
            // banner request counts.
            return finished.toString().contains("banner/getBanner");
        }
    };

    @Before
    public void watchRequests() {
        // Registers on the queue that exists now. A restart builds a new queue, which needs its
        // own listener.
        VolleyNetwork.getRequestQueue().addRequestFinishedListener(new RequestQueue.RequestFinishedListener<Object>() {
            @Override
            public void onRequestFinished(Request<Object> request) {
                finished.add(request.getUrl());
            }
        });
    }

    private static String bars(Activity home) {
        // Joins the four texts as min-max minDay-maxDay. Four empty texts give "- -".
        return text(home, R.id.minMoney) + "-" + text(home, R.id.maxMoney) + " " + text(home, R.id.minDay) + "-" + text(home, R.id.maxDay);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void configSyncedAtStartFillsTheFeeBarsAndIsReadBackAfterRestart() throws Exception {
        // Waits up to 5 s for the start sync, then checks that the config request also finished.
        assertTrue(Harness.pumpUntil(5000, startSynced));
        assertTrue(finished.toString().contains("config/getConfig"));
        ConfigInfo synced = ConfigInfoManager.getInstance().getConfigInfo();
        Activity home = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        // The range shown comes from the config the server answered, for example 500 to 3000 and 7
        // to 30 days.
        assertEquals("500-3000 7-30", bars(home));

        ((AppContext) RuntimeEnvironment.getApplication()).onCreate(); // a restart loads the managers from the database
        ConfigInfo loaded = ConfigInfoManager.getInstance().getConfigInfo();
        // A different object proves the restart rebuilt the config from the database rather than
        // keeping the synced one.
        assertNotSame(synced, loaded);
        // The last product fee entry's amount is compared, which is the top of the range, 3000.
        assertEquals(3000, loaded.getProductFee().data.get(loaded.getProductFee().data.size() - 1).amount);
        assertEquals(synced.getBanner().data.size(), loaded.getBanner().data.size());
        assertEquals(synced.getArea().version, loaded.getArea().version);

        // The restart's sync sends the saved versions; the tables the stand-in leaves out stay.
        finished.clear();
        watchRequests(); // the restart made a new queue
        assertTrue(Harness.pumpUntil(5000, startSynced));
        // The area version and the top fee survive the second sync. Tables missing from the answer
        // are kept as they were.
        assertEquals(synced.getArea().version, ConfigInfoManager.getInstance().getConfigInfo().getArea().version);
        assertEquals(3000, ConfigInfoManager.getInstance().getConfigInfo().getProductFee().data.get(loaded.getProductFee().data.size() - 1).amount);
    }

    @Test
    public void feeBarsFillInWhenConfigArrivesAfterTheHomeIsShown() throws Exception {
        assertTrue(Harness.pumpUntil(5000, startSynced));
        // Empties the config table and reloads the manager, so the home is built with no config at
        // all.
        DBHelper.getInstance(RuntimeEnvironment.getApplication()).getWritableDatabase().delete(DBHelper.TABLE_CONFIG_INFO, null, null);
        ConfigInfoManager.getInstance().load();
        final Activity home = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        // All four fee texts are empty.
        assertEquals("- -", bars(home));

        // Sends the config request directly with a null listener. The home must then notice the
        // new config by itself for the poll to pass.
        new GetConfigDao(null).getConfig();
        assertTrue(Harness.pumpUntil(5000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return bars(home).equals("500-3000 7-30");
            }
        }));
    }

    @Test
    public void signedInUsersSectionsAreReadBackAfterRestart() {
        AppContext app = (AppContext) RuntimeEnvironment.getApplication();
        // Stores a session for this phone, so the user sections below belong to a signed-in user.
        AccountUtils.saveAccount(app, "sid-restart", "u-restart", "13900000031");
        Job job = new Job();
        job.companyName = "某某科技";
        // The job section is written straight to the database. The realname section arrives
        // through updateInfo, as an answer would.
        UserInfo.saveValue2DB(job);
        UserInfo answer = new UserInfo();
        Realname realname = new Realname();
        realname.realname = "张三";
        answer.setRealname(realname);
        UserInfoManager.getInstance().updateInfo(answer);

        // Clearing the manager first means that anything read back after onCreate must come from
        // the database.
        UserInfoManager.getInstance().clear();
        app.onCreate();
        UserInfo loaded = UserInfoManager.getInstance().getUserInfo();
        assertEquals("某某科技", loaded.getJob().companyName);
        assertEquals("张三", loaded.getRealname().realname);
        // No QQ section was ever saved, so it reads back as null.
        assertNull(loaded.getQq());

        // After logout and another restart, no user info is loaded.
        app.logout(false);
        app.onCreate();
        assertNull(UserInfoManager.getInstance().getUserInfo());
    }
}

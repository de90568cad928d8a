/*
 * Robolectric tests that tap JPush notifications with JSON payloads and check which screen each
 * payload opens. The open helper hands a payload to JPushInterface.openNotification, runs the main
 * looper and reads the next activity started on the application. Tests cover a page payload, a URL
 * payload, a payload that needs login, and a pay payload that must show loan data fetched fresh
 * rather than cached data. An After hook cancels every queued Volley request, so a late answer
 * cannot reach the next test's application.
 */
package cn.evralin.wugb.jpush;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.android.volley.Request;
import com.android.volley.RequestQueue;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.Callable;

import cn.evralin.wugb.Harness;
import cn.evralin.wugb.account.AccountUtils;
import cn.evralin.wugb.account.userinfo.UserInfoManager;
import cn.evralin.wugb.activity.InitActivity;
import cn.evralin.wugb.activity.homepage.repay.RepayActivity;
import cn.evralin.wugb.activity.mine.message.MessageActivity;
import cn.evralin.wugb.activity.mine.history.HistoryActivity;
import cn.evralin.wugb.base.WebViewActivity;
import cn.evralin.wugb.loan.Borrower;
import cn.evralin.wugb.loan.HomeLoanTest;
import cn.evralin.wugb.network.VolleyNetwork;
import cn.evralin.wugb.network.dao.GetLoanInfoDao;
import cn.jpush.android.api.JPushInterface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

    @BeforeClass
    public static void startServer() {
        // Called once before any test in the class, so the server that Borrower's calls reach
        // exists before the first request.
        Harness.server();
    }

    /** These tests end with requests in flight; their late answers must not reach the next test's app. */
    @After
    public void dropLateAnswers() {
        // The filter accepts every request, so cancelAll drops all pending work on a queue, not
        // just one tag.
        RequestQueue.RequestFilter all = new RequestQueue.RequestFilter() {
            public boolean apply(Request<?> request) {
                return true;
            }
        };
        // Both queues are cleared because a test's requests may go to either one.
        VolleyNetwork.getRequestQueue().cancelAll(all);
        VolleyNetwork.getSSLRequestQueue().cancelAll(all);
    }

    /** Taps a notification with this payload; returns the first screen it opens. */
    private static Intent open(String payload) {
        Application app = RuntimeEnvironment.getApplication();
        JPushInterface.openNotification(app, payload);
        // Runs the work the notification posted to the main thread; without it no activity would
        // have been started yet. If nothing starts, getNextStartedActivity gives null and the
        // caller's getComponent call throws.
        ShadowLooper.idleMainLooper();
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void pushForHistoryOpensHistoryAndOneForUrlOpensWebView() {
        Intent i = open("{\"type\":\"page\",\"page\":\"history\"}");
        assertEquals(HistoryActivity.class.getName(), i.getComponent().getClassName());
        // A notification is opened from the application, not from an activity, so the started
        // intent must carry FLAG_ACTIVITY_NEW_TASK.
        assertTrue((i.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        // Building and setting up the screen from the intent checks that it can start with the
        // extras the push gave it.
        Robolectric.buildActivity(HistoryActivity.class, i).setup();

        i = open("{\"type\":\"url\",\"url\":\"https://api.lender.example/static/about.html\"}");
        assertEquals(WebViewActivity.class.getName(), i.getComponent().getClassName());
        Activity web = Robolectric.buildActivity(WebViewActivity.class, i).setup().get();
        assertEquals("https://api.lender.example/static/about.html", web.getIntent().getStringExtra("web_url"));
    }

    @Test
    public void pushNeedingLoginOpensInitAboveItsPageUnlessLoggedIn() {
        Application app = RuntimeEnvironment.getApplication();
        String payload = "{\"type\":\"page\",\"page\":\"message\",\"needLogin\":\"1\"}";
        // A push that needs login starts two screens, and their order is not asserted. So the two
        // intents are read in turn, and whichever names InitActivity is taken as init.
        Intent a = open(payload), b = shadowOf(app).getNextStartedActivity();
        Intent init = a.getComponent().getClassName().equals(InitActivity.class.getName()) ? a : b;
        assertTrue(init.getBooleanExtra(InitActivity.EXTRA_NEED_LOGIN, false));
        assertEquals(MessageActivity.class.getName(), (init == a ? b : a).getComponent().getClassName());

        // Saving an account makes the user count as logged in, so the same payload should now open
        // MessageActivity alone.
        AccountUtils.saveAccount(app, "sid1", "10001", "13900030001");
        assertEquals(MessageActivity.class.getName(), open(payload).getComponent().getClassName());
        // Null here means no InitActivity was started after MessageActivity.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void payPushShowsTheLoanTheServerPaidOutNotTheCachedOne() throws Exception {
        Borrower.signUp("13900030002", 5);
        String nid = Borrower.call("loan/applyBorrow", Request.Method.POST, "amount", 1000, "period", 30,
                "productId", 4, "cardId", 1).getJSONObject("data").getString("nid");
        // Loads the user info into UserInfoManager's cache while the loan is still only an
        // application. The fastApprove call below then changes it on the server, so the cache goes
        // stale.
        new GetLoanInfoDao(null).getUserInfo();
        assertTrue(Harness.pumpUntil(5000, new Callable<Boolean>() {
            public Boolean call() {
                return UserInfoManager.getInstance().getUserInfo() != null
                        && UserInfoManager.getInstance().getUserInfo().getBorrow() != null;
            }
        }));
        Borrower.call("loan/fastApprove", Request.Method.POST, "nid", nid);

        Intent i = open("{\"type\":\"page\",\"page\":\"pay\"}");
        assertEquals(RepayActivity.class.getName(), i.getComponent().getClassName());
        Activity repay = Robolectric.buildActivity(RepayActivity.class, i).setup().get();
        // The long literal keeps the product from overflowing int: 30 × 86400000 = 2,592,000,000,
        // which is more than 2,147,483,647. The date is the device's current day plus the 30-day
        // period, formatted in the default time zone.
        String due = new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() + 30 * 86400000L));
        // Passes only if RepayActivity shows the amount and due date of the approved loan, which
        // it has to fetch again rather than read from the cached borrow.
        HomeLoanTest.see(repay, "1,000.00元", due);
    }
}

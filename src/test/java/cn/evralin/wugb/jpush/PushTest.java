package cn.evralin.wugb.jpush;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import cn.evralin.wugb.Harness;
import cn.evralin.wugb.account.AccountUtils;
import cn.evralin.wugb.activity.InitActivity;
import cn.evralin.wugb.activity.mine.message.MessageActivity;
import cn.evralin.wugb.activity.mine.history.HistoryActivity;
import cn.evralin.wugb.base.WebViewActivity;
import cn.jpush.android.api.JPushInterface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

    @BeforeClass
    public static void startServer() {
        Harness.server();
    }

    /** Taps a notification with this payload; returns the first screen it opens. */
    private static Intent open(String payload) {
        Application app = RuntimeEnvironment.getApplication();
        JPushInterface.openNotification(app, payload);
        ShadowLooper.idleMainLooper();
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void pushForHistoryOpensHistoryAndOneForUrlOpensWebView() {
        Intent i = open("{\"type\":\"page\",\"page\":\"history\"}");
        assertEquals(HistoryActivity.class.getName(), i.getComponent().getClassName());
        assertTrue((i.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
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
        Intent a = open(payload), b = shadowOf(app).getNextStartedActivity();
        Intent init = a.getComponent().getClassName().equals(InitActivity.class.getName()) ? a : b;
        assertTrue(init.getBooleanExtra(InitActivity.EXTRA_NEED_LOGIN, false));
        assertEquals(MessageActivity.class.getName(), (init == a ? b : a).getComponent().getClassName());

        AccountUtils.saveAccount(app, "sid1", "10001", "13900030001");
        assertEquals(MessageActivity.class.getName(), open(payload).getComponent().getClassName());
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}

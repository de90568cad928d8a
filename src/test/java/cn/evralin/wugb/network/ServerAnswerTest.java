/*
 * Checks two paths of the network layer against the server Harness starts. For event logging, a
 * login screen is opened, skipped, sent to the background and followed by another, and the op
 * types the server records afterwards must include the expected set. For error answers, two
 * user-info DAOs are sent while no one is signed in. The helpers done and flag turn a refused
 * answer into a polled boolean, so the test can check whether a toast appeared.
 */
package cn.evralin.wugb.network;

import android.app.Activity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import cn.evralin.wugb.Harness;
import cn.evralin.wugb.R;
import cn.evralin.wugb.activity.login.LoginActivity;
import cn.evralin.wugb.network.dao.GetSomeUserInfoDao;
import cn.evralin.wugb.network.dao.GetUserInfoDao;
import cn.evralin.wugb.network.dao.ServerResponse;
import cn.evralin.wugb.network.dao.VolleyListenerHelper;

import com.android.volley.VolleyError;

import org.json.JSONObject;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Event logs reach the stand-in; a failed answer's msg is toasted unless the listener turned toasts off. */
@RunWith(RobolectricTestRunner.class)
public class ServerAnswerTest {

    @BeforeClass
    public static void startServer() {
        Harness.server();
    }

    @Test
    public void eventLogsArriveWithTheirOpType() throws Exception {
        final StandInServer server = Harness.server();
        // Counts earlier events so only those sent during this test are compared, since the server
        // keeps them all.
        final int before = server.eventOpTypes().size();
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class).setup();
        login.get().findViewById(R.id.skip).performClick();
        // Pausing and stopping stand for leaving the app; the expected list holds the background
        // and foreground events around it.
        login.pause().stop();
        Robolectric.buildActivity(LoginActivity.class).setup();

        final List<String> expected = Arrays.asList("enterUI", "buttoneEnd", "exitUI", "DidEnterBackground", "WillEnterForeground", "enterUI");
        assertTrue(Harness.pumpUntil(5000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Waits for at least six new events, one per expected entry.
                return server.eventOpTypes().size() - before >= expected.size();
            }
        }));
        List<String> arrived = server.eventOpTypes().subList(before, server.eventOpTypes().size());
        // containsAll ignores order and counts, so the two expected enterUI entries are met by a
        // single one, and extra events are allowed.
        assertTrue(arrived.toString(), arrived.containsAll(expected));
    }

    @Test
    public void failedAnswerShowsItsMsgUnlessToastsAreOff() throws Exception {
        final boolean[] answered = new boolean[2];
        // Nobody is signed in, so the stand-in refuses user/getInfoV3 with "请先登录".
        new GetSomeUserInfoDao(done(answered, 0)).getUserInfo("withJob"); // its listener has setToastInfo(false)
        assertTrue(Harness.pumpUntil(5000, flag(answered, 0)));
        // No toast at all may appear for the first refusal.
        assertNull(ShadowToast.getLatestToast());

        new GetUserInfoDao(done(answered, 1)).getUserInfo();
        assertTrue(Harness.pumpUntil(5000, flag(answered, 1)));
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
    }

    private static VolleyListenerHelper done(final boolean[] answered, final int i) {
        return new VolleyListenerHelper() {
            @Override
            public void handleSuccess(JSONObject oriData, ServerResponse response) {
                // handleSuccess also receives refused answers; the flag is set only when isSuccess
                // is false, so a successful answer would leave the wait to time out.
                answered[i] = !response.isSuccess;
            }

            @Override
            public void handleFail(VolleyError error) {
            }
        };
    }

    private static Callable<Boolean> flag(final boolean[] answered, final int i) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return answered[i];
            }
        };
    }
}

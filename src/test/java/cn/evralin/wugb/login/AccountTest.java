/*
 * Robolectric tests of sign-up, login, logout and password reset screens, run against the test
 * server that records the SMS codes it sends. signUp types a phone, asks for a voice code, reads
 * that code back with awaitCode and submits, then returns the screen the app opens next. login
 * types credentials and returns the toast. Other helpers wait for started activities, type into
 * fields and draw lock patterns on the gesture view. One test also listens to the Volley queue to
 * check that malformed phones send no user request.
 */
package cn.evralin.wugb.login;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.android.volley.Request;
import com.android.volley.RequestQueue;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import cn.evralin.wugb.Harness;
import cn.evralin.wugb.MainTabActivity;
import cn.evralin.wugb.R;
import cn.evralin.wugb.activity.gesture.GestureEditActivity;
import cn.evralin.wugb.activity.login.ForgetPwdActivity;
import cn.evralin.wugb.activity.login.LoginActivity;
import cn.evralin.wugb.activity.login.SignUpActivity;
import cn.evralin.wugb.activity.mine.accountmanager.AccountManagementActivity;
import cn.evralin.wugb.network.VolleyNetwork;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    @BeforeClass
    public static void startServer() {
        Harness.server();
    }

    @Test
    public void newPhoneSignsUpWithVoiceCodeSetsPatternAndLandsOnMainTabLoggedIn() throws Exception {
        Intent next = signUp("13900000001", "secret1");
        assertEquals(GestureEditActivity.class.getName(), next.getComponent().getClassName());

        Activity gesture = Robolectric.buildActivity(GestureEditActivity.class, next).setup().get();
        View lock = gesture.findViewById(R.id.gesturepwd_create_lockview);
        // The pattern is drawn twice. The main tab is asserted only after the second drawing.
        draw(lock, 0, 1, 2, 5);
        draw(lock, 0, 1, 2, 5);
        assertEquals(MainTabActivity.class.getName(), nextStarted(gesture).getComponent().getClassName());
        // The mine tab masks the middle four digits of the logged-in phone.
        assertTrue(Harness.texts(mineTab()).contains("账号：139****0001"));
    }

    @Test
    public void afterLogoutLoginRefusesWrongPasswordWithServerMessageAndAcceptsRightOne() throws Exception {
        signUp("13900000002", "secret2");
        Activity main = mineTab();
        Robolectric.buildActivity(AccountManagementActivity.class).setup().get().findViewById(R.id.logout).performClick();
        // Gives the logout a moment to reach the already open mine tab before its login views are
        // checked.
        Harness.pump(300);
        assertEquals(View.VISIBLE, main.findViewById(R.id.loginImg).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.loginok_layout).getVisibility());

        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals("用户名或密码错误", login(login, "13900000002", "wrong12"));
        // A refused login starts no screen, so the next started intent is null.
        assertTrue(nextStarted(login) == null);
        login(login, "13900000002", "secret2");
        assertEquals(GestureEditActivity.class.getName(), nextStarted(login).getComponent().getClassName());
    }

    @Test
    public void resetPasswordLetsTheUserLogInWithTheNewOne() throws Exception {
        signUp("13900000003", "oldpwd1");
        Activity forget = Robolectric.buildActivity(ForgetPwdActivity.class).setup().get();
        type(forget, R.id.account, "13900000003");
        forget.findViewById(R.id.getVcode).performClick();
        type(forget, R.id.vcode, awaitCode("13900000003", "forgetPasswordCode"));
        type(forget, R.id.pwd, "newpwd1");
        forget.findViewById(R.id.submit).performClick();
        // Reset ends by starting a screen whose intent carries the phone as "username". That
        // intent is then used to build LoginActivity, which pre-fills the account field.
        Intent back = await(forget);
        assertEquals("13900000003", back.getStringExtra("username"));

        Activity login = Robolectric.buildActivity(LoginActivity.class, back).setup().get();
        assertEquals("13900000003", ((EditText) login.findViewById(R.id.account)).getText().toString());
        assertEquals("用户名或密码错误", login(login, "13900000003", "oldpwd1"));
        login(login, "13900000003", "newpwd1");
        assertEquals(GestureEditActivity.class.getName(), nextStarted(login).getComponent().getClassName());
    }

    @Test
    public void malformedPhoneShowsItsToastAndSendsNoRequest() throws Exception {
        final List<String> sent = new ArrayList<String>();
        VolleyNetwork.getRequestQueue().addRequestEventListener(new RequestQueue.RequestEventListener() {
            @Override
            public void onRequestEvent(Request<?> request, int event) {
                // Records only queued requests whose URL has "/user/", so requests to other paths
                // made while screens load do not count.
                if (event == RequestQueue.RequestEvent.REQUEST_QUEUED && request.getUrl().contains("/user/")) {
                    sent.add(request.getUrl());
                }
            }
        });
        Activity signUp = Robolectric.buildActivity(SignUpActivity.class).setup().get();
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Activity forget = Robolectric.buildActivity(ForgetPwdActivity.class).setup().get();
        // Row s holds the buttons clicked on screens[s]. Every button that would send a
        // phone-based request is covered, and each must refuse the 10-digit phone.
        int[][] clicks = {{R.id.getVcode, R.id.cannotReceive, R.id.signup}, {R.id.login}, {R.id.getVcode, R.id.submit}};
        Activity[] screens = {signUp, login, forget};
        for (int s = 0; s < screens.length; s++) {
            type(screens[s], R.id.account, "1390000000");
            type(screens[s], R.id.pwd, "secret1");
            for (int id : clicks[s]) {
                // Clearing toasts before each click ensures the assertion sees that click's toast,
                // not one left by an earlier click.
                ShadowToast.reset();
                screens[s].findViewById(id).performClick();
                assertEquals("请输入正确的11位手机号", ShadowToast.getTextOfLatestToast());
            }
        }
        Harness.pump(300);
        // No dialog may appear, so the voice-code path must be refused before its confirm dialog
        // opens.
        assertTrue(ShadowDialog.getLatestDialog() == null);
        assertEquals(new ArrayList<String>(), sent);
    }

    /** Signs the phone up on the sign-up screen with the voice code and returns the screen it opens. */
    private static Intent signUp(String phone, String password) throws Exception {
        ActivityController<SignUpActivity> screen = Robolectric.buildActivity(SignUpActivity.class).setup();
        Activity signUp = screen.get();
        type(signUp, R.id.account, phone);
        signUp.findViewById(R.id.cannotReceive).performClick();
        // The voice-code link opens a confirm dialog, and only its confirm button requests the
        // code.
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        type(signUp, R.id.vcode, awaitCode(phone, "registerCode"));
        // After a code request the get-code button stays disabled, so it cannot be pressed again
        // at once.
        assertTrue(!signUp.findViewById(R.id.getVcode).isEnabled());
        type(signUp, R.id.pwd, password);
        signUp.findViewById(R.id.signup).performClick();
        Intent next = await(signUp);
        screen.pause().stop().destroy(); // the screen lets go of the SMS inbox it watched
        assertTrue(shadowOf(signUp.getContentResolver()).getContentObservers(Uri.parse("content://sms/")).isEmpty());
        return next;
    }

    /** Logs in on the screen and returns the toast it shows (null for none). */
    private static String login(Activity login, String phone, String password) throws Exception {
        ShadowToast.reset();
        type(login, R.id.account, phone);
        type(login, R.id.pwd, password);
        login.findViewById(R.id.login).performClick();
        // Waits 1.5 s for the login answer. If no toast was shown since the reset,
        // getTextOfLatestToast gives null.
        Harness.pump(1500);
        return ShadowToast.getTextOfLatestToast();
    }

    private static Activity mineTab() throws Exception {
        // JUMP_TAB 2 asks MainTabActivity to open on the mine tab. The intent needs a context,
        // hence the plain Activity set up first.
        Intent mine = new Intent(Robolectric.setupActivity(Activity.class), MainTabActivity.class).putExtra("JUMP_TAB", 2);
        Activity main = Robolectric.buildActivity(MainTabActivity.class, mine).setup().get();
        Harness.pump(300);
        // Drops the intents the mine tab started when it opened, so the next nextStarted check
        // sees only screens the test's own actions start.
        shadowOf(main).clearNextStartedActivities(); // the mine tab's permission request
        return main;
    }

    public static String awaitCode(final String phone, final String type) throws Exception {
        Harness.pumpUntil(5000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The code exists only after the server has handled the send request. After 5 s
                // with no code, the method returns null.
                return Harness.server().lastCode(phone, type) != null;
            }
        });
        return Harness.server().lastCode(phone, type);
    }

    private static Intent await(final Activity activity) throws Exception {
        final Intent[] next = new Intent[1];
        Harness.pumpUntil(8000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Reads at most one intent per poll, so the first screen started is returned, or
                // null after 8 s.
                next[0] = shadowOf(activity).getNextStartedActivity();
                return next[0] != null;
            }
        });
        return next[0];
    }

    private static Intent nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    public static void type(Activity activity, int id, String text) {
        EditText et = (EditText) activity.findViewById(id);
        // Focus is requested before setText, so the text goes into the field the way a user's
        // typing would.
        et.requestFocus();
        et.setText(text);
    }

    /** Drags a finger across the cells (0-8, row by row) of the lock view. */
    public static void draw(View lock, int... cells) {
        // Cell size is one third of the smaller padded side, so the grid is square.
        float size = Math.min(lock.getWidth() - lock.getPaddingLeft() - lock.getPaddingRight(),
                lock.getHeight() - lock.getPaddingTop() - lock.getPaddingBottom()) / 3f;
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < cells.length; i++) {
            // Column is cell % 3 and row is cell / 3, each aimed at the cell centre. For cell 5,
            // column 2 and row 1 give x = left padding + 2.5 × size and y = top padding + 1.5 ×
            // size.
            float x = lock.getPaddingLeft() + (cells[i] % 3 + 0.5f) * size;
            float y = lock.getPaddingTop() + (cells[i] / 3 + 0.5f) * size;
            int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            lock.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 50, action, x, y, 0));
            // The finger is lifted only at the last cell, so all cells form one continuous drag.
            if (i == cells.length - 1) {
                lock.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 50, MotionEvent.ACTION_UP, x, y, 0));
            }
        }
    }
}

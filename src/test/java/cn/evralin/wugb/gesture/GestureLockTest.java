/*
 * Robolectric tests cover the gesture lock: setting a pattern after login, unlocking after a
 * simulated restart, the five-attempt limit, and the manager screen's change, off and on switches.
 * Users are registered against the Harness server through the app's DAO. Screens are then built
 * one after another from the intents the previous screen started, so each step also checks where
 * the app navigates. Patterns are drawn by synthesizing touch events over a 3x3 grid on the lock
 * view. State shared across screens lives in the application's LockPatternUtils, the static
 * needGesture flag and the saved account, which the tests set or reset directly.
 */
package cn.evralin.wugb.gesture;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import cn.evralin.wugb.AppContext;
import cn.evralin.wugb.Harness;
import cn.evralin.wugb.MainTabActivity;
import cn.evralin.wugb.R;
import cn.evralin.wugb.account.AccountUtils;
import cn.evralin.wugb.activity.InitActivity;
import cn.evralin.wugb.activity.gesture.GestureEditActivity;
import cn.evralin.wugb.activity.gesture.GestureManagerActivity;
import cn.evralin.wugb.activity.gesture.GestureVerifyActivity;
import cn.evralin.wugb.activity.gesture.view.LockPatternUtils;
import cn.evralin.wugb.activity.gesture.view.LockPatternView;
import cn.evralin.wugb.activity.login.LoginActivity;
import cn.evralin.wugb.activity.login.LoginHelper;
import cn.evralin.wugb.network.dao.BaseJsonDao;
import cn.evralin.wugb.network.dao.ServerResponse;
import cn.evralin.wugb.network.dao.VolleyListenerHelper;
import cn.evralin.wugb.utils.SharedPreferencesUtil;
import cn.evralin.wugb.utils.Utility;

import com.android.volley.Request;
import com.android.volley.VolleyError;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class GestureLockTest {
    /**
     * The same password registers each user and is typed into the login screen.
     */
    private static final String PWD = "abc123";
    // Dots are numbered row * 3 + column; each pattern moves only between neighbouring dots.
    private static final int[] Z = {0, 1, 2, 4, 6}, L = {0, 3, 6, 7}, U = {0, 3, 6, 7, 8, 5};

    @BeforeClass
    public static void startServer() {
        Harness.server();
    }

    @Test
    public void patternSetAfterLoginUnlocksAfterRestart() throws Exception {
        String phone = "13900050001";
        // Sets first_use to true before login, the state in which the login below is expected to
        // start GestureEditActivity.
        SharedPreferencesUtil.putBooleanValue(AppContext.getContext(), "first_use", true);
        register(phone);
        final Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.account)).setText(phone);
        ((EditText) login.findViewById(R.id.pwd)).setText(PWD);
        login.findViewById(R.id.login).performClick();
        // The login request is asynchronous, so the loop is pumped for up to 8 seconds until the
        // login screen has started its next activity; that intent is then consumed.
        assertTrue(Harness.pumpUntil(8000, new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(login).peekNextStartedActivity() != null;
            }
        }));
        Intent toEdit = shadowOf(login).getNextStartedActivity();
        assertEquals(GestureEditActivity.class.getName(), toEdit.getComponent().getClassName());

        Activity edit = Robolectric.buildActivity(GestureEditActivity.class, toEdit).setup().get();
        // The first drawing only asks for a repeat; the second, matching drawing saves the pattern
        // and starts MainTabActivity.
        draw(edit, Z);
        assertEquals("请再次绘制手势密码", text(edit, R.id.text_tip));
        Harness.shot(edit, "gesture-edit-again");
        draw(edit, Z);
        assertEquals(MainTabActivity.class.getName(), shadowOf(edit).getNextStartedActivity().getComponent().getClassName());
        assertTrue(AppContext.getContext().getLockPatternUtils().savedPatternExists());

        // Restart: the static flag goes with the process, then the application starts again.
        LockPatternUtils.needGesture = false;
        AppContext.getContext().onCreate();
        // After onCreate runs again, getAccount reports false, so the saved session is not active
        // until the pattern is verified.
        assertFalse(AccountUtils.getAccount(AppContext.getContext()));
        // launch() runs InitActivity and returns the intent it starts; without the login extra
        // that intent targets the main tabs.
        Intent toMain = launch(new Intent());
        assertEquals(MainTabActivity.class.getName(), toMain.getComponent().getClassName());
        Activity main = Robolectric.buildActivity(MainTabActivity.class, toMain).setup().get();
        Harness.pump(1500);
        // Opening history from the Mine tab starts GestureVerifyActivity, and InitActivity
        // launched with EXTRA_NEED_LOGIN is checked to target the same component.
        main.findViewById(R.id.main_tab_mine).performClick();
        main.findViewById(R.id.history).performClick();
        Intent toVerify = shadowOf(main).getNextStartedActivity();
        assertEquals(GestureVerifyActivity.class.getName(), toVerify.getComponent().getClassName());
        assertEquals(toVerify.getComponent(), launch(new Intent().putExtra(InitActivity.EXTRA_NEED_LOGIN, true)).getComponent());

        Activity verify = Robolectric.buildActivity(GestureVerifyActivity.class, toVerify).setup().get();
        Harness.shot(verify, "gesture-verify");
        // Drawing the saved Z pattern moves on to the main tabs and makes getAccount true again.
        draw(verify, Z);
        assertEquals(MainTabActivity.class.getName(), shadowOf(verify).getNextStartedActivity().getComponent().getClassName());
        assertTrue(AccountUtils.getAccount(AppContext.getContext()));
    }

    @Test
    public void fiveWrongPatternsLogOutToLoginButTooShortOnesDoNotCount() throws Exception {
        String phone = "13900050002";
        signInWithPattern(phone, Z);
        Activity verify = Robolectric.buildActivity(GestureVerifyActivity.class).setup().get();
        // Three dots are refused with a toast and the tip is reset; this attempt does not count
        // against the five tries.
        draw(verify, 0, 1, 2);
        assertEquals("输入长度不够，请重试", ShadowToast.getTextOfLatestToast());
        assertEquals("请输入手势密码", text(verify, R.id.text_tip));
        // Wrong drawings i = 1..4 leave 5 - i tries, so the tip counts 4, 3, 2, 1. The 1.1-second
        // idle lets delayed main-loop work posted after each wrong drawing run before the next
        // drawing.
        for (int i = 1; i <= 4; i++) {
            draw(verify, L);
            assertEquals("密码错误，还可以再输入" + (5 - i) + "次", text(verify, R.id.text_tip));
            if (i == 4) Harness.shot(verify, "gesture-verify-wrong");
            ShadowLooper.idleMainLooper(1100, TimeUnit.MILLISECONDS);
        }
        // After four wrong drawings nothing has been started yet; the fifth one logs out.
        assertNull(shadowOf(verify).getNextStartedActivity());
        draw(verify, L);
        // The fifth wrong drawing starts LoginActivity, finishes the verify screen, clears the
        // account, the saved pattern and needGesture, and the login screen opens with the phone
        // already filled in.
        Intent toLogin = shadowOf(verify).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), toLogin.getComponent().getClassName());
        assertTrue(verify.isFinishing());
        assertFalse(AccountUtils.getAccount(AppContext.getContext()));
        assertFalse(AppContext.getContext().getLockPatternUtils().savedPatternExists());
        assertFalse(LockPatternUtils.needGesture);
        Activity login = Robolectric.buildActivity(LoginActivity.class, toLogin).setup().get();
        assertEquals(phone, text(login, R.id.account));
    }

    @Test
    public void managerChangesTurnsOffAndTurnsOnTheLock() throws Exception {
        signInWithPattern("13900050003", Z);
        // The controller is kept so the manager can be paused and resumed later to refresh its
        // views.
        ActivityController<GestureManagerActivity> mgr = Robolectric.buildActivity(GestureManagerActivity.class).setup();
        Harness.shot(mgr.get(), "gesture-manager");
        mgr.get().findViewById(R.id.change_gesture).performClick();
        // Change first starts a verify screen for the old pattern; the correct drawing then starts
        // the editor, where L drawn twice replaces Z, checked as the string 0367.
        Activity verify = Robolectric.buildActivity(GestureVerifyActivity.class, shadowOf(mgr.get()).getNextStartedActivity()).setup().get();
        assertEquals("请输入原手势密码", text(verify, R.id.text_tip));
        draw(verify, Z);
        Activity edit = Robolectric.buildActivity(GestureEditActivity.class, shadowOf(verify).getNextStartedActivity()).setup().get();
        draw(edit, L);
        draw(edit, L);
        assertTrue(edit.isFinishing());
        assertTrue(AppContext.getContext().getLockPatternUtils().checkPattern(LockPatternUtils.stringToPattern("0367")));

        // Switching off asks for verification. The now-current L pattern turns the lock off and
        // deletes it, and after pause/resume the change row is hidden.
        mgr.get().findViewById(R.id.gesture_switch).performClick();
        verify = Robolectric.buildActivity(GestureVerifyActivity.class, shadowOf(mgr.get()).getNextStartedActivity()).setup().get();
        draw(verify, L);
        assertTrue(verify.isFinishing());
        assertFalse(AppContext.getContext().getLockPatternUtils().savedPatternExists());
        mgr.pause().resume();
        assertFalse(mgr.get().findViewById(R.id.change_gesture).isShown());

        // Switching on goes straight to the editor; after U is drawn twice and the manager is
        // refreshed, the change row shows and needGesture is true again.
        mgr.get().findViewById(R.id.gesture_switch).performClick();
        edit = Robolectric.buildActivity(GestureEditActivity.class, shadowOf(mgr.get()).getNextStartedActivity()).setup().get();
        draw(edit, U);
        draw(edit, U);
        mgr.pause().resume();
        assertTrue(mgr.get().findViewById(R.id.change_gesture).isShown());
        assertTrue(LockPatternUtils.needGesture);
    }

    @Test
    public void aDifferentSecondDrawingIsRefused() {
        // Signed in with no saved pattern, so the editor starts empty.
        signInWithPattern("13900050004", null);
        Activity edit = Robolectric.buildActivity(GestureEditActivity.class).setup().get();
        draw(edit, Z);
        draw(edit, L);
        assertEquals("与上一次绘制不一致，请重新绘制", text(edit, R.id.text_tip));
        assertFalse(edit.isFinishing());
        assertFalse(AppContext.getContext().getLockPatternUtils().savedPatternExists());
    }

    /** Down on the first dot, moves over the others, up on the last, as a finger would. */
    private static void draw(Activity activity, int... dots) {
        // Idling first lets pending layout and posted work finish, so the view has its width.
        ShadowLooper.idleMainLooper();
        LockPatternView view = (LockPatternView) activity.findViewById(R.id.gesturepwd_create_lockview);
        // Both x and y use width / 3 as the cell size, so the view is treated as square.
        float step = view.getWidth() / 3f;
        assertTrue(step > 0);
        long t = SystemClock.uptimeMillis();
        // The loop runs dots.length + 1 times: DOWN on the first dot, MOVE on each following dot,
        // then UP repeating the last dot's position. For {0, 1, 2} the events are DOWN at 0, MOVE
        // at 1, MOVE at 2 and UP at 2.
        for (int i = 0; i <= dots.length; i++) {
            int d = dots[Math.min(i, dots.length - 1)];
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == dots.length ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            // Dot d sits at column d % 3 and row d / 3 and is touched at its cell centre; event
            // times advance 50 ms per step from t. With a step of 100, dot 4 is touched at (150,
            // 150).
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 50, action, (d % 3 + 0.5f) * step, (d / 3 + 0.5f) * step, 0));
        }
        ShadowLooper.idleMainLooper();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static Intent launch(Intent extras) {
        Activity init = Robolectric.buildActivity(InitActivity.class, extras.setClass(AppContext.getContext(), InitActivity.class)).setup().get();
        // The 1.1-second idle lets InitActivity's delayed work start the next screen before the
        // intent is read.
        ShadowLooper.idleMainLooper(1100, TimeUnit.MILLISECONDS);
        return shadowOf(init).getNextStartedActivity();
    }

    /** Registers phone and keeps its session as a login does; with dots, also a pattern for it. */
    private static void signInWithPattern(String phone, int[] dots) {
        // Logs in through LoginHelper's success path instead of driving the login screen.
        JSONObject session = register(phone).optJSONObject("session");
        LoginHelper.processLoginSuccessResult(AppContext.getContext(), session.optString("sid"), session.optString("userId"), phone);
        new LockPatternUtils(AppContext.getContext());
        if (dots != null) {
            StringBuilder s = new StringBuilder();
            // The dot indices are joined into a string, such as 01246 for Z, which stringToPattern
            // turns back into a pattern.
            for (int d : dots) s.append(d);
            AppContext.getContext().getLockPatternUtils().saveLockPattern(LockPatternUtils.stringToPattern(s.toString()));
            // needGesture is set alongside the saved pattern, the same pair of states the editor
            // leaves in the manager test.
            LockPatternUtils.needGesture = true;
        }
    }

    private static JSONObject register(String phone) {
        post("user/sendCode", "phone", phone, "type", "registerCode");
        return post("user/register", "username", phone, "password", PWD, "smsCode", Harness.server().lastCode(phone, "registerCode"));
    }

    /**
     * kv holds alternating keys and values that are added on top of the common parameters.
     */
    private static JSONObject post(String verb, String... kv) {
        HashMap<String, Object> params = Utility.getRequestCommonInfoMap();
        for (int i = 0; i < kv.length; i += 2) params.put(kv[i], kv[i + 1]);
        final JSONObject[] out = new JSONObject[1];
        new BaseJsonDao<Object>("https://api.lender.example/userproduct/api/3.0.0/" + verb, Request.Method.POST, true,
                new VolleyListenerHelper() {
                    @Override
                    public void handleSuccess(JSONObject oriData, ServerResponse response) {
                        out[0] = response.data;
                    }

                    @Override
                    public void handleFail(VolleyError error) {
                    }
                }, params).requestDataAsync();
        // pumpUntil declares a checked exception, which is wrapped here because callers declare
        // none. Its result is not asserted; the null check below reports the verb instead.
        try {
            Harness.pumpUntil(5000, new Callable<Boolean>() {
                public Boolean call() {
                    return out[0] != null;
                }
            });
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        assertTrue(verb, out[0] != null);
        return out[0];
    }
}

/*
 * Robolectric tests for the account screens, plus the static helpers other tests import to drive
 * them. The helpers build an activity, fill EditTexts by id and tap a button. They then pump
 * Harness until the screen finishes or 5 seconds pass, so a finished screen stands for an accepted
 * request. SMS codes are read back from the test server by phone and code type, which lets signUp,
 * login and thirdLogin run whole flows without a real phone.
 */
package cn.evralin.wugb.mine;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import cn.evralin.wugb.AppContext;
import cn.evralin.wugb.Harness;
import cn.evralin.wugb.R;
import cn.evralin.wugb.account.AccountUtils;
import cn.evralin.wugb.activity.auth.config.ThirdAuthTempActivity;
import cn.evralin.wugb.activity.login.LoginActivity;
import cn.evralin.wugb.activity.login.PhoneAuthActivity;
import cn.evralin.wugb.activity.login.SignUpActivity;
import cn.evralin.wugb.activity.mine.accountmanager.AccountManagementActivity;
import cn.evralin.wugb.activity.mine.accountmanager.ChangePhoneActivity;
import cn.evralin.wugb.activity.mine.accountmanager.ChangePwdOldActivity;
import cn.jpush.android.api.JPushInterface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AccountManagementTest {
    @BeforeClass
    public static void startServer() {
        Harness.server();
    }

    /**
     * setup() runs the start-up lifecycle through to a resumed activity; nothing is pumped here.
     */
    public static <T extends Activity> T open(Class<T> c) {
        return Robolectric.buildActivity(c).setup().get();
    }

    /**
     * The id must belong to an EditText on a, or the cast throws ClassCastException.
     */
    public static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** Clicks id and waits for the screen to finish (true) or the time to run out (false). */
    public static boolean submit(final Activity a, int id) throws Exception {
        a.findViewById(id).performClick();
        // The tap's request is answered asynchronously, so the looper is pumped; isFinishing
        // turning true is the only success signal read here.
        return Harness.pumpUntil(5000, new Callable<Boolean>() {
            public Boolean call() {
                return a.isFinishing();
            }
        });
    }

    /** Taps "get code" on a and returns the code the stand-in sent to phone. */
    public static String code(Activity a, final String phone, final String type) throws Exception {
        a.findViewById(R.id.getVcode).performClick();
        // The wait's result is ignored: after a timeout, lastCode below still returns null.
        Harness.pumpUntil(5000, new Callable<Boolean>() {
            public Boolean call() {
                return Harness.server().lastCode(phone, type) != null;
            }
        });
        return Harness.server().lastCode(phone, type);
    }

    public static void signUp(String phone, String pwd) throws Exception {
        SignUpActivity a = open(SignUpActivity.class);
        type(a, R.id.account, phone);
        type(a, R.id.pwd, pwd);
        // The code is fetched on the same screen before submitting, so the register request can
        // carry it.
        type(a, R.id.vcode, code(a, phone, "registerCode"));
        assertTrue(submit(a, R.id.signup));
    }

    /** Logs in on the login screen; true when it went on (logged in). */
    public static boolean login(String phone, String pwd) throws Exception {
        LoginActivity a = open(LoginActivity.class);
        type(a, R.id.account, phone);
        type(a, R.id.pwd, pwd);
        // Short-circuit: the stored account is read only if the screen finished, so a refused
        // login returns false at once.
        return submit(a, R.id.login) && AccountUtils.getAccount(a);
    }

    /** Taps a platform button on the login screen; returns what it opens once it has finished. */
    public static Intent thirdLogin(int id) throws Exception {
        LoginActivity a = open(LoginActivity.class);
        // The platform screen must finish on its own; the returned intent shows whether it went to
        // phone auth or on into the app.
        assertTrue(submit(a, id));
        return shadowOf(a).getNextStartedActivity();
    }

    /** Opens account management, taps the entry id and opens the screen it starts, which must be c. */
    static <T extends Activity> T entry(int id, Class<T> c) {
        AccountManagementActivity m = open(AccountManagementActivity.class);
        m.findViewById(id).performClick();
        // getNextStartedActivity removes the intent from the queue, so later checks see only newer
        // starts.
        Intent next = shadowOf(m).getNextStartedActivity();
        // Asserts the target class before building it, so a wrong route fails here rather than as
        // a cast error.
        assertEquals(c.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(c, next).setup().get();
    }

    @Test
    public void changedPasswordLogsInAndOldOneNoLongerDoes() throws Exception {
        signUp("13900010001", "old123");
        Activity c = entry(R.id.change_pwd, ChangePwdOldActivity.class);
        // A wrong old password with a valid new one must leave the screen open.
        type(c, R.id.old_pwd, "wrong1");
        type(c, R.id.pwd, "new456");
        assertFalse(submit(c, R.id.submit));
        type(c, R.id.old_pwd, "old123");
        assertTrue(submit(c, R.id.submit));
        AppContext.getContext().logout(false);
        assertFalse(login("13900010001", "old123"));
        assertTrue(login("13900010001", "new456"));
    }

    @Test
    public void changedPhoneLogsInAndShows() throws Exception {
        signUp("13900010002", "pwd123");
        Activity c = entry(R.id.change_phone, ChangePhoneActivity.class);
        type(c, R.id.account, "13900010003");
        // The code is requested for the new number under changePhoneCode, the type code() then
        // polls the server for.
        type(c, R.id.vcode, code(c, "13900010003", "changePhoneCode"));
        assertTrue(submit(c, R.id.submit));
        // Account management must show the new number masked, the middle four digits hidden:
        // 13900010003 becomes 139****0003.
        assertTrue(Harness.texts(open(AccountManagementActivity.class)).contains("139****0003"));
        AppContext.getContext().logout(false);
        assertFalse(login("13900010002", "pwd123"));
        assertTrue(login("13900010003", "pwd123"));
    }

    @Test
    public void logoutClearsSession() throws Exception {
        signUp("13900010004", "pwd123");
        // Sign-up sets the account UID as the push alias, which the JPushInterface class records.
        assertEquals(AccountUtils.getAccountUID(AppContext.getContext()), JPushInterface.getAlias());
        AccountManagementActivity m = open(AccountManagementActivity.class);
        m.findViewById(R.id.logout).performClick();
        // No pump: the logout click finishes the screen synchronously.
        assertTrue(m.isFinishing());
        assertFalse(AccountUtils.getAccount(m));
        // A cleared session reads back as an empty sid, and the push alias is reset to an empty
        // string as well.
        assertEquals("", AccountUtils.getSid(m));
        assertEquals("", JPushInterface.getAlias());
    }

    @Test
    public void boundPlatformThenLogsStraightIn() throws Exception {
        signUp("13900010005", "pwd123");
        String uid = AccountUtils.getAccountUID(AppContext.getContext());
        entry(R.id.bind_qq, ThirdAuthTempActivity.class);
        assertTrue(Harness.pumpUntil(5000, new Callable<Boolean>() {
            public Boolean call() {
                // Polls the server's stored bindings text for a QQ entry; a match means the
                // binding request started by the opened screen reached the server.
                return Harness.server().userState("13900010005").get("bindings").toString().contains("QQ|");
            }
        }));
        AppContext.getContext().logout(false);
        // Once bound, QQ login must skip phone auth and restore the UID saved at sign-up.
        assertNotEquals(PhoneAuthActivity.class.getName(), thirdLogin(R.id.qq).getComponent().getClassName());
        assertEquals(uid, AccountUtils.getAccountUID(AppContext.getContext()));
    }
}

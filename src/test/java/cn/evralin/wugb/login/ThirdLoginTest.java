/*
 * Checks, under Robolectric against the server Harness starts once per class, that a first WeChat
 * login must confirm a phone by SMS code and that a second one logs straight in to the same
 * account. A different phone is first signed up, logged in, given a lock pattern and logged out,
 * so the device already holds another user's state. The flow then reuses AccountManagementTest's
 * helpers. thirdLogin taps the platform button, and the PhoneAuthActivity it opens refuses a wrong
 * code and accepts the served one. Gesture setup follows.
 */
package cn.evralin.wugb.login;

import android.app.Activity;
import android.content.Intent;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.evralin.wugb.AppContext;
import cn.evralin.wugb.Harness;
import cn.evralin.wugb.R;
import cn.evralin.wugb.account.AccountUtils;
import cn.evralin.wugb.activity.gesture.GestureEditActivity;
import cn.evralin.wugb.activity.gesture.view.LockPatternUtils;
import cn.evralin.wugb.activity.login.PhoneAuthActivity;

import static cn.evralin.wugb.mine.AccountManagementTest.code;
import static cn.evralin.wugb.mine.AccountManagementTest.login;
import static cn.evralin.wugb.mine.AccountManagementTest.signUp;
import static cn.evralin.wugb.mine.AccountManagementTest.submit;
import static cn.evralin.wugb.mine.AccountManagementTest.thirdLogin;
import static cn.evralin.wugb.mine.AccountManagementTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ThirdLoginTest {

    @BeforeClass
    public static void startServer() {
        Harness.server();
    }

    @Test
    public void firstWechatLoginBindsPhoneAndSecondLogsStraightIn() throws Exception {
        // another account on this device logged in, set a pattern and logged out
        signUp("13900020002", "pwd123");
        assertTrue(login("13900020002", "pwd123"));
        AppContext.getContext().getLockPatternUtils().saveLockPattern(LockPatternUtils.stringToPattern("01246"));
        AppContext.getContext().logout(false);

        Intent next = thirdLogin(R.id.wchat);
        assertEquals(PhoneAuthActivity.class.getName(), next.getComponent().getClassName());
        Activity p = Robolectric.buildActivity(PhoneAuthActivity.class, next).setup().get();
        type(p, R.id.account, "13900020001");
        String code = code(p, "13900020001", "phoneServiceCode");
        // Picks a code that surely differs from the served one: if the server sent 000000 this
        // types 111111, otherwise 000000.
        type(p, R.id.vcode, "000000".equals(code) ? "111111" : "000000");
        // False means the screen did not finish within the 5 seconds submit waits.
        assertFalse(submit(p, R.id.submit));
        type(p, R.id.vcode, code);
        assertTrue(submit(p, R.id.submit));
        assertEquals(GestureEditActivity.class.getName(), shadowOf(p).getNextStartedActivity().getComponent().getClassName());
        assertTrue(AccountUtils.getAccount(p));
        assertEquals("13900020001", AccountUtils.getAccountPhone());
        // Kept so the second WeChat login can be shown to land on this same account.
        String uid = AccountUtils.getAccountUID(p);

        AppContext.getContext().logout(false);
        // Only asserts that the phone step is skipped; the account checks below prove the login
        // itself.
        assertNotEquals(PhoneAuthActivity.class.getName(), thirdLogin(R.id.wchat).getComponent().getClassName());
        assertTrue(AccountUtils.getAccount(p));
        assertEquals(uid, AccountUtils.getAccountUID(p));
    }
}

/*
 * Robolectric tests for the mine tab's entries: adding and listing a bank card, chat-list times
 * across midnight, feedback checks and the update check. mineTab registers a fresh phone straight
 * through the JSON DAO layer, saves the session as a login would and opens MainTabActivity on tab
 * 2, draining the activities it starts. open taps an entry, waits until an activity start is
 * queued, builds that activity from the intent and pumps. confirm presses the positive button of
 * the latest dialog. What each screen sent is read back through Harness.server().userState.
 */
package cn.evralin.wugb.mine;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.HashMap;
import java.util.TimeZone;
import java.util.concurrent.Callable;

import cn.evralin.wugb.AppContext;
import cn.evralin.wugb.Harness;
import cn.evralin.wugb.MainTabActivity;
import cn.evralin.wugb.R;
import cn.evralin.wugb.account.AccountUtils;
import cn.evralin.wugb.account.configinfo.ConfigInfoManager;
import cn.evralin.wugb.account.userinfo.UserInfoManager;
import cn.evralin.wugb.network.dao.BaseJsonDao;
import cn.evralin.wugb.network.dao.GetConfigDao;
import cn.evralin.wugb.network.dao.ServerResponse;
import cn.evralin.wugb.network.dao.VolleyListenerHelper;
import cn.evralin.wugb.utils.TimeUtil;
import cn.evralin.wugb.utils.Utility;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.google.gson.JsonArray;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The mine tab's entries, driven while logged in, with the stand-in answering. */
@RunWith(RobolectricTestRunner.class)
public class MineScreensTest {

    @BeforeClass
    public static void startServer() {
        Harness.server();
    }

    @Test
    public void addingACardThenOpeningCardsListsIt() throws Exception {
        final Activity mine = mineTab("13911110001");
        final Activity add = open(mine, R.id.debitCard);
        // The bank field opens a dialog; confirm presses its positive button without changing the
        // selection.
        add.findViewById(R.id.bank).performClick();
        confirm();
        ((EditText) add.findViewById(R.id.card_no)).setText("6222021234567890123");
        ((EditText) add.findViewById(R.id.mobile)).setText("13911110001");
        add.findViewById(R.id.submit).performClick();
        assertTrue(Harness.pumpUntil(5000, finishing(add)));
        // One stored card proves the submit reached the server.
        assertEquals(1, Harness.server().userState("13911110001").getAsJsonArray("cards").size());

        // With a card stored, the same entry must now open BankCardInfoActivity, which open builds
        // once the server's answer has chosen it.
        Activity cards = open(mine, R.id.debitCard);
        assertEquals("BankCardInfoActivity", cards.getClass().getSimpleName());
        String texts = Harness.texts(cards);
        // The list masks all but the last four digits: 6222021234567890123 shows as ****  ****
        // ****  0123.
        assertTrue(texts, texts.contains("中国工商银行 | ****  ****  ****  0123"));

        // the user leaves the tab before the card list arrives
        ActivityController<MainTabActivity> left = Robolectric.buildActivity(MainTabActivity.class,
                new Intent().putExtra("JUMP_TAB", 2)).setup();
        left.get().findViewById(R.id.debitCard).performClick();
        // The tab is torn down while the card request may still be in flight; the test passes if
        // the late answer throws nothing during the pump.
        left.pause().stop().destroy();
        Harness.pump(1000);
    }

    @Test
    @Config(qualifiers = "zh-rCN")
    public void messageTimesTellTodayFromYesterdayByTheLocalDay() {
        TimeZone zone = TimeZone.getDefault();
        // A fixed zone makes the local midnight predictable, and finally restores it because the
        // default zone is JVM-wide.
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+01:00"));
        try {
            // MILLISECOND is left as is, so start lies within the first second of today: start +
            // 1000 stays today and start - 1000 falls in yesterday.
            Calendar midnight = Calendar.getInstance();
            midnight.set(Calendar.HOUR_OF_DAY, 0);
            midnight.set(Calendar.MINUTE, 0);
            midnight.set(Calendar.SECOND, 0);
            long start = midnight.getTimeInMillis();
            String today = TimeUtil.getFormatDateTimeForChatList(start + 1000, AppContext.getContext());
            String yesterday = TimeUtil.getFormatDateTimeForChatList(start - 1000, AppContext.getContext());
            assertFalse(today, today.contains(" "));    // the time alone
            assertTrue(yesterday, yesterday.contains(" ")); // a day before the time
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void feedbackTooShortIsRefusedAndAValidOneReachesTheStandIn() throws Exception {
        Activity feedback = open(mineTab("13911110002"), R.id.feedback);
        feedback.findViewById(R.id.type).performClick();
        confirm();
        ((EditText) feedback.findViewById(R.id.content)).setText("好");
        feedback.findViewById(R.id.submit).performClick();
        Harness.pump(500);
        assertEquals("反馈内容至少3个字", ShadowToast.getTextOfLatestToast());
        // A one-character content is refused on the device, so nothing reaches the server's
        // feedback list.
        assertEquals(0, Harness.server().userState("13911110002").getAsJsonArray("feedback").size());

        ((EditText) feedback.findViewById(R.id.content)).setText("借款到账太慢了");
        feedback.findViewById(R.id.submit).performClick();
        assertTrue(Harness.pumpUntil(5000, finishing(feedback)));
        JsonArray kept = Harness.server().userState("13911110002").getAsJsonArray("feedback");
        // The type picked through confirm is stored by name; joining it with the content compares
        // both in one string.
        assertEquals("功能建议:借款到账太慢了", kept.get(0).getAsJsonObject().get("typeName").getAsString() + ":"
                + kept.get(0).getAsJsonObject().get("content").getAsString());
    }

    @Test
    public void updateCheckOffersANewerVersionFromTheConfigAndSaysUpToDateOtherwise() throws Exception {
        Activity set = open(mineTab("13911110003"), R.id.set);
        assertEquals("1.0.0", ((TextView) set.findViewById(R.id.version)).getText().toString());
        set.findViewById(R.id.check_update).performClick();
        // No dialog yet: the current config offers nothing newer, so only a toast appears.
        assertEquals("已是最新版本", ShadowToast.getTextOfLatestToast());
        try {
            // Publishing version code 2 and then reloading the config makes the same tap offer an
            // update.
            Harness.server().publishVersion(2, "1.1.0");
            refreshConfig(2);
            set.findViewById(R.id.check_update).performClick();
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertEquals("修复已知问题，提升稳定性",
                    ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
            ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            Harness.pump(100);
            Intent download = shadowOf(set).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, download.getAction());
            assertEquals("https://api.lender.example/static/wugb.apk", download.getDataString());
        } finally {
            // Restores version 1 even when an assert fails, so the shared server and config do not
            // carry version 2 into other tests.
            Harness.server().publishVersion(1, "1.0.0");
            refreshConfig(1);
        }
    }

    /** Registers at the stand-in, keeps the session as a login does, and shows the mine tab. */
    private static Activity mineTab(String phone) throws Exception {
        // Waits up to 5 seconds for the app's config; the outcome is not checked here.
        Harness.pumpUntil(5000, new Callable<Boolean>() {
            public Boolean call() {
                return ConfigInfoManager.getInstance().getConfigInfo() != null;
            }
        });
        // Each request gets a fresh common-parameter map before its own fields are added.
        HashMap<String, Object> p = Utility.getRequestCommonInfoMap();
        p.put("phone", phone);
        p.put("type", "registerCode");
        call("user/sendCode", p);
        p = Utility.getRequestCommonInfoMap();
        p.put("username", phone);
        p.put("password", "abc12345");
        // The SMS code comes from the server's record of the sendCode call just made.
        p.put("smsCode", Harness.server().lastCode(phone, "registerCode"));
        JSONObject session = call("user/register", p).getJSONObject("data").getJSONObject("session");
        // Stores sid, user id and phone the way a login would, then loads user info, so the tab
        // opens signed in.
        AccountUtils.saveAccount(AppContext.getContext(), session.getString("sid"), session.getString("userId"), phone);
        UserInfoManager.getInstance().load();
        Activity main = Robolectric.buildActivity(MainTabActivity.class, new Intent().putExtra("JUMP_TAB", 2)).setup().get();
        Harness.pump(500);
        // Each call removes one queued intent; the empty loop drains them all so that a later open
        // sees only the entry's own start.
        while (shadowOf(main).getNextStartedActivity() != null) {
            // the tab's permission request
        }
        return main;
    }

    private static JSONObject call(String verb, HashMap<String, Object> params) throws Exception {
        // A one-element array lets the anonymous listener hand back the parsed JSON.
        final JSONObject[] answer = new JSONObject[1];
        new BaseJsonDao<>("https://api.lender.example/userproduct/api/3.0.0/" + verb, Request.Method.POST, true,
                new VolleyListenerHelper() {
                    public void handleSuccess(JSONObject oriData, ServerResponse response) {
                        answer[0] = oriData;
                    }

                    // Failures leave answer[0] null; the wait then times out after 5 seconds and
                    // call returns null.
                    public void handleFail(VolleyError error) {
                    }
                }, params).requestDataAsync();
        Harness.pumpUntil(5000, new Callable<Boolean>() {
            public Boolean call() {
                return answer[0] != null;
            }
        });
        return answer[0];
    }

    /** Taps the entry and builds the screen it starts (after the stand-in's answer where one decides it). */
    private static Activity open(final Activity from, int id) throws Exception {
        from.findViewById(id).performClick();
        Harness.pumpUntil(5000, new Callable<Boolean>() {
            public Boolean call() {
                // peek leaves the intent queued so that the get below can take it.
                return shadowOf(from).peekNextStartedActivity() != null;
            }
        });
        Intent next = shadowOf(from).getNextStartedActivity();
        Activity activity = Robolectric.buildActivity(
                Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        Harness.pump(1000);
        return activity;
    }

    private static void confirm() {
        // Pumps before and after, so the dialog is showing when clicked and its click is handled.
        Harness.pump(100);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Harness.pump(100);
    }

    private static Callable<Boolean> finishing(final Activity activity) {
        return new Callable<Boolean>() {
            public Boolean call() {
                return activity.isFinishing();
            }
        };
    }

    private static void refreshConfig(final int versionCode) throws Exception {
        // GetConfigDao gets a null listener; success is read from ConfigInfoManager instead,
        // waiting until its latest version code equals versionCode.
        new GetConfigDao(null).getConfig();
        Harness.pumpUntil(5000, new Callable<Boolean>() {
            public Boolean call() {
                return ConfigInfoManager.getInstance().getConfigInfo().getUpgradeInfo().latestVersionCode == versionCode;
            }
        });
    }
}

/*
 * Robolectric tests of the profile forms against the server from Harness. Each test first signs up
 * a fresh phone number through login, which uses the app's own request classes. Forms are filled
 * through type for text fields and pick for wheel dialogs. pick drives each WheelView with
 * synthetic touch drags from turn, then confirms. After a save, a test reads what reached the
 * server through sections or through its event log. Tests cover identity, contacts, work,
 * validation order, forms locked during a loan, and the contact version store.
 */
package cn.evralin.wugb.auth;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.google.gson.JsonObject;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import cn.evralin.wugb.AppContext;
import cn.evralin.wugb.Harness;
import cn.evralin.wugb.R;
import cn.evralin.wugb.account.AccountUtils;
import cn.evralin.wugb.account.configinfo.ConfigInfoManager;
import cn.evralin.wugb.account.userinfo.UserInfoManager;
import cn.evralin.wugb.activity.auth.ContactInfoActivity;
import cn.evralin.wugb.activity.auth.IdentityInfoActivity;
import cn.evralin.wugb.activity.auth.WorkInfoActivity;
import cn.evralin.wugb.network.dao.BaseJsonDao;
import cn.evralin.wugb.network.dao.ServerResponse;
import cn.evralin.wugb.network.dao.VolleyListenerHelper;
import cn.evralin.wugb.utils.ImageUtil;
import cn.evralin.wugb.utils.SharedPreferencesUtil;
import cn.evralin.wugb.utils.Utility;
import cn.evralin.wugb.vo.profile.Realname;
import cn.evralin.wugb.utils.phoneinfo.ContactVersion.ContactVersion;
import cn.evralin.wugb.widget.WheelView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    /**
     * One server for all the tests in the class.
     */
    @BeforeClass
    public static void startServer() {
        Harness.server();
    }

    @Test
    public void identityFilledThroughPickersSavesShowsMaskedAndGoesOnToContacts() throws Exception {
        // Sets a scanned realname on the user info before the form opens. The form is asserted to
        // show the scanned name.
        String phone = login("13700000001");
        Realname scanned = new Realname(); // the ID-card scan misread both; the user corrects them below
        scanned.realname = "张二";
        scanned.cardId = "110105199003071230";
        UserInfoManager.getInstance().getUserInfo().setRealname(scanned);
        Activity a = Robolectric.buildActivity(IdentityInfoActivity.class).setup().get();
        Harness.pump(500);
        assertEquals("张二", ((TextView) a.findViewById(R.id.name)).getText().toString());
        // Rows are zero-based. For these two pickers the saved codes asserted below are one
        // higher: eduDegree 4 and marryStatus 2.
        pick(a, R.id.education, 3);       // 本科
        pick(a, R.id.marriage, 1);        // 已婚
        // Three rows for three cascaded wheels, turned in order from the first wheel to the third.
        pick(a, R.id.home_address, 2, 1, 2); // 广东省 深圳市 南山区
        pick(a, R.id.live_address, 3, 0, 1); // 浙江省 杭州市 西湖区
        type(a, R.id.name, "张三");
        // A 14-digit card number shows the tip. The full 18-digit number hides it again.
        type(a, R.id.id_card_num, "11010519900307");
        assertEquals(View.VISIBLE, a.findViewById(R.id.identify_num_tips).getVisibility());
        type(a, R.id.id_card_num, "110105199003071234");
        assertEquals(View.GONE, a.findViewById(R.id.identify_num_tips).getVisibility());
        type(a, R.id.home_address_detail, "南山大道一号");
        type(a, R.id.live_address_detail, "文三路二号");
        type(a, R.id.school, "浙江大学城市学院");
        type(a, R.id.QQ, "123456");
        a.findViewById(R.id.next).performClick();
        // The form finishes after a successful save. The intent it started goes on to contacts
        // with needNext set.
        assertTrue(Harness.pumpUntil(5000, finished(a)));
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(ContactInfoActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("needNext", false));

        String s = sections(phone).toString();
        // Checks the server's stored sections for the corrected name and card, the two codes, both
        // district codes and the QQ account.
        assertTrue(s, s.contains("\"realname\":\"张三\"") && s.contains("110105199003071234") && s.contains("\"eduDegree\":4") && s.contains("\"marryStatus\":2")
                && s.contains("\"district\":440303") && s.contains("\"district\":330102") && s.contains("\"account\":\"123456\""));

        // Reopening the form shows the name and card masked, keeping only the last character of
        // the name and the last four digits of the card. The name field is disabled.
        Activity again = Robolectric.buildActivity(IdentityInfoActivity.class).setup().get();
        String shown = Harness.texts(again);
        assertTrue(shown, shown.contains("*三") && shown.contains("**************1234") && shown.contains("本科")
                && shown.contains("已婚") && shown.contains("广东省 深圳市 南山区") && shown.contains("浙江省 杭州市 西湖区"));
        assertFalse(again.findViewById(R.id.name).isEnabled());

        // a refused save says why
        Harness.pump(500);
        // With the session id replaced, the server refuses the save. The toast shows its message
        // and the form stays open.
        SharedPreferencesUtil.putStringValue(again, SharedPreferencesUtil.SID, "expired");
        again.findViewById(R.id.next).performClick();
        assertTrue(Harness.pumpUntil(5000, new Callable<Boolean>() {
            public Boolean call() {
                return "请先登录".equals(ShadowToast.getTextOfLatestToast());
            }
        }));
        assertFalse(again.isFinishing());
    }

    @Test
    public void contactsPickedAndTypedSaveAndContinueToWork() throws Exception {
        String phone = login("13700000002");
        // Registers PhoneContacts under the contacts authority, so the picker's result URI
        // resolves to it.
        Robolectric.setupContentProvider(PhoneContacts.class, "com.android.contacts");
        Activity a = Robolectric.buildActivity(ContactInfoActivity.class,
                new Intent().putExtra("needNext", true)).setup().get();
        pick(a, R.id.relation1, 0);   // 父母
        pick(a, R.id.relation2, 3);
        type(a, R.id.name1, "小明");
        type(a, R.id.phone1, "13912345678");
        a.findViewById(R.id.pick2).performClick();
        Intent pick = shadowOf(a).getNextStartedActivity();
        // Returns a contact URI as the picker would. The provider's "+86 138-1234-5678" appears in
        // the field as 13812345678, without country code, spaces or dashes.
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://com.android.contacts/data/1")));
        assertEquals("13812345678", ((TextView) a.findViewById(R.id.phone2)).getText().toString());
        // The first name is rejected with the contact-name error. The pause then shows that no
        // contact section reached the server.
        a.findViewById(R.id.save).performClick();
        assertEquals(a.getString(R.string.acc_input_error_contact_name), ShadowToast.getTextOfLatestToast());
        Harness.pump(300);
        assertFalse(sections(phone).has("contact"));

        type(a, R.id.name1, "王建国");
        a.findViewById(R.id.save).performClick();
        assertTrue(Harness.pumpUntil(5000, finished(a)));
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(WorkInfoActivity.class.getName(), next.getComponent().getClassName());
        // Both contacts are stored, the typed one and the picked one. Reopening the form shows the
        // picked name.
        assertEquals(2, UserInfoManager.getInstance().getUserInfo().getContact().size());
        String saved = sections(phone).get("contact").toString();
        assertTrue(saved, saved.contains("王建国") && saved.contains("李秀英") && saved.contains("\"relationship\":1"));
        assertTrue(Harness.texts(Robolectric.buildActivity(ContactInfoActivity.class).setup().get()).contains("李秀英"));
    }

    @Test
    public void workFilledThroughPickersSavesAndReadsBack() throws Exception {
        String phone = login("13700000003");
        Activity a = Robolectric.buildActivity(WorkInfoActivity.class).setup().get();
        Harness.pump(500);
        type(a, R.id.company, "杭州示例科技公司");
        type(a, R.id.phone_dis, "0571");
        type(a, R.id.phone, "88886666");
        // The position picker needs a sector first, so tapping it now only toasts the sector
        // error.
        a.findViewById(R.id.position).performClick(); // no sector yet
        assertEquals(a.getString(R.string.str_input_error_work_cate), ShadowToast.getTextOfLatestToast());
        pick(a, R.id.work, 1);        // 专业技术人员
        pick(a, R.id.position, 2);    // 医护人员
        pick(a, R.id.income, 3);      // 6000-10000元
        type(a, R.id.workDepart, "放射科");
        a.findViewById(R.id.workTime).performClick();
        android.app.AlertDialog date = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        ((DatePicker) date.findViewById(R.id.datepicker)).updateDate(2018, 2, 1); // the user turns to March 2018
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        pick(a, R.id.work_address, 3, 0, 2); // 浙江省 杭州市 滨江区
        type(a, R.id.work_address_detail, "江南大道三号");
        a.findViewById(R.id.save).performClick();
        assertTrue(Harness.pumpUntil(5000, finished(a)));

        String job = sections(phone).get("job").toString();
        // Checks the codes stored for the chosen position and income, the hire month, and the work
        // district.
        assertTrue(job, job.contains("\"hireDate\":\"201803\"") && job.contains("\"positionId\":203")
                && job.contains("\"incomeRankId\":4") && job.contains("\"companyAddrDistrict\":330103"));
        String shown = Harness.texts(Robolectric.buildActivity(WorkInfoActivity.class).setup().get());
        assertTrue(shown, shown.contains("专业技术人员") && shown.contains("医护人员") && shown.contains("6000-10000元")
                && shown.contains("201803") && shown.contains("浙江省 杭州市 滨江区"));
    }

    @Test
    public void firstInvalidFieldIsToastedAndNothingIsSent() throws Exception {
        String phone = login("13700000004");
        // Counts submitEvent entries in the server's event log before the attempt. An unchanged
        // count afterwards shows that nothing was submitted.
        int submits = Collections.frequency(Harness.server().eventOpTypes(), "submitEvent");
        Activity id = Robolectric.buildActivity(IdentityInfoActivity.class).setup().get();
        type(id, R.id.name, "张三");
        type(id, R.id.id_card_num, "110105199003071234");
        // The name, card and school are filled but no home address is picked. The toast names the
        // home address, since that check runs before the others reached.
        type(id, R.id.school, "ab");  // the home address comes first in the checks
        id.findViewById(R.id.next).performClick();
        assertEquals(id.getString(R.string.str_input_error_home_location), ShadowToast.getTextOfLatestToast());
        Harness.pump(500);
        assertEquals(0, sections(phone).size());
        assertEquals(submits, Collections.frequency(Harness.server().eventOpTypes(), "submitEvent"));
    }

    @Test
    public void whileALoanIsUnderWayTheFormsCannotBeSaved() throws Exception {
        login("13700000005"); // a complete profile and a loan under review
        // Builds a complete profile and an open loan with direct requests, without the forms. The
        // photos are a one-byte temp file posted under the three photo keys.
        call("user/saveIdentityAllV2", "realname", "张三", "cardId", "110105199003071234");
        call("job/saveJob", "hireDate", "201803");
        call("user/saveContact", "contact", "[{\"name\":\"王建国\",\"phone\":\"13912345678\"}]");
        File img = File.createTempFile("photo", ".jpg");
        Files.write(img.toPath(), new byte[]{1});
        HashMap<String, File> files = new HashMap<String, File>();
        for (String k : new String[]{"face", "idCard1", "idCard2"}) files.put(k, img);
        ImageUtil.post("https://api.lender.example/userproduct/api/3.0.0/user/uploadPersonalPhoto",
                Utility.getRequestCommonInfoMap(), files);
        call("bank/addCard", "bankId", "1", "cardNo", "6222020200112233445", "mobile", "13700000005");
        call("loan/applyBorrow", "amount", "500", "period", "7", "productId", "1", "cardId", "1");
        for (Class<? extends Activity> form : new Class[]{IdentityInfoActivity.class, WorkInfoActivity.class}) {
            ShadowToast.reset();
            Activity a = Robolectric.buildActivity(form).setup().get();
            // Waits up to 5 s for any toast. Each form must then show a disabled save button and
            // the in-progress message.
            Harness.pumpUntil(5000, new Callable<Boolean>() {
                public Boolean call() {
                    return ShadowToast.getTextOfLatestToast() != null;
                }
            });
            assertFalse(a.findViewById(R.id.save).isEnabled());
            assertTrue(ShadowToast.getTextOfLatestToast().contains("正在处理中"));
        }
    }

    @Test
    public void contactVersionIsStoredReadAndUpdatedThroughTheProvider() {
        // An id with no stored version reads as "0". save2DB inserts a version and updateVersion
        // replaces it.
        assertEquals("0", ContactVersion.getVersionFromDB(7));
        ContactVersion.save2DB(7, "3");
        assertEquals("3", ContactVersion.getVersionFromDB(7));
        ContactVersion.updateVersion(7, "4");
        assertEquals("4", ContactVersion.getVersionFromDB(7));
    }

    /** The phone's contacts, as the picker's answer points into them. */
    public static class PhoneContacts extends ContentProvider {
        public boolean onCreate() { return true; }
        public Cursor query(Uri uri, String[] projection, String sel, String[] args, String order) {
            MatrixCursor c = new MatrixCursor(projection);
            c.addRow(new Object[]{"李秀英", "+86 138-1234-5678"});
            return c;
        }
        public String getType(Uri uri) { return null; }
        public Uri insert(Uri uri, ContentValues values) { return null; }
        public int delete(Uri uri, String sel, String[] args) { return 0; }
        public int update(Uri uri, ContentValues values, String sel, String[] args) { return 0; }
    }

    /** Signs a new user up through the app's request classes and keeps the session. */
    private static String login(String phone) throws Exception {
        // Waits up to 5 s for the start config. The result is not checked, so a slow sync only
        // delays the test.
        Harness.pumpUntil(5000, new Callable<Boolean>() {
            public Boolean call() {
                return ConfigInfoManager.getInstance().getConfigInfo() != null;
            }
        });
        call("user/sendCode", "phone", phone, "type", "registerCode");
        // Registers with the code the server recorded for the phone. The session's sid and userId
        // are then stored as the app's account and the user info is reloaded.
        JSONObject session = call("user/register", "username", phone, "password", "abc123",
                "smsCode", Harness.server().lastCode(phone, "registerCode")).getJSONObject("session");
        AccountUtils.saveAccount(AppContext.getContext(), session.getString("sid"), session.getString("userId"), phone);
        UserInfoManager.getInstance().load();
        return phone;
    }

    /**
     * Sends one POST through BaseJsonDao with the app's common parameters plus the key and value
     * pairs. kv must hold an even number of entries. Only a success fills the one-slot array; the
     * test then asserts isSuccess and returns the answer's data.
     */
    private static JSONObject call(String path, String... kv) throws Exception {
        HashMap<String, Object> params = Utility.getRequestCommonInfoMap();
        for (int i = 0; i < kv.length; i += 2) params.put(kv[i], kv[i + 1]);
        final ServerResponse[] answer = new ServerResponse[1];
        new BaseJsonDao<Object>("https://api.lender.example/userproduct/api/3.0.0/" + path, Request.Method.POST, true, new VolleyListenerHelper() {
            public void handleSuccess(JSONObject oriData, ServerResponse response) {
                answer[0] = response;
            }

            public void handleFail(VolleyError error) {
            }
        }, null, params).requestDataAsync();
        Harness.pumpUntil(5000, new Callable<Boolean>() {
            public Boolean call() {
                return answer[0] != null;
            }
        });
        assertTrue(path, answer[0].isSuccess);
        return answer[0].data;
    }

    private static JsonObject sections(String phone) {
        // The server's record of what was saved for this phone, grouped by section name.
        return Harness.server().userState(phone).getAsJsonObject("sections");
    }

    private static void type(Activity a, int id, String s) {
        ((TextView) a.findViewById(id)).setText(s);
    }

    /** Opens the field's wheel dialog, turns each wheel to its row and confirms. */
    private static void pick(Activity a, int id, int... rows) {
        // The click opens the field's dialog. Idling then lays the dialog out, so the wheels have
        // their real heights before they are turned.
        a.findViewById(id).performClick();
        android.support.v7.app.AlertDialog d = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        ShadowLooper.idleMainLooper();
        // Collects the wheels depth-first in view order. rows[i] is applied to the i-th wheel
        // found.
        List<WheelView> w = wheels(d.getWindow().getDecorView(), new ArrayList<WheelView>());
        for (int i = 0; i < rows.length; i++) turn(w.get(i), rows[i]);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static List<WheelView> wheels(View v, List<WheelView> found) {
        if (v instanceof WheelView) found.add((WheelView) v);
        else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) wheels(((ViewGroup) v).getChildAt(i), found);
        }
        return found;
    }

    /** A slow finger drag from the selected row to the wanted one; the wheel settles on release. */
    private static void turn(WheelView w, int row) {
        // A WheelView is always measured to five rows, so a fifth of its height is one row.
        int rowHeight = w.getHeight() / 5;
        // From row 0 to row 3 with 80 px rows, dy is 240. The finger moves up 24 px every 100 ms
        // for 1 s, which scrolls the content down by three rows.
        float dy = (row - w.getSeletedIndex()) * rowHeight;
        long t = SystemClock.uptimeMillis();
        float x = w.getWidth() / 2f, y = w.getHeight() / 2f;
        w.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int k = 1; k <= 10; k++) {
            w.dispatchTouchEvent(MotionEvent.obtain(t, t + k * 100, MotionEvent.ACTION_MOVE, x, y - dy * k / 10, 0));
        }
        // Lifting the finger posts the wheel's snap check. One second of looper time lets its 50
        // ms polls settle, and the new index is asserted.
        w.dispatchTouchEvent(MotionEvent.obtain(t, t + 1100, MotionEvent.ACTION_UP, x, y - dy, 0));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(row, w.getSeletedIndex());
    }

    /**
     * True once the activity has called finish, as the forms do after a successful save.
     */
    private static Callable<Boolean> finished(final Activity a) {
        return new Callable<Boolean>() {
            public Boolean call() {
                return a.isFinishing();
            }
        };
    }
}

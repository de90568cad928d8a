/*
 * Robolectric tests drive the ID-photo screen end to end against the Harness server. A user is
 * registered through the app's own DAO, the screen is opened, and face and ID-card captures arrive
 * as faked activity results instead of real camera or scanner runs. The scanner's full-frame
 * bitmaps are handed over through CaptureActivity's static image fields, so each one is set before
 * the matching scan result is delivered. Server-side progress is observed by pumping the main loop
 * until a polled condition on the user's server state holds or a timeout runs out.
 */
package cn.evralin.wugb.auth;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.widget.ImageView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.google.gson.JsonObject;
import com.sensetime.stlivenesslibrary.ui.LivenessActivity;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.concurrent.Callable;

import cn.evralin.wugb.Harness;
import cn.evralin.wugb.R;
import cn.evralin.wugb.account.AccountUtils;
import cn.evralin.wugb.account.userinfo.UserInfoManager;
import cn.evralin.wugb.activity.auth.TakePictureActivity;
import cn.evralin.wugb.network.dao.BaseJsonDao;
import cn.evralin.wugb.network.dao.ServerResponse;
import cn.evralin.wugb.network.dao.VolleyListenerHelper;
import cn.evralin.wugb.utils.Utility;
import exocr.exocrengine.EXIDCardResult;
import exocr.idcard.CaptureActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TakePictureTest {

    /**
     * Runs once before any test so the server is reachable before the first sign-up request goes
     * out.
     */
    @BeforeClass
    public static void startServer() {
        Harness.server();
    }

    @Test
    public void threeCapturesSavedAndUploadedCompleteThePhotoStep() throws Exception {
        final String phone = "13800008001";
        // Registers and saves the session first, so the user info read after the front scan and
        // the server state polled after Next belong to this phone.
        signUp(phone);
        TakePictureActivity screen = open();
        deliverFace(screen);
        // The screen reads these static fields when a scan result arrives, so they must be set
        // before scan() delivers the result for that side.
        CaptureActivity.IDCardFrontFullImage = picture(Color.BLUE);
        CaptureActivity.IDCardBackFullImage = picture(Color.GREEN);
        EXIDCardResult front = new EXIDCardResult();
        // Type 1 is used for the front slot here and type 2 for the back in back(); each scan
        // pairs the clicked slot with the matching type.
        front.type = 1;
        front.name = "张三";
        front.cardnum = "110101199001011234";
        front.address = "北京市东城区一号";
        scan(screen, R.id.idCard1Img, front);
        // Validity is a start-end pair of yyyyMMdd dates; its end part, 20991231, is what the
        // server later reports as idEndDate.
        scan(screen, R.id.idCard2Img, back("20200101-20991231"));
        assertNotNull(((ImageView) screen.findViewById(R.id.idCard2Img)).getDrawable());
        assertEquals("张三", UserInfoManager.getInstance().getUserInfo().getRealname().realname);

        // Next starts the uploads; completion is seen only through the server's photoComplete flag
        // becoming 1, polled for up to 15 seconds.
        screen.findViewById(R.id.next).performClick();
        assertTrue(Harness.pumpUntil(15000, new Callable<Boolean>() {
            public Boolean call() {
                return Harness.server().userState(phone).get("photoComplete").getAsInt() == 1;
            }
        }));
        JsonObject state = Harness.server().userState(phone);
        assertEquals("20991231", state.get("idEndDate").getAsString());
        String faceTime = state.getAsJsonObject("photos").getAsJsonObject("face").get("time").getAsString();
        // The face file is stored under APP_PATH with the server's recorded face time as its name
        // prefix, so a time T gives the file T + "face.jpg".
        final File face = new File(TakePictureActivity.APP_PATH, faceTime + "face.jpg");
        assertTrue(face.isFile());

        // A reopened screen takes the ID pictures from its cache and downloads the lost face picture.
        assertTrue(face.delete());
        final TakePictureActivity again = open();
        // Both conditions must hold before the 10-second timeout: the downloaded file is non-empty
        // and the face image view has a drawable.
        assertTrue(Harness.pumpUntil(10000, new Callable<Boolean>() {
            public Boolean call() {
                return face.length() > 0 && ((ImageView) again.findViewById(R.id.faceImg)).getDrawable() != null;
            }
        }));
        assertNotNull(((ImageView) again.findViewById(R.id.idCard1Img)).getDrawable());
    }

    @Test
    public void idCardExpiringWithinTenDaysIsRefusedAndLongTermIsTaken() throws Exception {
        signUp("13800008002");
        TakePictureActivity screen = open();
        CaptureActivity.IDCardBackFullImage = picture(Color.GREEN);
        String soon = new SimpleDateFormat("yyyyMMdd").format(System.currentTimeMillis() + 5 * 86400000L);
        scan(screen, R.id.idCard2Img, back("20100101-" + soon));
        assertEquals("您的身份证即将过期，请使用有效身份证", ShadowToast.getTextOfLatestToast());
        assertNull(((ImageView) screen.findViewById(R.id.idCard2Img)).getDrawable());

        scan(screen, R.id.idCard2Img, back("20100101-长期"));
        assertNotNull(((ImageView) screen.findViewById(R.id.idCard2Img)).getDrawable());
    }

    @Test
    public void frontScanWithoutLoadedUserInfoStillTakesThePicture() throws Exception {
        TakePictureActivity screen = open();
        CaptureActivity.IDCardFrontFullImage = picture(Color.BLUE);
        EXIDCardResult front = new EXIDCardResult();
        front.type = 1;
        front.cardnum = "110101199001011234";
        scan(screen, R.id.idCard1Img, front);
        assertNotNull(((ImageView) screen.findViewById(R.id.idCard1Img)).getDrawable());
    }

    private static TakePictureActivity open() throws Exception {
        // setup() takes the activity through create, start and resume; the 1.5-second pump lets
        // work posted to the main loop finish before the test touches views.
        TakePictureActivity screen = Robolectric.buildActivity(TakePictureActivity.class).setup().get();
        Harness.pump(1500);
        return screen;
    }

    private static void deliverFace(Activity screen) {
        // Camera permission is granted first, so the click is expected to start LivenessActivity,
        // which is checked below.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        screen.findViewById(R.id.faceImg).performClick();
        Intent started = shadowOf(screen).getNextStartedActivity();
        assertEquals(LivenessActivity.class.getName(), started.getComponent().getClassName());
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        picture(Color.RED).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        // The result carries motion index 0 and that frame's JPEG bytes under image0, here a red
        // 320x200 frame compressed at quality 90.
        shadowOf(screen).receiveResult(started, Activity.RESULT_OK,
                new Intent().putExtra("motion0", 0).putExtra("image0", jpeg.toByteArray()));
    }

    private static void scan(Activity screen, int slot, EXIDCardResult result) {
        screen.findViewById(slot).performClick();
        Intent started = shadowOf(screen).getNextStartedActivity();
        assertEquals(CaptureActivity.class.getName(), started.getComponent().getClassName());
        // The result code is CaptureActivity.REQUEST_DATA_ENTRY rather than RESULT_OK, and the
        // parsed card travels under the scanResult extra.
        shadowOf(screen).receiveResult(started, CaptureActivity.REQUEST_DATA_ENTRY,
                new Intent().putExtra("exocr.idcard.scanResult", result));
    }

    private static EXIDCardResult back(String validity) {
        EXIDCardResult back = new EXIDCardResult();
        back.type = 2;
        back.office = "北京市公安局东城分局";
        back.validdate = validity;
        return back;
    }

    /**
     * Solid 320x200 ARGB_8888 bitmap; distinct colours tell the face, front and back pictures
     * apart.
     */
    public static Bitmap picture(int color) {
        Bitmap bitmap = Bitmap.createBitmap(320, 200, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    /** Registers phone at the stand-in through the app's DAO and keeps the session as sign-up does. */
    public static void signUp(String phone) throws Exception {
        // Each request starts from the app's common parameter map; the code sent for registerCode
        // is then read back from the server to complete registration.
        HashMap<String, Object> code = Utility.getRequestCommonInfoMap();
        code.put("phone", phone);
        code.put("type", "registerCode");
        post("user/sendCode", code);
        HashMap<String, Object> reg = Utility.getRequestCommonInfoMap();
        reg.put("username", phone);
        reg.put("password", "abc12345");
        reg.put("smsCode", Harness.server().lastCode(phone, "registerCode"));
        // The session object in the register response supplies the sid and userId that are saved
        // as the account.
        JSONObject session = post("user/register", reg).data.optJSONObject("session");
        AccountUtils.saveAccount(RuntimeEnvironment.getApplication(), session.optString("sid"),
                session.optString("userId"), phone);
        UserInfoManager.getInstance().load();
    }

    private static ServerResponse post(String verb, HashMap<String, Object> params) throws Exception {
        // A one-element array lets the anonymous listener pass the response out of the callback;
        // handleFail leaves it null, so a failed request surfaces as the pumpUntil assertion
        // failing after 10 seconds.
        final ServerResponse[] answer = new ServerResponse[1];
        new BaseJsonDao<Object>("https://api.lender.example/userproduct/api/3.0.0/" + verb, Request.Method.POST, true,
                new VolleyListenerHelper() {
                    public void handleSuccess(JSONObject oriData, ServerResponse response) {
                        answer[0] = response;
                    }

                    public void handleFail(VolleyError error) {
                    }
                }, null, params).requestDataAsync();
        assertTrue(Harness.pumpUntil(10000, new Callable<Boolean>() {
            public Boolean call() {
                return answer[0] != null;
            }
        }));
        // A response that arrived but was not successful fails with the verb and the server's
        // message.
        assertTrue(verb + " " + answer[0].msg, answer[0].isSuccess);
        return answer[0];
    }
}

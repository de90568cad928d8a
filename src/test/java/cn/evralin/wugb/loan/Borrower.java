/*
 * Test helper that makes a signed-in user and its profile by sending the app's own Volley request
 * classes to the test server, then waiting for each answer. call is the core: it sends one request
 * and blocks the test by pumping until a callback fills the answer. signUp chains call to request
 * a code, register with the code the server recorded and save the session. It then runs fill for
 * each profile step in order, and later steps expect the earlier ones to be in place.
 */
package cn.evralin.wugb.loan;

import com.android.volley.Request;
import com.android.volley.VolleyError;

import org.json.JSONObject;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import cn.evralin.wugb.AppContext;
import cn.evralin.wugb.Harness;
import cn.evralin.wugb.account.AccountUtils;
import cn.evralin.wugb.account.userinfo.UserInfoManager;
import cn.evralin.wugb.network.dao.BaseJsonDao;
import cn.evralin.wugb.network.dao.ServerResponse;
import cn.evralin.wugb.network.dao.VolleyListenerHelper;
import cn.evralin.wugb.utils.ImageUtil;
import cn.evralin.wugb.utils.Utility;

/** Test support: a signed-in user made through the stand-in's endpoints with the app's own request classes. */
public final class Borrower {
    /**
     * Base URL for every call and for the photo upload. Each verb is appended to it, for example
     * API + "user/register".
     */
    static final String API = "https://api.lender.example/userproduct/api/3.0.0/";

    /** Sends verb with the session and the key, value pairs as the app does, and waits for the answer. */
    public static JSONObject call(String verb, int method, Object... kv) throws Exception {
        // Starts from the app's common request parameters, then adds the pairs. A key passed twice
        // keeps its last value, and an odd-length kv throws ArrayIndexOutOfBoundsException on the
        // missing value.
        HashMap<String, Object> p = Utility.getRequestCommonInfoMap();
        for (int k = 0; k < kv.length; k += 2) p.put((String) kv[k], kv[k + 1]);
        // One-element array so the anonymous listener can store the result in a variable the
        // method can still read after the callback.
        final JSONObject[] answer = new JSONObject[1];
        new BaseJsonDao<Object>(API + verb, method, true, new VolleyListenerHelper() {
            @Override
            public void handleSuccess(JSONObject oriData, ServerResponse response) {
                answer[0] = oriData;
            }

            @Override
            public void handleFail(VolleyError error) {
                // A failure stores an empty object so the wait ends at once. Callers that then
                // read "data" get a JSONException rather than a timeout.
                answer[0] = new JSONObject();
            }
        }, p).requestDataAsync();
        // The return value is ignored. If no callback arrives within 10 s, answer[0] is still null
        // and the method returns null.
        Harness.pumpUntil(10000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return answer[0] != null;
            }
        });
        return answer[0];
    }

    /** Registers and signs in phone, then fills the profile steps 1 to steps (see fill). */
    public static void signUp(String phone, int steps) throws Exception {
        int post = Request.Method.POST;
        call("user/sendCode", post, "phone", phone, "type", "registerCode");
        // The SMS code is read from the server's record of the last registerCode sent to this
        // phone, so sendCode must run first.
        JSONObject session = call("user/register", post, "username", phone, "password", "abc12345",
                "smsCode", Harness.server().lastCode(phone, "registerCode")).getJSONObject("data").getJSONObject("session");
        AccountUtils.saveAccount(AppContext.getContext(), session.getString("sid"), session.getString("userId"), phone);
        // Clears cached user info so later reads fetch it for the account just saved, not for an
        // earlier one.
        UserInfoManager.getInstance().clear();
        // steps 0 fills nothing. Steps run from 1 upward because each profile step follows the one
        // before it.
        for (int step = 1; step <= steps; step++) fill(phone, step);
    }

    /** Fills one profile step at the stand-in: 1 identity, 2 work, 3 contact, 4 photos, 5 a bank card. */
    public static void fill(String phone, int step) throws Exception {
        int post = Request.Method.POST;
        // Any step other than 1 to 4, including 0 or 6, falls through to adding a bank card.
        if (step == 1) {
            call("user/saveIdentityAllV2", post, "realname", "张三", "cardId", "110101199001011234", "eduDegree", 4);
        } else if (step == 2) {
            call("job/saveJob", post, "companyName", "示例公司", "hireDate", "2020-01-01");
        } else if (step == 3) {
            call("user/saveContact", post, "contact", "[{\"name\":\"李四\",\"phone\":\"13900000000\",\"relationship\":1}]");
        } else if (step == 4) {
            Map<String, File> files = new HashMap<String, File>();
            for (String part : new String[]{"face", "idCard1", "idCard2"}) {
                // Each photo is a temporary .jpg holding three bytes, enough to fill a multipart
                // part for face and both ID card sides.
                files.put(part, ImageUtil.byte2File(new byte[]{1, 2, 3}, File.createTempFile(part, ".jpg").getPath()));
            }
            // The upload goes through ImageUtil.post, not call, so no answer callback is waited on
            // here.
            ImageUtil.post(API + "user/uploadPersonalPhoto", Utility.getRequestCommonInfoMap(), files);
        } else {
            call("bank/addCard", post, "bankId", 1, "cardNo", "6222020000001234", "mobile", phone, "cardType", 1);
        }
    }
}

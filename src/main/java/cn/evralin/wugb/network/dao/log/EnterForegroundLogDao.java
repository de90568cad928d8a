/*
 * Reports the "WillEnterForeground" event with the same fields as the background event: account
 * UID, device ID, account phone and platform "ANDROID". getEnterForegroundLogDao logs a local
 * line, then posts the map via BaseJsonDao, whose result goes to the static listener.
 */
package cn.evralin.wugb.network.dao.log;

import android.content.Context;

import cn.evralin.wugb.account.AccountUtils;
import cn.evralin.wugb.network.dao.BaseJsonDao;
import cn.evralin.wugb.network.dao.ServerResponse;
import cn.evralin.wugb.network.dao.VolleyListenerHelper;
import cn.evralin.wugb.utils.DeviceUtil;
import cn.evralin.wugb.utils.LogUtil;

import com.android.volley.Request;
import com.android.volley.VolleyError;

import java.util.HashMap;

import org.json.JSONObject;

//app进入前台接口

public class EnterForegroundLogDao {

    /**
     * Kept only so getAccountUID can be called when the event is sent.
     */
    private Context context;

    public EnterForegroundLogDao(Context context) {

        this.context = context;
    }

    public void getEnterForegroundLogDao() {

        HashMap<String, Object> params = new HashMap<>();
        params.put("platform", "ANDROID");
        params.put("userId", AccountUtils.getAccountUID(context));
        params.put("deviceId", DeviceUtil.mDeviceId);
        params.put("username", AccountUtils.getAccountPhone());
        params.put("opType", "WillEnterForeground");
        // getAccountPhone is called again here, so the logged username comes from a second read,
        // not from the map.
        LogUtil.i("EventLog", "username=" + AccountUtils.getAccountPhone() + "," + "WillEnterForeground");

        BaseJsonDao dao = new BaseJsonDao("https://api.eventlog.example/userproduct/api/3.0.0/eventLog/addLogV2", Request.Method.POST, true, logListener, params);
        dao.requestDataAsync();
    }

    /**
     * Shared by every instance because it is static; both handlers are empty, so replies and
     * errors are ignored.
     */
    private static VolleyListenerHelper logListener = new VolleyListenerHelper() {


        @Override
        public void handleSuccess(JSONObject oriData, ServerResponse response) {
        }

        @Override
        public void handleFail(VolleyError error) {

        }
    };
}

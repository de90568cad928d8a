/*
 * Reports an app-start event to the remote event log. getBeginAppLogDao puts the platform, account
 * UID, device ID, account phone and the fixed "beginApp" op type into a map. It writes one local
 * log line, then posts the map through BaseJsonDao with the shared static listener.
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

//运行app接口

public class BeginAppLogDao {

    /**
     * Read only to look up the account UID when an event is built.
     */
    private Context context;

    public BeginAppLogDao(Context context) {

        this.context = context;
    }

    public void getBeginAppLogDao() {

        HashMap<String, Object> params = new HashMap<>();
        params.put("platform", "ANDROID");
        params.put("userId", AccountUtils.getAccountUID(context));
        params.put("deviceId", DeviceUtil.mDeviceId);
        params.put("username", AccountUtils.getAccountPhone());
        params.put("opType", "beginApp");
        LogUtil.i("EventLog", "username=" + AccountUtils.getAccountPhone() + "," + "beginApp");

        // The server's reply goes to logListener, not to the caller, which gets no result back.
        BaseJsonDao dao = new BaseJsonDao("https://api.eventlog.example/userproduct/api/3.0.0/eventLog/addLogV2", Request.Method.POST, true, logListener, params);
        dao.requestDataAsync();
    }

    /**
     * Static, so one listener serves every instance; both callbacks have empty bodies, so nothing
     * reacts to success or failure.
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

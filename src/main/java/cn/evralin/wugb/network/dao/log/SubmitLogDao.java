/*
 * Reports a submit action as opType "submitEvent". getSubmitLog builds a map from the account UID,
 * device ID, phone, page and operation name, and writes one local log line. It then posts the map
 * through BaseJsonDao to the event log, with the reply handled by a static listener.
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

//提交接口

public class SubmitLogDao {

    /**
     * Only passed to getAccountUID when building the event.
     */
    private Context context;

    public SubmitLogDao(Context context) {

        this.context = context;
    }

    /**
     * Posts a "submitEvent" event for page and opName.
     */
    public void getSubmitLog(String page, String opName) {

        HashMap<String, Object> params = new HashMap<>();
        params.put("platform", "ANDROID");
        params.put("userId", AccountUtils.getAccountUID(context));
        params.put("deviceId", DeviceUtil.mDeviceId);
        params.put("username", AccountUtils.getAccountPhone());
        params.put("opPage", page);
        params.put("opType", "submitEvent");
        params.put("opName", opName);
        // With page "order" and opName "pay" the line is
        // "username=<phone>,submitEvent,opPage=order,opName=pay"; null arguments print as "null".
        LogUtil.i("EventLog", "username=" + AccountUtils.getAccountPhone() + "," + "submitEvent," + "opPage=" + page + ",opName=" + opName);

        BaseJsonDao dao = new BaseJsonDao("https://api.eventlog.example/userproduct/api/3.0.0/eventLog/addLogV2", Request.Method.POST, true, logListener, params);
        dao.requestDataAsync();
    }

    /**
     * Static, so one listener serves every instance; its empty handlers drop both replies and
     * errors.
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

/*
 * Reports a "buttoneEnd" event to the remote event log for a page and an operation name.
 * getButtonLog fills a map with the account UID, phone, device ID, page and name, and logs one
 * line locally. It then hands the map to BaseJsonDao for a POST whose outcome goes to the static
 * listener.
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

//点击结束接口

public class ButtonLogDao {

    /**
     * Needed only for AccountUtils.getAccountUID; the phone number is read without it.
     */
    private Context context;

    public ButtonLogDao(Context context) {

        this.context = context;
    }

    /**
     * Posts a "buttoneEnd" event, with page sent as opPage and opName as opName. No value is
     * checked, so null or empty input is passed on as given.
     */
    public void getButtonLog(String page, String opName) {

        HashMap<String, Object> params = new HashMap<>();
        params.put("platform", "ANDROID");
        params.put("userId", AccountUtils.getAccountUID(context));
        params.put("deviceId", DeviceUtil.mDeviceId);
        params.put("username", AccountUtils.getAccountPhone());
        params.put("opPage", page);
        params.put("opType", "buttoneEnd");
        params.put("opName", opName);
        // With page "home" and opName "save" this writes
        // "username=<phone>,buttoneEnd,opPage=home,opName=save"; a null argument prints as "null".
        LogUtil.i("EventLog", "username=" + AccountUtils.getAccountPhone() + "," + "buttoneEnd," + "opPage=" + page + ",opName=" + opName);

        BaseJsonDao dao = new BaseJsonDao("https://api.eventlog.example/userproduct/api/3.0.0/eventLog/addLogV2", Request.Method.POST, true, logListener, params);
        dao.requestDataAsync();
    }

    /**
     * One static listener is shared by all instances; its callbacks are empty, so results and
     * errors are dropped.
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

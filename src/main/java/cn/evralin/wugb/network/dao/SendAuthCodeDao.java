/*
 * Asks the server to send a verification code by text message or voice call, and reports the
 * outcome through AuthListener. getCode posts the phone number, code type and send type along with
 * the common parameters. An accepted answer goes to onSuccess as raw JSON, and a refusal goes to
 * onFail with the server's message. A network failure shows a local message as a toast and also
 * reports it.
 */
package cn.evralin.wugb.network.dao;

import android.widget.Toast;

import cn.evralin.wugb.AppContext;
import cn.evralin.wugb.R;
import cn.evralin.wugb.utils.NetworkUtil;
import cn.evralin.wugb.utils.Utility;

import com.android.volley.Request;
import com.android.volley.VolleyError;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 发送短信/语音验证码
 */
public class SendAuthCodeDao {
    /**
     * Called on every callback path without a null check, so it must be given.
     */
    private AuthListener authListener;

    public interface AuthListener {
        void onSuccess(String json);

        void onFail(String msg);
    }

    public SendAuthCodeDao(AuthListener listener) {
        authListener = listener;
    }

    /**
     * type: registerCode / forgetPasswordCode / changePhoneCode / phoneServiceCode ...; sendType: sms / voice
     */
    public void getCode(String phone, String type, String sendType) {
        HashMap<String, Object> params = Utility.getRequestCommonInfoMap();
        params.put("phone", phone);
        params.put("type", type);
        params.put("sendType", sendType);
        new BaseJsonDao<Object>("https://api.lender.example/userproduct/api/3.0.0/user/sendCode", Request.Method.POST,
                true, listener, null, params).requestDataAsync();
    }

    private VolleyListenerHelper listener = new VolleyListenerHelper() {
        @Override
        public void handleSuccess(JSONObject oriData, ServerResponse response) {
            if (response.isSuccess) {
                authListener.onSuccess(oriData.toString());
            } else {
                // The server's own message is passed on unchanged.
                authListener.onFail(response.msg);
            }
        }

        @Override
        public void handleFail(VolleyError error) {
            // When the network type name is UNKNOW, the no-network text is used; otherwise the
            // server-error text is used.
            String msg = AppContext.getContext().getString("UNKNOW".equals(NetworkUtil.getNetworkTypeName())
                    ? R.string.str_no_net : R.string.str_server_error);
            Toast.makeText(AppContext.getContext(), msg, Toast.LENGTH_SHORT).show();
            // The listener receives the same text that was just shown as a toast.
            authListener.onFail(msg);
        }
    };
}

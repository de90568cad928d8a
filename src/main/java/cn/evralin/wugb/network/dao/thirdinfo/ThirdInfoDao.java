/*
 * Runs a two-step chain for a third-party account: a GET to the platform's profile URL, then a
 * POST of that profile to the server's save-info endpoint. The platform id comes from the profile
 * URL's query string, not the profile body, looked up by idKey; the display name is read from the
 * profile by nameKey. Errors at either step and the save answer all end at the caller's
 * listenerHelper, each guarded for null. The fetched profile itself is never passed to the caller.
 */
package cn.evralin.wugb.network.dao.thirdinfo;

import android.net.Uri;

import cn.evralin.wugb.network.VolleyNetwork;
import cn.evralin.wugb.network.dao.BaseJsonDao;
import cn.evralin.wugb.network.dao.ServerResponse;
import cn.evralin.wugb.network.dao.VolleyListenerHelper;
import cn.evralin.wugb.utils.LogUtil;
import cn.evralin.wugb.utils.Utility;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Shared by the three platform DAOs: fetches the platform's user info, then saves it with
 * user/saveThirdInfo and hands that answer to the listener (which may be null).
 */
class ThirdInfoDao {
    private static final String TAG = ThirdInfoDao.class.getSimpleName();

    /**
     * The caller's callbacks; when null, every result of the chain is dropped.
     */
    private VolleyListenerHelper listenerHelper;
    private String channel;
    private String idKey;
    private String nameKey;

    ThirdInfoDao(VolleyListenerHelper listenerHelper, String channel, String idKey, String nameKey) {
        this.listenerHelper = listenerHelper;
        this.channel = channel;
        this.idKey = idKey;
        this.nameKey = nameKey;
    }

    void request(final String url) {
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject info) {
                        LogUtil.i(TAG, channel + " info=" + info);
                        // The id is parsed from the request URL itself, e.g. for a URL ending in
                        // ?uid=123 and idKey "uid" this passes "123"; a missing parameter passes
                        // null.
                        saveInfo(Uri.parse(url).getQueryParameter(idKey), info);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (listenerHelper != null) {
                            listenerHelper.handleFail(error);
                        }
                    }
                });
        VolleyNetwork.getRequestQueue().add(request);
    }

    private void saveInfo(String openId, JSONObject info) {
        HashMap<String, Object> params = Utility.getRequestCommonInfoMap();
        // Overwrites the channel value the common map already holds with the platform name.
        params.put("channel", channel);
        params.put("openId", openId);
        // optString yields an empty string when the profile lacks nameKey, so nickname is never
        // null.
        params.put("nickname", info.optString(nameKey));
        // The whole profile is sent as a single JSON string field.
        params.put("info", info.toString());
        new BaseJsonDao<Object>("https://api.lender.example/userproduct/api/3.0.0/user/saveThirdInfo", Request.Method.POST,
                true, saveListener, null, params).requestDataAsync();
    }

    /**
     * Relays the save answer unchanged, including failed statuses; as a VolleyListenerHelper with
     * default settings it also toasts a failed save's msg.
     */
    private VolleyListenerHelper saveListener = new VolleyListenerHelper() {
        @Override
        public void handleSuccess(JSONObject oriData, ServerResponse response) {
            if (listenerHelper != null) {
                listenerHelper.handleSuccess(oriData, response);
            }
        }

        @Override
        public void handleFail(VolleyError error) {
            if (listenerHelper != null) {
                listenerHelper.handleFail(error);
            }
        }
    };
}

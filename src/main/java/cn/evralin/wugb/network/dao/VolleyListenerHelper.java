/*
 * Adapts Volley's two callbacks to a subclass's handleSuccess/handleFail pair. The response
 * listener wraps each JSON answer in a ServerResponse and may toast the server's msg when status
 * is not 1. It then calls handleSuccess even for a failed status, so subclasses must check
 * response.isSuccess. Transport errors go straight to handleFail. Both listeners are created once
 * per helper, so the getters hand the same instances to every request built from it.
 */
package cn.evralin.wugb.network.dao;

import android.text.TextUtils;
import android.widget.Toast;

import cn.evralin.wugb.AppContext;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import org.json.JSONObject;

/**
 * 类的介绍：请求回调。Turns the raw answer into a ServerResponse; a failed answer's msg is toasted
 * unless setToastInfo(false).
 */
public abstract class VolleyListenerHelper<T extends JSONObject> {
    /**
     * Read when an answer arrives, not when the listener is fetched, so setToastInfo called after
     * getResponseListener still takes effect.
     */
    private boolean toastInfo = true;

    public abstract void handleSuccess(JSONObject oriData, ServerResponse response);

    public abstract void handleFail(VolleyError error);

    /**
     * Returns this so it can be chained onto the constructor call.
     */
    public VolleyListenerHelper<T> setToastInfo(boolean toastInfo) {
        this.toastInfo = toastInfo;
        return this;
    }

    private final Response.Listener<JSONObject> responseListener = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject oriData) {
            ServerResponse response = new ServerResponse(oriData);
            // The toast needs all three: a failed status, toasting on, and a non-empty msg; a
            // successful answer never toasts, even with a msg.
            if (!response.isSuccess && toastInfo && !TextUtils.isEmpty(response.msg)) {
                Toast.makeText(AppContext.getContext(), response.msg, Toast.LENGTH_SHORT).show();
            }
            // Runs after the toast and for both statuses; e.g. {"status":0,"msg":"x"} reaches here
            // with isSuccess false.
            handleSuccess(oriData, response);
        }
    };

    private final Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            handleFail(error);
        }
    };

    public Response.Listener<JSONObject> getResponseListener() {
        return responseListener;
    }

    public Response.ErrorListener getErrorListener() {
        return errorListener;
    }
}

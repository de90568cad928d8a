/*
 * Builds and queues one Volley request whose parameters travel as a single JSON object under the
 * name reqData, optionally encrypted. A constructor records the url, method, encryption flag,
 * listener helper and parameter maps. requestDataAsync then turns GET parameters into a query
 * string and POST parameters into a form body, both through formatData and convertMap2JSONObject.
 * It adds an EncryptedJsonRequest to the shared queue from VolleyNetwork, so VolleyNetwork.init
 * must have run first.
 */
package cn.evralin.wugb.network.dao;

import cn.evralin.wugb.network.EncryptedJsonRequest;
import cn.evralin.wugb.network.VolleyNetwork;
import cn.evralin.wugb.utils.LogUtil;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类的介绍：json数据基类
 */
public class BaseJsonDao<T> extends Dao{
    public static final String TAG = BaseJsonDao.class.getSimpleName();
    public static final String DEFAULT_REQUEST_KEY = "reqData";

    private VolleyListenerHelper listenerHelper;
    private String url;
    private int method;

    private HashMap<String, T> mPostParams;
    private HashMap<String, T> mGetParams;

    private boolean needEncrypt = false;

    public BaseJsonDao(String requestUrl, int method, boolean needEncrypted,
                       VolleyListenerHelper listenerHelper, HashMap<String, T> getParams,
                       HashMap<String, T> postParams){
        this.listenerHelper = listenerHelper;
        mPostParams = postParams;
        mGetParams = getParams;
        url = requestUrl;
        this.method = method;
        needEncrypt = needEncrypted;

        LogUtil.i(TAG, "lihgdata 1=" + requestUrl);
    }

    /**
     * Places params by method: POST fills mPostParams, GET fills mGetParams, and any other method
     * leaves both null, so no parameters are sent.
     */
    public BaseJsonDao(String requestUrl, int method, boolean needEncrypted,
                       VolleyListenerHelper listenerHelper,
                       HashMap<String, T> params){
        this.listenerHelper = listenerHelper;
        url = requestUrl;
        this.method = method;

        if(method == Request.Method.POST){
            mPostParams = params;
        }else if(method == Request.Method.GET){
            mGetParams = params;
        }
        needEncrypt = needEncrypted;
        LogUtil.i(TAG, "lihgdata 2=" + requestUrl);
    }

    public void requestDataAsync() {
        String requestData = null;
        // Returns without sending anything, and without calling either listener, when a listener
        // or the url is missing.
        if (listenerHelper.getResponseListener() == null || listenerHelper.getErrorListener() == null || url == null) {
            return;
        }

        if (mGetParams != null) {
            // The url field itself is extended. For an unencrypted {"cardType":1},
            // ".../getCardList" becomes ".../getCardList?reqData=%7B%22cardType%22%3A1%7D".
            url = url + "?" + DEFAULT_REQUEST_KEY + "=" + formatData(mGetParams, needEncrypt);
        }

        if (mPostParams != null) {
            requestData = formatData(mPostParams, needEncrypt);
            // The body takes the form-style "reqData=<encoded JSON>". With the six-argument
            // constructor, one request can carry both this body and the query string.
            requestData = DEFAULT_REQUEST_KEY + "=" +requestData;
        }

        RequestQueue queue = VolleyNetwork.getRequestQueue();

        Request request = new EncryptedJsonRequest(needEncrypt,method,url,requestData, listenerHelper.getResponseListener(),
                listenerHelper.getErrorListener());

        // Allows 600000 ms, which is ten minutes, per attempt, with Volley's default retry count
        // and backoff multiplier.
        DefaultRetryPolicy retryPolicy = new DefaultRetryPolicy(600000,//设置超时的时间
                // 最大重试次数
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                // 重试补偿参数，每次重试的超时数在此因子基础上递增。
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        request.setRetryPolicy(retryPolicy);
        queue.add(request);
    }

    /**
     * Serialises params to JSON and encrypts the string first when needEncrypt is set. It then
     * URL-encodes the result as UTF-8, and returns null if that encoding is rejected.
     */
    private String formatData(HashMap<String, T> params, boolean needEncrypt) {
        String requestData = null;
        if (needEncrypt) {
            try {
                requestData = URLEncoder.encode(EncryptedJsonRequest.encryptString(convertMap2JSONObject(params)),"utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        } else {
            try {
                requestData = URLEncoder.encode(convertMap2JSONObject(params), "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return requestData;
    }

    private String convertMap2JSONObject(HashMap<String, T> params) {
        JSONObject jsonObject = null;
        if (params != null) {
            jsonObject = new JSONObject();
            //遍历该map
            try {
                Set<Map.Entry<String, T>> set = params.entrySet();//将map转换为一个set类型来遍历
                for(Map.Entry<String, T> entry : set){
                    // Values are added as Objects. A JSONException stops the loop but keeps the
                    // entries already added, and the HashMap's iteration order decides the key
                    // order.
                    jsonObject.put(entry.getKey(), entry.getValue());
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        String str = jsonObject.toString();
        // The logged string is the plain JSON, taken before any encryption.
        LogUtil.i(TAG, "lihgdata request ===" + str);
        return str;
    }
}

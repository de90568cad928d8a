package cn.evralin.wugb.network;

import android.util.Base64;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类的介绍：加密请求。BaseJsonDao has already put the encrypted "reqData=..." into the url or the
 * body; this request sends the body as a form and parses the plain JSON answer.
 */
public class EncryptedJsonRequest extends JsonRequest<JSONObject> {
    public static final String AES_KEY = "wUgB7rEqDaTa2k16";

    /**
     * needEncrypt only tells that the params were encrypted by BaseJsonDao; answers come back plain.
     */
    public EncryptedJsonRequest(boolean needEncrypt, int method, String url, String requestData,
                                Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(method, url, requestData, listener, errorListener);
    }

    @Override
    public String getBodyContentType() {
        return "application/x-www-form-urlencoded; charset=UTF-8";
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        try {
            String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers, PROTOCOL_CHARSET));
            return Response.success(new JSONObject(json), HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException | JSONException e) {
            return Response.error(new ParseError(e));
        }
    }

    /**
     * AES/ECB/PKCS5Padding with AES_KEY, UTF-8 text in, Base64 (NO_WRAP) out.
     */
    public static String encryptString(String plainJson) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(AES_KEY.getBytes("US-ASCII"), "AES"));
            return Base64.encodeToString(cipher.doFinal(plainJson.getBytes("UTF-8")), Base64.NO_WRAP);
        } catch (GeneralSecurityException | UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}

package cn.evralin.wugb.network.dao;

import org.json.JSONObject;

/**
 * 类的介绍：服务器返回。{"status":1,"data":...} or {"status":0,"error":"E...","msg":"..."};
 * data is null when the answer carries an array (callers read it from the raw JSON).
 */
public class ServerResponse {
    public boolean isSuccess;
    public JSONObject data;
    public String error;
    public String msg;

    public ServerResponse(JSONObject oriData) {
        isSuccess = oriData.optInt("status") == 1;
        data = oriData.optJSONObject("data");
        error = oriData.optString("error", null);
        msg = oriData.optString("msg", null);
    }
}

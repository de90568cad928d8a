/*
 * Fetches chosen parts of the user's profile, stores them, then hands the answer on. getUserInfo
 * turns each flag name into a request parameter set to 1 and sends a GET request. On an accepted
 * answer with data, the inner listener parses it into UserInfo, passes it to
 * UserInfoManager.updateInfo and posts a user-info-changed event. It then forwards the answer to
 * the caller's listener, if one was given.
 */
package cn.evralin.wugb.network.dao;

import cn.evralin.wugb.account.userinfo.UserInfo;
import cn.evralin.wugb.account.userinfo.UserInfoManager;
import cn.evralin.wugb.utils.AppStatusManager;
import cn.evralin.wugb.utils.JsonTool;
import cn.evralin.wugb.utils.LogUtil;
import cn.evralin.wugb.utils.Utility;

import com.android.volley.Request;
import com.android.volley.VolleyError;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 类的介绍：获取部分用户信息。Asks only for the named with* flags; the sections that come back
 * replace the saved ones (UserInfoManager.updateInfo merges), the others stay.
 */
public class GetSomeUserInfoDao {
    private static final String TAG = GetSomeUserInfoDao.class.getSimpleName();
    /**
     * The caller's listener. It may be null, and then answers are only stored.
     */
    private VolleyListenerHelper listenerHelper;

    public GetSomeUserInfoDao(VolleyListenerHelper vlHelper) {
        this(vlHelper, false);
    }

    /** toast: whether a refused answer's msg is shown (GetUserInfoDao shows it). */
    protected GetSomeUserInfoDao(VolleyListenerHelper vlHelper, boolean toast) {
        listenerHelper = vlHelper;
        // The inner listener field is initialised before the constructor body runs, so it already
        // exists here.
        listener.setToastInfo(toast);
    }

    public void getUserInfo(String... flags) {
        HashMap<String, Object> params = Utility.getMustRequestCommonInfoMap();
        // Each flag becomes name=1; for example, getUserInfo("withBorrow") adds withBorrow=1. With
        // no flags, only the common parameters are sent.
        for (String flag : flags) {
            params.put(flag, String.valueOf(1));
        }

        BaseJsonDao dao = new BaseJsonDao("https://api.loanapp.example/userproduct/api/3.0.0/user/getInfoV3", Request.Method.GET, true, listener, params, null);
        dao.requestDataAsync();
    }

    private VolleyListenerHelper listener = new VolleyListenerHelper() {
        @Override
        public void handleSuccess(JSONObject oriData, ServerResponse response) {
            // The answer is stored only when it is accepted and carries data, but the caller's
            // listener still hears about refusals below.
            if (response.isSuccess && response.data != null) {
                LogUtil.i(TAG, "部分用户信息 oriData=" + oriData);
                UserInfo userInfo = JsonTool.fromJson(response.data.toString(), UserInfo.class);
                UserInfoManager.getInstance().updateInfo(userInfo);
                // Posted after the update, so anyone reacting to the event reads the new values.
                AppStatusManager.getInstance().notifyEvent(AppStatusManager.StatusChangedEvent.TYPE_USERINFO_CHANGE, 0);
            }

            // Forwarded whether or not the answer was accepted, so callers check
            // response.isSuccess themselves.
            if (listenerHelper != null) {
                listenerHelper.handleSuccess(oriData, response);
            }
        }

        @Override
        public void handleFail(VolleyError error) {
            // A failure reaches only the caller; nothing stored changes.
            if (listenerHelper != null) {
                listenerHelper.handleFail(error);
            }
        }
    };
}

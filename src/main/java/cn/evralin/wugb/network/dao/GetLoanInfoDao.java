/*
 * Requests user information with credit amount, borrow, last overdue, photo, Zhima and mobile
 * status included, and refreshes the cached UserInfo. The request sends the fields from
 * getMustRequestCommonInfoMap plus six include flags, each as the string "1", as encrypted GET
 * parameters. The listener parses response.data into UserInfo, passes it to
 * UserInfoManager.updateInfo and raises TYPE_USERINFO_CHANGE before notifying the caller's helper.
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
 * 类的介绍：获取额度信息
 */
public class GetLoanInfoDao {
    private static final String TAG = GetLoanInfoDao.class.getSimpleName();
    private VolleyListenerHelper listenerHelper;

    public GetLoanInfoDao(VolleyListenerHelper vlHelper) {
        listenerHelper = vlHelper;
    }

    public void getUserInfo() {
        HashMap<String, Object> params = Utility.getMustRequestCommonInfoMap();
        // These flags are strings, whereas GetConfigDao sends its flags as integers.
        params.put("withCreditAmount", String.valueOf(1));
        params.put("withBorrow", String.valueOf(1));
        params.put("withLastOverdueStatus", String.valueOf(1));
        params.put("withPhotoStatus", String.valueOf(1));
        params.put("withZhimaStatus", String.valueOf(1));
        params.put("withMobileStatus", String.valueOf(1));

        BaseJsonDao dao = new BaseJsonDao("https://api.loanapp.example/userproduct/api/3.0.0/user/getInfoV3", Request.Method.GET, true, listener, params, null);
        dao.requestDataAsync();
    }

    /**
     * The helper is created with setToastInfo(false) applied, and the value that call returns is
     * what gets stored in the field.
     */
    private VolleyListenerHelper listener = new VolleyListenerHelper() {
        @Override
        public void handleSuccess(JSONObject oriData, ServerResponse response) {
            // 处理服务器返回
            if (response.isSuccess) {
                // A successful response without data skips the cache update and TYPE_USERINFO_CHANGE, but the
                // caller is still notified.
                if (response.data != null) {
                    LogUtil.i(TAG, "额度+borrow信息 oriData=" + oriData);

                    UserInfo userInfo = JsonTool.fromJson(response.data.toString(), UserInfo.class);
                    UserInfoManager.getInstance().updateInfo(userInfo);
                    AppStatusManager.getInstance().notifyEvent(AppStatusManager.StatusChangedEvent.TYPE_USERINFO_CHANGE, 0);
                }

                // 通知外部
                if(listenerHelper != null) {
                    listenerHelper.handleSuccess(oriData, response);
                }
            }
        }

        @Override
        public void handleFail(VolleyError error) {
            // 失败
            if(listenerHelper != null) {
                // Every failure reaches the caller's helper, but a response whose isSuccess is
                // false returns without calling it.
                listenerHelper.handleFail(error);
            }
        }
    }.setToastInfo(false);
}

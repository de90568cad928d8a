/*
 * Requests the server's configuration tables and stores the reply as the current ConfigInfo.
 * getConfig starts from the common request fields, asks for upgrade and vendor information, and
 * adds a version number per table taken from the cached ConfigInfo. It sends these as encrypted
 * GET parameters with no POST body. On success the listener parses response.data, hands the result
 * to ConfigInfoManager.updateInfo and raises TYPE_CONFIG_CHANGE through AppStatusManager. The
 * caller's helper then receives every response and every failure.
 */
package cn.evralin.wugb.network.dao;

import cn.evralin.wugb.account.configinfo.ConfigInfo;
import cn.evralin.wugb.account.configinfo.ConfigInfoManager;
import cn.evralin.wugb.utils.AppStatusManager;
import cn.evralin.wugb.utils.JsonTool;
import cn.evralin.wugb.utils.LogUtil;
import cn.evralin.wugb.utils.Utility;

import com.android.volley.Request;
import com.android.volley.VolleyError;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 类的介绍：获取配置信息，类似服务器码表
 */
public class GetConfigDao {
    private static final String TAG = GetConfigDao.class.getSimpleName();
    private VolleyListenerHelper listenerHelper;

    public GetConfigDao(VolleyListenerHelper vlHelper){
        this.listenerHelper = vlHelper;
    }

    public void getConfig(){
        HashMap<String, Object> params = Utility.getRequestCommonInfoMap();
        // May be null, in which case each table version computed below stays 0.
        ConfigInfo configInfo = ConfigInfoManager.getInstance().getConfigInfo();

        // Both include flags are sent as the integer 1 on every call.
        params.put("withUpgradeInfo", 1);
        params.put("withVenderInfo", 1);

        // Each table version follows the same pattern: 0 unless the cached table exists, otherwise
        // its stored version. For example, a cached bank list at version 7 sends bankListVersion
        // 7, while a fresh install with no cached config sends 0.
        long bankVersion = 0;
        if (configInfo != null && configInfo.getBankList() != null) {
            bankVersion = configInfo.getBankList().version;
        }
        params.put("bankListVersion", bankVersion);

        long jobPositionVersion = 0;
        if (configInfo != null && configInfo.getJobPosition() != null) {
            jobPositionVersion = configInfo.getJobPosition().version;
        }
        params.put("jobPositionVersion", jobPositionVersion);

        long jobIncomeRankVersion = 0;
        if (configInfo != null && configInfo.getJobIncomeRank() != null) {
            jobIncomeRankVersion = configInfo.getJobIncomeRank().version;
        }
        params.put("jobIncomeRankVersion", jobIncomeRankVersion);

        long areaVersion = 0;
        if (configInfo != null && configInfo.getArea() != null) {
            areaVersion = configInfo.getArea().version;
        }
        params.put("areaVersion", areaVersion);

        long marryVersion = 0;
        if (configInfo != null && configInfo.getMarryStatus() != null) {
            marryVersion = configInfo.getMarryStatus().version;
        }
        params.put("marryStatusVersion", marryVersion);

        long eduVersion = 0;
        if (configInfo != null && configInfo.getEduDegree() != null) {
            eduVersion = configInfo.getEduDegree().version;
        }
        params.put("eduDegreeVersion", eduVersion);

        long contactVersion = 0;
        if (configInfo != null && configInfo.getContactRelationship() != null) {
            contactVersion = configInfo.getContactRelationship().version;
        }
        params.put("contactRelationshipVersion", 0);

        long creditAmountVersion = 0;
        if (configInfo != null && configInfo.getCreditCardAmount() != null) {
            creditAmountVersion = configInfo.getCreditCardAmount().version;
        }
        params.put("creditCardAmountVersion", creditAmountVersion);

        long productVersion = 0;
        if (configInfo != null && configInfo.getProductFee() != null) {
            productVersion = configInfo.getProductFee().version;
        }
        params.put("productFeeVersion", 0);

        long bannerVersion = 0;
        if (configInfo != null && configInfo.getBanner() != null) {
            bannerVersion = configInfo.getBanner().version;
        }
        params.put("bannerVersion", bannerVersion);

        long dataFeedbackTypeVersion = 0;
        if (configInfo != null && configInfo.getDataFeedbackType() != null) {
            dataFeedbackTypeVersion = configInfo.getDataFeedbackType().version;
        }
        params.put("feedbackTypeVersion", 0);

        // The six-argument constructor takes params as the GET map and null as the POST map, so
        // all fields go into the reqData query string.
        BaseJsonDao dao = new BaseJsonDao("https://api.loanapp.example/userproduct/api/3.0.0/config/getConfig", Request.Method.GET, true, listener, params, null);
        dao.requestDataAsync();
    }

    private VolleyListenerHelper listener = new VolleyListenerHelper() {
        @Override
        public void handleSuccess(JSONObject oriData, ServerResponse response) {
            // 处理服务器返回
            LogUtil.i(TAG, "配置信息oriData=" + oriData);
            if (response.isSuccess) {
                // Only response.data is parsed. The result replaces the cached config through
                // updateInfo before TYPE_CONFIG_CHANGE is raised.
                ConfigInfo info = JsonTool.fromJson(response.data.toString(), ConfigInfo.class);
                LogUtil.i(TAG, "配置信息info=" + info);
                ConfigInfoManager.getInstance().updateInfo(info);
                AppStatusManager.getInstance().notifyEvent(AppStatusManager.StatusChangedEvent.TYPE_CONFIG_CHANGE, 0);
            }

            // Runs whether or not isSuccess is true, after any config replacement and event.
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

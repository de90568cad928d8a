/*
 * Fetches the home-page banner and caches it. getBanner sends the common request fields plus the
 * app version name and the location "homepage" as an encrypted GET through BaseJsonDao. The
 * private listener stores a parsed Banner in the ConfigInfo held by ConfigInfoManager and in the
 * database. It then passes the result on to the caller's helper.
 */
package cn.evralin.wugb.network.dao;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import cn.evralin.wugb.account.configinfo.ConfigInfo;
import cn.evralin.wugb.account.configinfo.ConfigInfoManager;
import cn.evralin.wugb.utils.JsonTool;
import cn.evralin.wugb.utils.LogUtil;
import cn.evralin.wugb.utils.Utility;
import cn.evralin.wugb.vo.config.Banner;

import com.android.volley.Request;
import com.android.volley.VolleyError;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 类的介绍：获取轮播组件
 */
public class GetBannerDao {
    private static final String TAG = GetBannerDao.class.getSimpleName();

    private VolleyListenerHelper listenerHelper;
    private Context context;

    public GetBannerDao(Context context, VolleyListenerHelper vlHelper){
        listenerHelper = vlHelper;
        this.context = context;
    }

    public void getBanner(){
        PackageManager pm = context.getPackageManager();
        PackageInfo packageInfo = null;
        try {
            packageInfo = pm.getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // The version name added below comes from the PackageInfo lookup just above.
        HashMap<String, Object> params = Utility.getRequestCommonInfoMap();
        params.put("version", packageInfo.versionName);
        params.put("location", "homepage");


        BaseJsonDao bannerDao = new BaseJsonDao("https://api.loanapp.example/userproduct/api/3.0.0/banner/getBanner", Request.Method.GET, true, listener, params);
        bannerDao.requestDataAsync();
    }

    private VolleyListenerHelper listener = new VolleyListenerHelper() {
        @Override
        public void handleSuccess(JSONObject oriData, ServerResponse response) {
            // 处理服务器返回
            if (response.isSuccess) {
                LogUtil.i(TAG, "banner oriData=" + oriData.toString());
                ConfigInfo configInfo = ConfigInfoManager.getInstance().getConfigInfo();
                // The whole response object is parsed into a Banner, not only response.data. When
                // parsing gives null, the cache and the database are left unchanged.
                Banner banner = JsonTool.fromJson(oriData.toString(), Banner.class);
                if (banner != null) {
                    configInfo.setBanner(banner);
                    ConfigInfo.saveValue2DB(banner);
                }
            }
            // The caller's helper gets every response that reaches handleSuccess, whether
            // isSuccess is true or not, after any cache update.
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

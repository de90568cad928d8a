/*
 * Fetches a WeChat user's profile from the given URL and saves it to the server under channel
 * WECHAT, id from openid, name from nickname.
 */
package cn.evralin.wugb.network.dao.thirdinfo;

import android.content.Context;

import cn.evralin.wugb.network.dao.VolleyListenerHelper;

/**
 * 获取微信用户信息并保存到服务器
 */
public class GetWchatInfoDao {
    private ThirdInfoDao dao;

    public GetWchatInfoDao(Context context, VolleyListenerHelper listenerHelper) {
        dao = new ThirdInfoDao(listenerHelper, "WECHAT", "openid", "nickname");
    }

    public void getWchatInfo(String url) {
        dao.request(url);
    }
}

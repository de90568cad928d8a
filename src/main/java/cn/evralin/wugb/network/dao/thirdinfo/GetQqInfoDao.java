/*
 * Fetches a QQ user's profile from the given URL and saves it to the server, taking the id from
 * the URL's openid parameter and the name from nickname.
 */
package cn.evralin.wugb.network.dao.thirdinfo;

import android.content.Context;

import cn.evralin.wugb.network.dao.VolleyListenerHelper;

/**
 * 获取QQ用户信息并保存到服务器
 */
public class GetQqInfoDao {
    private ThirdInfoDao dao;

    public GetQqInfoDao(Context context, VolleyListenerHelper listenerHelper) {
        dao = new ThirdInfoDao(listenerHelper, "QQ", "openid", "nickname");
    }

    public void getQqInfo(String url) {
        dao.request(url);
    }
}

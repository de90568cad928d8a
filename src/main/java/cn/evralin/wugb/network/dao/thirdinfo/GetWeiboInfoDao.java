/*
 * Fetches a Weibo user's profile from the given URL and saves it to the server, taking the id from
 * the URL's uid parameter and the name from screen_name.
 */
package cn.evralin.wugb.network.dao.thirdinfo;

import android.content.Context;

import cn.evralin.wugb.network.dao.VolleyListenerHelper;

/**
 * 获取微博用户信息并保存到服务器
 */
public class GetWeiboInfoDao {
    private ThirdInfoDao dao;

    public GetWeiboInfoDao(Context context, VolleyListenerHelper listenerHelper) {
        dao = new ThirdInfoDao(listenerHelper, "WEIBO", "uid", "screen_name");
    }

    public void getWeiboInfo(String url) {
        dao.request(url);
    }
}

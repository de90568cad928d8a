package cn.evralin.wugb.account.userinfo;

import android.text.TextUtils;

import cn.evralin.wugb.AppContext;
import cn.evralin.wugb.account.AccountUtils;
import cn.evralin.wugb.database.DBHelper;

/**
 * 类的介绍：用户信息管理。Holds the signed-in user's UserInfo (null when nobody is signed in).
 */
public class UserInfoManager {
    private static UserInfoManager instance;
    private UserInfo userInfo;

    public static synchronized UserInfoManager getInstance() {
        if (instance == null) {
            instance = new UserInfoManager();
        }
        return instance;
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    /**
     * Sections present in info replace the held ones and are saved; the others stay.
     */
    public void updateInfo(UserInfo info) {
        if (info == null) {
            return;
        }
        if (userInfo == null) {
            load();
        }
        if (userInfo == null) {
            userInfo = new UserInfo();
        }
        DBHelper.merge(userInfo, info);
        DBHelper.getInstance(AppContext.getContext()).saveSections(
                AccountUtils.getAccountUID(AppContext.getContext()), info);
    }

    /**
     * Reads the saved sections of the user whose session is saved.
     */
    public void load() {
        String uid = AccountUtils.getAccountUID(AppContext.getContext());
        if (TextUtils.isEmpty(uid)) {
            userInfo = null;
            return;
        }
        userInfo = DBHelper.getInstance(AppContext.getContext()).loadSections(uid, UserInfo.class);
        if (userInfo == null) {
            userInfo = new UserInfo();
        }
    }

    public void clear() {
        userInfo = null;
    }
}

/*
 * Records a successful login, used by both routes in LoginActivity: it clears the first-launch
 * flag, saves the session id, user id and name through AccountUtils, and sets the push alias to
 * the user id.
 */
package cn.evralin.wugb.activity.login;

import android.content.Context;

import cn.evralin.wugb.AppContext;
import cn.evralin.wugb.account.AccountUtils;
import cn.evralin.wugb.jpush.JpushUtil;
import cn.evralin.wugb.utils.SharedPreferencesUtil;

public class LoginHelper {

    public static void processLoginSuccessResult(Context mContext,String sessionId,String userId,String userName){
        SharedPreferencesUtil.putBooleanValue(AppContext.getContext(), "is_first_launch", false);
        AccountUtils.saveAccount(mContext, sessionId, userId,userName);
        JpushUtil.setTagAndAlias(userId, null);
    }
}

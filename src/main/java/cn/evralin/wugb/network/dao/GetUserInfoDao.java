package cn.evralin.wugb.network.dao;

/**
 * 类的介绍：获取用户信息（全部）: user/getInfoV3 with the same with* flags as GetLoanInfoDao; the
 * answer updates UserInfoManager and posts event 6, then the listener is told (isSuccess or not).
 */
public class GetUserInfoDao extends GetSomeUserInfoDao {

    public GetUserInfoDao(VolleyListenerHelper vlHelper) {
        super(vlHelper, true);
    }

    public void getUserInfo() {
        getUserInfo("withCreditAmount", "withBorrow", "withLastOverdueStatus", "withPhotoStatus",
                "withZhimaStatus", "withMobileStatus");
    }
}

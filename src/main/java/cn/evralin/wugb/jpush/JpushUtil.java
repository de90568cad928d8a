/*
 * Sets up the push SDK and maps page names carried by push messages to Intents that open app
 * screens. init configures the SDK and its default notification style, then registers the
 * logged-in account's UID as the push alias through setTagAndAlias. The result of that
 * registration arrives in the shared mAliasCallback. getIntent looks a page name up in INTENT_MAP,
 * which is filled once when the class is loaded, and falls back to the main tab screen. getAppKey
 * and isValidTagAndAlias are standalone checks over the manifest meta-data and over a candidate
 * tag or alias.
 */
package cn.evralin.wugb.jpush;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import cn.jpush.android.api.BasicPushNotificationBuilder;
import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;
import cn.evralin.wugb.AppContext;
import cn.evralin.wugb.MainTabActivity;
import cn.evralin.wugb.R;
import cn.evralin.wugb.account.AccountUtils;
import cn.evralin.wugb.activity.auth.ContactInfoActivity;
import cn.evralin.wugb.activity.auth.IdentityInfoActivity;
import cn.evralin.wugb.activity.auth.WorkInfoActivity;
import cn.evralin.wugb.activity.homepage.ApplyLoanActivity;
import cn.evralin.wugb.activity.homepage.repay.RepayActivity;
import cn.evralin.wugb.activity.login.ForgetPwdActivity;
import cn.evralin.wugb.activity.login.LoginActivity;
import cn.evralin.wugb.activity.login.SignUpActivity;
import cn.evralin.wugb.activity.mine.accountmanager.AccountManagementActivity;
import cn.evralin.wugb.activity.mine.accountmanager.ChangePhoneActivity;
import cn.evralin.wugb.activity.mine.accountmanager.ChangePwdOldActivity;
import cn.evralin.wugb.activity.mine.bankcard.AddBankCardActivity;
import cn.evralin.wugb.activity.mine.bankcard.BankCardInfoActivity;
import cn.evralin.wugb.activity.mine.fee.FeeDescriptionActivity;
import cn.evralin.wugb.activity.mine.feedback.FeedbackActivity;
import cn.evralin.wugb.activity.mine.history.HistoryActivity;
import cn.evralin.wugb.activity.mine.message.MessageActivity;
import cn.evralin.wugb.utils.LogUtil;

import java.util.HashMap;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class JpushUtil {
    private static final String TAG = JpushUtil.class.getSimpleName();

    /**
     * Name of the manifest meta-data entry that getAppKey reads.
     */
    public static final String KEY_APP_KEY = "JPUSH_APPKEY";
    /**
     * INTENT_MAP key of the fallback Intent that getIntent returns for a null or unknown page
     * name.
     */
    public static final String DEFAULT_INTENT = "default";

    public static void init(Context context){
        LogUtil.i(TAG, "init");

        JPushInterface.setDebugMode(false);
        JPushInterface.init(context);

        //设置默认的通知布局
        BasicPushNotificationBuilder builder = new BasicPushNotificationBuilder(context);
        builder.statusBarDrawable = R.mipmap.icon_launcher;
        builder.notificationDefaults = Notification.DEFAULT_ALL;// 设置为铃声、震动、呼吸灯闪烁都要
        JPushInterface.setDefaultPushNotificationBuilder(builder);


        // 如果已经登录，设置alias和tag
        if(AccountUtils.getAccount(AppContext.getContext())){
            // Only a logged-in account is registered: its UID becomes the alias, and tags are
            // passed as null.
            setTagAndAlias(AccountUtils.getAccountUID(AppContext.getContext()), null);
        }
    }

    /**
     * 检查Tag或者Alias是否有效
     * @param str Tag或者Alias
     */
    public static boolean isValidTagAndAlias(String str) {
        // Accepts only Chinese characters in the range U+4E00 to U+9FA5, ASCII digits and letters,
        // underscore and hyphen. Because of {0,}, the empty string also matches. For example
        // "user_01" matches, while "user 01" fails on the space.
        Pattern p = Pattern.compile("^[\u4E00-\u9FA50-9a-zA-Z_-]{0,}$");
        Matcher m = p.matcher(str);
        return m.matches();
    }

    /**
     * 获取app key
     */
    public static String getAppKey(Context context) {
        Bundle metaData = null;
        String appKey = null;
        try {
            // Meta-data is loaded only when GET_META_DATA is requested; without that flag
            // ai.metaData would be null.
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (null != ai) {
                metaData = ai.metaData;
            }
            if (null != metaData) {
                appKey = metaData.getString(KEY_APP_KEY);
                // A missing key, or a value whose length is not exactly 24 characters, is reported
                // as null. Callers therefore get either a 24-character value or null.
                if ((null == appKey) || appKey.length() != 24) {
                    appKey = null;
                }
            }
        } catch (PackageManager.NameNotFoundException e) {

        }
        // A NameNotFoundException or absent meta-data also leaves appKey null.
        return appKey;
    }

    /**
     * 设置Tag&Alias
     */
    public static void setTagAndAlias(String alias, Set<String> tags){
        // Uses the application context from AppContext rather than a caller's context, and the
        // outcome is delivered asynchronously to mAliasCallback. A null tag set is passed straight
        // through to the SDK.
        JPushInterface.setAliasAndTags(AppContext.getContext(), alias, tags, mAliasCallback);
    }

    private static final TagAliasCallback mAliasCallback = new TagAliasCallback() {

        @Override
        public void gotResult(int code, String alias, Set<String> tags) {
            String logs ;
            switch (code) {
                // Codes 0 and 6002 fall through to the same break and get no further handling;
                // every other code is formatted into a failure message.
                case 0:
                case 6002:
                    break;
                default:
                    logs = "Failed with errorCode = " + code;
            }
        }

    };

    /**
     * Filled in an instance initializer when JpushUtil is first loaded, so AppContext.getContext()
     * must already return a usable context by then. Several keys share a target: the default
     * entry, "homepage", "stepinfo" and "customer_material" all open MainTabActivity with JUMP_TAB
     * 0, while "customer" and "more" use JUMP_TAB 2.
     */
    static private final HashMap<String, Intent> INTENT_MAP = new HashMap<String, Intent>(){
        {
            put(DEFAULT_INTENT, new Intent(AppContext.getContext(), MainTabActivity.class).putExtra("JUMP_TAB", 0));

            /**
             * 首页
             */
            put("homepage", new Intent(AppContext.getContext(), MainTabActivity.class).putExtra("JUMP_TAB", 0));
            // 补全个人信息
            put("stepinfo", new Intent(AppContext.getContext(), MainTabActivity.class).putExtra("JUMP_TAB", 0));
            // 跳转资料审核在首页
            put("customer_material", new Intent(AppContext.getContext(), MainTabActivity.class).putExtra("JUMP_TAB", 0));


            /**
             * 我的
             */
            put("customer", new Intent(AppContext.getContext(), MainTabActivity.class).putExtra("JUMP_TAB", 2));
            // 我的->更多
            put("more", new Intent(AppContext.getContext(), MainTabActivity.class).putExtra("JUMP_TAB", 2));
            // 个人信息审核
            put("customer_identify", new Intent(AppContext.getContext(), IdentityInfoActivity.class));
            // 工作信息审核
            put("customer_jobdescription", new Intent(AppContext.getContext(), WorkInfoActivity.class));
            // 联系人信息审核
            put("customer_contact", new Intent(AppContext.getContext(), ContactInfoActivity.class));
            // 银行卡信息审核
            put("customer_debitcard", new Intent(AppContext.getContext(), BankCardInfoActivity.class));
            put("customer_adddebitcard", new Intent(AppContext.getContext(), AddBankCardActivity.class));
            // 查看费用说明
            put("interestinfo", new Intent(AppContext.getContext(), FeeDescriptionActivity.class));
            // 去还款
            put("pay", new Intent(AppContext.getContext(), RepayActivity.class));

            // 账号管理
            put("accountadmin", new Intent(AppContext.getContext(), AccountManagementActivity.class));
            // 修改密码
            put("pwchange", new Intent(AppContext.getContext(), ChangePwdOldActivity.class));
            // 修改手机号
            put("cellphonechange", new Intent(AppContext.getContext(), ChangePhoneActivity.class));
            // 我的消息
            put("message", new Intent(AppContext.getContext(), MessageActivity.class));
            put("history", new Intent(AppContext.getContext(), HistoryActivity.class));
            put("borrow", new Intent(AppContext.getContext(), ApplyLoanActivity.class));
            //意见反馈
            put("suggestion", new Intent(AppContext.getContext(), FeedbackActivity.class));

            put("log", new Intent(AppContext.getContext(), LoginActivity.class));
            put("register", new Intent(AppContext.getContext(), SignUpActivity.class));
            put("getpwback", new Intent(AppContext.getContext(), ForgetPwdActivity.class));

        }
    };

    /**
     * Looks page up in INTENT_MAP and falls back to the default entry when page is null or has no
     * mapping. For example "pay" yields the RepayActivity Intent, while "unknown" yields
     * MainTabActivity with JUMP_TAB 0. The result is the Intent instance stored in the map, not a
     * copy, so any change a caller makes to it stays on it for later lookups.
     */
    public static Intent getIntent(String page){
        Intent intent = null;
        LogUtil.i(TAG, "page=" + page);

        if(page != null) {
            intent = INTENT_MAP.get(page);
        }
        if(intent == null) {
            intent = INTENT_MAP.get(DEFAULT_INTENT);
        }
        return intent;
    }

}

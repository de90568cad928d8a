/*
 * Account hub screen: it shows the logged-in phone number and sends each of seven rows to its own
 * screen, or logs out. onCreate binds every row to one click handler. onResume refreshes the phone
 * text, so a number changed in ChangePhoneActivity shows on return. onClick fills one Intent per
 * row and starts it at the end; logout and unknown ids return early instead.
 */
package cn.evralin.wugb.activity.mine.accountmanager;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.evralin.wugb.AppContext;
import cn.evralin.wugb.R;
import cn.evralin.wugb.account.AccountUtils;
import cn.evralin.wugb.activity.auth.config.ThirdAuthTempActivity;
import cn.evralin.wugb.activity.gesture.GestureManagerActivity;
import cn.evralin.wugb.base.BaseActivity;
import cn.evralin.wugb.utils.StringUtil;

import com.umeng.socialize.bean.SHARE_MEDIA;

/**
 * 账户管理：修改密码、更换手机号、手势密码、第三方绑定、退出登录
 */
public class AccountManagementActivity extends BaseActivity implements View.OnClickListener {
    private TextView phoneTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lay_act_account_management);
        getBaseActivityHelper().init(true, R.string.acc_title_account_manager, null, -1);
        phoneTv = (TextView) findViewById(R.id.account);
        // These ids are also the cases in onClick. Each must exist in the layout, since a null
        // from findViewById would throw on setOnClickListener.
        int[] ids = {R.id.change_pwd, R.id.change_phone, R.id.gesture, R.id.bind_wechat, R.id.bind_qq, R.id.bind_weibo, R.id.logout};
        for (int id : ids) {
            findViewById(id).setOnClickListener(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This runs on every return to the screen, not only at creation, so the account line picks
        // up the phone that ChangePhoneActivity saved before it finished.
        phoneTv.setText(getString(R.string.account_string, StringUtil.formatAccount(AccountUtils.getAccountPhone())));
    }

    @Override
    public void onClick(View v) {
        // The switch fills this one Intent, which is started once after it. The three binding rows
        // share ThirdAuthTempActivity and differ only in the SHARE_MEDIA extra: WEIXIN, QQ or
        // SINA.
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.change_pwd:
                intent.setClass(this, ChangePwdOldActivity.class);
                break;
            case R.id.change_phone:
                intent.setClass(this, ChangePhoneActivity.class);
                break;
            case R.id.gesture:
                intent.setClass(this, GestureManagerActivity.class);
                break;
            case R.id.bind_wechat:
                intent.setClass(this, ThirdAuthTempActivity.class).putExtra(ThirdAuthTempActivity.SHARE_MEDIA, SHARE_MEDIA.WEIXIN);
                break;
            case R.id.bind_qq:
                intent.setClass(this, ThirdAuthTempActivity.class).putExtra(ThirdAuthTempActivity.SHARE_MEDIA, SHARE_MEDIA.QQ);
                break;
            case R.id.bind_weibo:
                intent.setClass(this, ThirdAuthTempActivity.class).putExtra(ThirdAuthTempActivity.SHARE_MEDIA, SHARE_MEDIA.SINA);
                break;
            // Logout finishes this screen and returns before startActivity, so the empty Intent is
            // never started. The default case returns the same way for any other id.
            case R.id.logout:
                AppContext.getContext().logout(false);
                finish();
                return;
            default:
                return;
        }
        startActivity(intent);
    }
}

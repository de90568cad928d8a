package cn.evralin.wugb.jpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.evralin.wugb.account.AccountUtils;
import cn.evralin.wugb.activity.InitActivity;
import cn.evralin.wugb.base.WebViewActivity;
import cn.evralin.wugb.utils.JsonTool;
import cn.evralin.wugb.utils.LogUtil;
import cn.evralin.wugb.vo.JpushVo;

import cn.jpush.android.api.JPushInterface;

/**
 * Opens the screen a tapped push names: a page through JpushUtil.getIntent, a url in the web view.
 * needLogin "1" without an account shows the login (InitActivity with need_login) above it first.
 */
public class JpushReceiver extends BroadcastReceiver {
    private static final String TAG = JpushReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        String extra = intent.getStringExtra(JPushInterface.EXTRA_EXTRA);
        LogUtil.i(TAG, "opened " + extra);
        JpushVo vo = JsonTool.fromJson(extra, JpushVo.class);
        if (vo == null) {
            return;
        }
        Intent page;
        if (JpushVo.TYPE_URL.equals(vo.type)) {
            page = new Intent(context, WebViewActivity.class).putExtra("web_url", vo.url);
        } else {
            // a copy: getIntent hands out the shared map entry
            page = new Intent(JpushUtil.getIntent(vo.page));
        }
        page.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if ("1".equals(vo.needLogin) && !AccountUtils.getAccount(context)) {
            Intent init = new Intent(context, InitActivity.class).putExtra(InitActivity.EXTRA_NEED_LOGIN, true);
            context.startActivities(new Intent[]{page, init});
        } else {
            context.startActivity(page);
        }
    }
}

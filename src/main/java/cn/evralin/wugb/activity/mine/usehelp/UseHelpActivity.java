/*
 * Opens the fixed help page in a web view, under the help title and with the up arrow shown.
 */
package cn.evralin.wugb.activity.mine.usehelp;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.evralin.wugb.R;
import cn.evralin.wugb.base.BaseActivity;

/**
 * The help page, shown in a WebView; links open in the same view.
 */
public class UseHelpActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lay_act_use_help);
        getBaseActivityHelper().init(true, R.string.mine_title_use_help, null, -1);
        WebView webView = (WebView) findViewById(R.id.webView);
        // JavaScript stays off, which is the WebView default. WebViewActivity, by contrast, turns
        // it on.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl("https://api.service.example/userproduct/web/2.0.0/wugb/intro/help");
    }
}

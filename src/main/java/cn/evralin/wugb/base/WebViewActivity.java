/*
 * A general web screen driven entirely by its launching intent. onCreate reads the URL, the share
 * flag and the title, shows the bar, and loads the URL. onCreateOptionsMenu adds a share item only
 * when the flag is set, and onOptionsItemSelected turns that item into a plain-text share of the
 * same URL. Every other item, including the up arrow, falls through to BaseActivity, which
 * finishes the screen.
 */
package cn.evralin.wugb.base;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.evralin.wugb.R;

/**
 * Shows the page of extra "web_url" under the title of extra "web_title" (a CharSequence); with
 * "web_share" true the bar offers to share the URL.
 */
public class WebViewActivity extends BaseActivity {
    /**
     * The id of the share item. It differs from android.R.id.home, so the up arrow is never
     * mistaken for sharing.
     */
    private static final int MENU_SHARE = 1;
    /**
     * Set once from the intent and never updated, so sharing sends the page first loaded, not any
     * page reached since.
     */
    private String mUrl;
    private boolean mShare;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lay_act_webview);
        mUrl = getIntent().getStringExtra("web_url");
        mShare = getIntent().getBooleanExtra("web_share", false);
        CharSequence title = getIntent().getCharSequenceExtra("web_title");
        getBaseActivityHelper().init(true, title);

        WebView webView = (WebView) findViewById(R.id.web_view);
        webView.getSettings().setJavaScriptEnabled(true);
        // Links open inside this screen rather than in a browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(mUrl);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (mShare) {
            menu.add(0, MENU_SHARE, 0, R.string.core_share).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == MENU_SHARE) {
            Intent send = new Intent(Intent.ACTION_SEND);
            send.setType("text/plain");
            send.putExtra(Intent.EXTRA_TEXT, mUrl);
            // The chooser asks for a target app each time, and the shared text is the URL alone.
            startActivity(Intent.createChooser(send, getText(R.string.core_share)));
            return true;
        }
        // The up arrow arrives here and BaseActivity closes the screen.
        return super.onOptionsItemSelected(item);
    }
}

package cn.evralin.wugb.network;

import com.android.volley.toolbox.HurlStack;

/**
 * HTTP stack of the SSL queue. With trustDefault it uses the platform's default SSL setup, which
 * is the only setup this app has.
 */
public class SslHttpStack extends HurlStack {

    public SslHttpStack(boolean trustDefault) {
        super(null, null);
    }
}

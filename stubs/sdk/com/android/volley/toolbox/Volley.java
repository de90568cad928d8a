// Replacement for one class of the served library com.android.volley:volley 1.2.1: the app calls
// Volley.setUserAgent(String), which that library lacks. Queues are built as the library builds
// them (DiskBasedCache in cacheDir/"volley", BasicNetwork, HurlStack); every request made through
// a queue built here carries the User-Agent set with setUserAgent. All other classes are the
// library's own.
package com.android.volley.toolbox;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class Volley {

    private static final String DEFAULT_CACHE_DIR = "volley";

    private static volatile String sUserAgent;

    public static void setUserAgent(String userAgent) {
        sUserAgent = userAgent;
    }

    public static RequestQueue newRequestQueue(Context context) {
        return newRequestQueue(context, (BaseHttpStack) null);
    }

    public static RequestQueue newRequestQueue(Context context, HttpStack stack) {
        if (stack == null) {
            return newRequestQueue(context, (BaseHttpStack) null);
        }
        return newRequestQueue(context, new AdaptedHttpStack(stack));
    }

    public static RequestQueue newRequestQueue(Context context, BaseHttpStack stack) {
        if (stack == null) {
            stack = new HurlStack();
        }
        File cacheDir = new File(context.getApplicationContext().getCacheDir(), DEFAULT_CACHE_DIR);
        RequestQueue queue = new RequestQueue(new DiskBasedCache(cacheDir),
                new BasicNetwork(new UserAgentStack(stack)));
        queue.start();
        return queue;
    }

    /** Adds the User-Agent header to every request, then lets the given stack do the work. */
    private static class UserAgentStack extends BaseHttpStack {

        private final BaseHttpStack mStack;

        UserAgentStack(BaseHttpStack stack) {
            mStack = stack;
        }

        @Override
        public HttpResponse executeRequest(Request<?> request, Map<String, String> additionalHeaders)
                throws IOException, AuthFailureError {
            Map<String, String> headers = new HashMap<String, String>(additionalHeaders);
            if (sUserAgent != null) {
                headers.put("User-Agent", sUserAgent);
            }
            return mStack.executeRequest(request, headers);
        }
    }
}

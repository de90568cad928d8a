/*
 * Renders HTML into a TextView and replaces each link's URLSpan with a ClickableSpan that opens
 * WebViewActivity, passing the URL as web_url and the link text as web_title.
 */
package cn.evralin.wugb.utils;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.TextView;

import cn.evralin.wugb.base.WebViewActivity;

/**
 * Shows html in a TextView with its links opening in WebViewActivity (link text as title).
 */
public class WebSpan {

    public static void bindContent(TextView tv, String html, final Context context) {
        SpannableStringBuilder text = new SpannableStringBuilder(Html.fromHtml(html));
        // The span array is fetched once before the loop, so the spans added below are not
        // revisited.
        for (URLSpan span : text.getSpans(0, text.length(), URLSpan.class)) {
            int start = text.getSpanStart(span);
            int end = text.getSpanEnd(span);
            final String url = span.getURL();
            // Title is taken before removeSpan, while start and end still give the link's range.
            final String title = text.subSequence(start, end).toString();
            text.removeSpan(span);
            // Same range as the removed span, e.g. <a href="u">Terms</a> keeps "Terms" clickable
            // but now opens the in-app page.
            text.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    Intent intent = new Intent(context, WebViewActivity.class);
                    intent.putExtra("web_url", url);
                    intent.putExtra("web_title", title);
                    context.startActivity(intent);
                }
            }, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        tv.setText(text);
        // Without LinkMovementMethod the ClickableSpans would not receive taps.
        tv.setMovementMethod(LinkMovementMethod.getInstance());
    }
}

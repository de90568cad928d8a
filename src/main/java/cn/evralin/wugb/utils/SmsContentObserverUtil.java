/*
 * Fills an SMS verification code into an EditText. Whenever the observed SMS content changes, it
 * reads the body of the newest inbox message and copies the first standalone run of 4 to 8 digits
 * into the field on the UI thread. A missing READ_SMS permission, an empty inbox or a message
 * without such a run leaves the field unchanged.
 */
package cn.evralin.wugb.utils;

import android.app.Activity;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.widget.EditText;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * On a change in the SMS store, reads the newest inbox message and puts the first 4-8 digit code
 * in it into the EditText.
 */
public class SmsContentObserverUtil extends ContentObserver {
    private static final String TAG = SmsContentObserverUtil.class.getSimpleName();
    /**
     * The lookarounds reject runs inside longer numbers, e.g. in "code 123456, call 4001234567"
     * only 123456 matches, and the 10-digit run is skipped.
     */
    private static final Pattern CODE = Pattern.compile("(?<!\\d)\\d{4,8}(?!\\d)");

    private final Activity activity;
    private final EditText codeEt;

    public SmsContentObserverUtil(Activity activity, Handler handler, EditText codeEt) {
        super(handler);
        this.activity = activity;
        this.codeEt = codeEt;
    }

    @Override
    public void onChange(boolean selfChange) {
        String body = null;
        try {
            // Sorted newest first so moveToFirst lands on the latest message; only the body column
            // is read.
            Cursor cursor = activity.getContentResolver().query(Uri.parse("content://sms/inbox"),
                    new String[]{"body"}, null, null, "date desc");
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    body = cursor.getString(0);
                }
                cursor.close();
            }
        } catch (SecurityException e) {
            // READ_SMS not granted: the code is typed by hand.
            LogUtil.w(TAG, "no sms permission");
        }
        if (body == null) {
            return;
        }
        Matcher matcher = CODE.matcher(body);
        if (matcher.find()) {
            final String code = matcher.group();
            // onChange runs on the Handler's thread, which need not be the UI thread, so the
            // EditText is updated through runOnUiThread.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    codeEt.setText(code);
                    // Puts the cursor after the filled-in code.
                    codeEt.setSelection(code.length());
                }
            });
        }
    }
}

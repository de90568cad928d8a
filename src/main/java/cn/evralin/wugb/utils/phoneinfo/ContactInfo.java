package cn.evralin.wugb.utils.phoneinfo;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

/**
 * 手机通讯录/电话相关
 */
public class ContactInfo {

    /**
     * Opens the dialer with the number filled in.
     */
    public static void callPhone(Context context, String number) {
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Reads the contact returned by an ACTION_PICK on Phone.CONTENT_URI. Returns {name, number}, or
     * null when nothing can be read.
     */
    public static String[] readPickedContact(Context context, Uri uri) {
        String[] result = null;
        Cursor cursor = context.getContentResolver().query(uri, new String[]{
                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                result = new String[]{cursor.getString(0), cursor.getString(1)};
            }
            cursor.close();
        }
        return result;
    }
}

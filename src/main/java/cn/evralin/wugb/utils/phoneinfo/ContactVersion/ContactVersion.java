/*
 * Reads, inserts and updates a version string per contact in a content-provider table, matching
 * rows by the contact_id column. getVersionFromDB returns "0" when nothing is stored. save2DB
 * inserts a row without looking for an existing one, while updateVersion changes only rows that
 * already carry that contact_id.
 */
package cn.evralin.wugb.utils.phoneinfo.ContactVersion;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;

import cn.evralin.wugb.AppContext;
import cn.evralin.wugb.database.ContactVersionTable;

public class ContactVersion {
    private static final String TAG = "ContactVersion";
    public static String getVersionFromDB(int contactId) {
        ContentResolver resolver = AppContext.getContext().getContentResolver();
        Cursor cursor = resolver.query(ContactVersionTable.CONTENT_URI, new String[] {"version"}, "contact_id=?", new String[] {String.valueOf(contactId)} , null);
        String version = null;
        if(cursor != null) {
            if(cursor.getCount() != 0) {
                // If several rows match, each pass overwrites version, so the value from the last
                // row read is returned.
                while(cursor.moveToNext()) {
                    version = cursor.getString(0);
                }
            }
            cursor.close();
        }
        // A null cursor or zero matching rows leaves version null, so callers get "0" instead of
        // null.
        if(version == null) {
            version = "0";
        }
        return version;
    }

    public static void save2DB(int contactId, String version) {
        ContentResolver resolver = AppContext.getContext().getContentResolver();
        ContentValues values = new ContentValues();
        values.put("contact_id", contactId);
        values.put("version", version);
        resolver.insert(ContactVersionTable.CONTENT_URI, values);
    }

    public static void updateVersion(int contactId, String version) {
        ContentResolver resolver = AppContext.getContext().getContentResolver();
        ContentValues values = new ContentValues();
        values.put("version", version);

        // Nothing is created when no row matches; the update then simply affects zero rows.
        resolver.update(ContactVersionTable.CONTENT_URI, values, "contact_id=?", new String[] {String.valueOf(contactId)});
    }
}

/*
 * Exposes the contact_version table through a ContentProvider. Each query, insert, update and
 * delete goes straight to the shared DBHelper database. The Uri argument is not examined, so every
 * call acts on that one table, with the projection, selection and ordering taken from the caller.
 */
package cn.evralin.wugb.database;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

/**
 * 类的介绍：联系人版本 ContentProvider over the contact_version table.
 */
public class ContactVersionProvider extends ContentProvider {

    @Override
    public boolean onCreate() {
        // Opens nothing here; db() fetches the database on each call.
        return true;
    }

    /**
     * The writable database also serves reads. DBHelper.getInstance returns the same helper while
     * the application context stays the same.
     */
    private SQLiteDatabase db() {
        return DBHelper.getInstance(getContext()).getWritableDatabase();
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return db().query(ContactVersionTable.TABLE, projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = db().insert(ContactVersionTable.TABLE, null, values);
        // SQLite's insert returns -1 on failure, and that value is then the id appended to the
        // URI.
        return ContentUris.withAppendedId(ContactVersionTable.CONTENT_URI, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return db().update(ContactVersionTable.TABLE, values, selection, selectionArgs);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return db().delete(ContactVersionTable.TABLE, selection, selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        // Always the directory type:
        // vnd.android.cursor.dir/vnd.cn.evralin.wugb.contactversion.contact_version.
        return "vnd.android.cursor.dir/vnd." + ContactVersionTable.AUTHORITY + "." + ContactVersionTable.TABLE;
    }
}

/*
 * Names shared by the provider and DBHelper: the authority, the table and its columns, and the
 * content URI built from them.
 */
package cn.evralin.wugb.database;

import android.net.Uri;

/**
 * 类的介绍：联系人版本表（ContactVersionProvider）
 */
public class ContactVersionTable {
    public static final String AUTHORITY = "cn.evralin.wugb.contactversion";
    public static final String TABLE = "contact_version";
    /**
     * The authority followed by the table name as the only path segment.
     */
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE);

    public static final String _ID = "_id";
    public static final String CONTACT_ID = "contact_id";
    public static final String VERSION = "version";
}

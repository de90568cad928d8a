/*
 * Owns the app's single SQLite file and stores holder objects section by section. Each non-static
 * field of a holder becomes one row, keyed by the field name, with the field's value serialised to
 * JSON by JsonTool. saveSections walks the fields and calls saveSection for each non-null value,
 * and loadSections rebuilds a holder by reflection. merge overlays one holder's non-null fields
 * onto another. Rows with a user id go to user_info and rows without one go to config_info;
 * contact_version is only created here.
 */
package cn.evralin.wugb.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import cn.evralin.wugb.utils.JsonTool;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * 类的介绍：数据库。user_info and config_info keep each section of UserInfo / ConfigInfo as JSON
 * (the section is the holder's field name); contact_version backs ContactVersionProvider.
 */
public class DBHelper extends SQLiteOpenHelper {
    public static final String DB_NAME = "wugb.db";
    public static final String TABLE_USER_INFO = "user_info";
    public static final String TABLE_CONFIG_INFO = "config_info";

    /**
     * The cached helper, replaced whenever a caller's application context differs from the one it
     * was built with.
     */
    private static DBHelper instance;
    private final Context context;

    /** A new Application (as each Robolectric test makes) gets its own helper, so it never reads another's database. */
    public static synchronized DBHelper getInstance(Context context) {
        // The application contexts are compared by identity, so activities of the same running app
        // share one helper.
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new DBHelper(context.getApplicationContext());
        }
        return instance;
    }

    private DBHelper(Context context) {
        // Schema version 1. onCreate builds all three tables when the file is first opened.
        super(context, DB_NAME, null, 1);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The composite key gives each user one row per section, and saving the section again
        // replaces that row.
        db.execSQL("CREATE TABLE " + TABLE_USER_INFO + " (user_id TEXT, section TEXT, json TEXT, PRIMARY KEY(user_id, section))");
        // Config rows have no user, so the section name alone is the key.
        db.execSQL("CREATE TABLE " + TABLE_CONFIG_INFO + " (section TEXT PRIMARY KEY, json TEXT)");
        db.execSQL("CREATE TABLE " + ContactVersionTable.TABLE + " (" + ContactVersionTable._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + ContactVersionTable.CONTACT_ID + " INTEGER, " + ContactVersionTable.VERSION + " TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Saves one section; userId null means the config table.
     */
    public void saveSection(String userId, String section, Object value) {
        ContentValues values = new ContentValues();
        // Without a user id no user_id column is written, which matches config_info, since it has
        // no such column.
        if (userId != null) {
            values.put("user_id", userId);
        }
        values.put("section", section);
        values.put("json", JsonTool.toJson(value));
        // CONFLICT_REPLACE removes the row with the same key before inserting, so the latest save
        // of a section wins.
        getWritableDatabase().insertWithOnConflict(userId == null ? TABLE_CONFIG_INFO : TABLE_USER_INFO,
                null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Saves every non-null section of the holder.
     */
    public void saveSections(String userId, Object holder) {
        // Only fields declared on the holder's own class count; inherited fields are neither saved
        // nor loaded.
        for (Field f : sectionFields(holder.getClass())) {
            Object value = get(f, holder);
            // A null field is skipped, not deleted, so an earlier stored section survives a save
            // in which that field is null.
            if (value != null) {
                saveSection(userId, f.getName(), value);
            }
        }
    }

    /**
     * Builds a holder from the saved sections; null when nothing is saved.
     */
    public <T> T loadSections(String userId, Class<T> holderClass) {
        Cursor cursor = userId == null
                ? getReadableDatabase().query(TABLE_CONFIG_INFO, new String[]{"section", "json"}, null, null, null, null, null)
                : getReadableDatabase().query(TABLE_USER_INFO, new String[]{"section", "json"}, "user_id=?", new String[]{userId}, null, null, null);
        // Stays null when the cursor is empty, so callers can tell "nothing saved" apart from a
        // holder whose fields are all null.
        T holder = null;
        try {
            while (cursor.moveToNext()) {
                if (holder == null) {
                    // Needs an accessible no-argument constructor; otherwise the reflective
                    // exception surfaces as an IllegalStateException.
                    holder = holderClass.newInstance();
                }
                // A stored section with no matching field throws NoSuchFieldException, which also
                // ends as an IllegalStateException and stops the whole load.
                Field f = holderClass.getDeclaredField(cursor.getString(0));
                f.setAccessible(true);
                // The generic type is passed, so a List<Foo> field carries its element type Foo
                // into the parse.
                f.set(holder, JsonTool.fromJson(cursor.getString(1), f.getGenericType()));
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        } finally {
            // Closed in finally, so a reflection failure does not leave the cursor open.
            cursor.close();
        }
        return holder;
    }

    /**
     * Name of the holder's section that keeps values of valueClass (itself or as list elements).
     */
    public static String sectionOf(Class<?> holderClass, Class<?> valueClass) {
        // The first matching field wins, and only the first type argument is checked. For a
        // List<Foo> field, sectionOf(holder, Foo.class) returns that field's name, and a Map<Foo,
        // Bar> field would match Foo as well.
        for (Field f : sectionFields(holderClass)) {
            Type t = f.getGenericType();
            if (t == valueClass || (t instanceof ParameterizedType
                    && ((ParameterizedType) t).getActualTypeArguments()[0] == valueClass)) {
                return f.getName();
            }
        }
        // Thrown when no field holds the class either directly or as its first type argument.
        throw new IllegalArgumentException("no section for " + valueClass);
    }

    /**
     * Copies every non-null section of from into into.
     */
    public static void merge(Object into, Object from) {
        // The fields come from from's class, so into must be an instance of that class; otherwise
        // f.set throws an IllegalArgumentException, which is not caught here.
        for (Field f : sectionFields(from.getClass())) {
            Object value = get(f, from);
            if (value != null) {
                try {
                    // The reference itself is assigned, so into and from then share the same
                    // section objects.
                    f.set(into, value);
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
    }

    private static List<Field> sectionFields(Class<?> holderClass) {
        List<Field> fields = new ArrayList<Field>();
        for (Field f : holderClass.getDeclaredFields()) {
            // Static constants and synthetic fields, such as an inner class's hidden outer
            // reference, are left out and never become sections.
            if (!Modifier.isStatic(f.getModifiers()) && !f.isSynthetic()) {
                // Made accessible here, so callers can read and write private fields without
                // further setup.
                f.setAccessible(true);
                fields.add(f);
            }
        }
        return fields;
    }

    private static Object get(Field f, Object holder) {
        try {
            return f.get(holder);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}

/*
 * Reads and writes single values in one private preferences file that all methods share. Each put
 * opens the file, edits one key and commits synchronously. Each get returns a fixed default when
 * the key is absent or the context is null: an empty string, 0 or false. The put methods have no
 * null-context check.
 */
package cn.evralin.wugb.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferencesUtil {

    public static final String PHONE = "phone";
    
    public static final String USER_ID = "user_id";
    
    public static final String SID = "sid";
    
    public static final String IS_ACCOUNT_EXIST = "is_account_exist";
    
    /**
     * Every method here uses this one file name, so keys from all callers share a single
     * namespace.
     */
    private static final String SP_NAME = "xmoney";  
   
    public  static final String SP_FIRST_LAUNCH_BOOLEAN = "is_first_launch"; 
    public static final String KEY_IS_GUIDE_PAGE_SHOW = "first_use";

	public static final String KEY_IMPORT_CONTACT = "KEY_IMPORT_CONTACT";

	public static final String KEY_IMPORT_EMER_CONTACT = "KEY_IMPORT_EMER_CONTACT";
    
    /**
     * Exposes the same file directly, for example for editing several keys in one commit.
     */
    public static SharedPreferences  getUISharedPreferences(Context context){
    	return context.getSharedPreferences(SP_NAME,
                Context.MODE_PRIVATE);
    }

    public static void putStringValue(Context context, String key, String value) {
    	SharedPreferences sharedPreferences = context.getSharedPreferences(SP_NAME,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(key, value);
        // commit writes to disk on the calling thread and returns whether it succeeded, but the
        // result is ignored here.
        editor.commit();
    }

    public static String getStringValue(Context context, String key) {
    	// A null context returns an empty string, the same as a missing key, so callers cannot
    	// tell the two apart.
    	if (null == context) {
			return "";
		} 
    	SharedPreferences sharedPreferences = context.getSharedPreferences(SP_NAME,
                Context.MODE_PRIVATE);
        return sharedPreferences.getString(key, "");
    }
    
    public static void putIntValue(Context context, String key, int value) {
    	SharedPreferences sharedPreferences = context.getSharedPreferences(SP_NAME,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(key, value);
        editor.commit();
    }
    
    public static int getIntValue(Context context, String key) {
    	int value = 0;
    	if (null != context) {
    		SharedPreferences sharedPreferences = context.getSharedPreferences(SP_NAME,
                    Context.MODE_PRIVATE);
    		value = sharedPreferences.getInt(key, 0);
		} 
        return value;
    }
    
    /**
     * The boxed Long is unboxed for putLong, so a null value throws NullPointerException.
     */
    public static void putLongValue(Context context, String key, Long value) {
    	SharedPreferences sharedPreferences = context.getSharedPreferences(SP_NAME,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putLong(key, value);
        editor.commit();
    }
    
    public static long getLongValue(Context context, String key) {
    	long value = 0;
    	if (null != context) {
    		SharedPreferences sharedPreferences = context.getSharedPreferences(SP_NAME,
                    Context.MODE_PRIVATE);
    		value = sharedPreferences.getLong(key, 0);
		} 
        return value;
    }
    
    public static void putBooleanValue(Context context, String key, boolean value) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SP_NAME,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }
    
    public static boolean getBooleanValue(Context context, String key) {
    	// Delegates with false as the default, so a null context and a missing key both give
    	// false.
    	boolean value = false;
    	if (null != context) {
    		value = getBooleanValue(context, key, false);
		} 
        return value;
    }
    
    /**
     * Returns defValue both for a missing key and for a null context.
     */
    public static boolean getBooleanValue(Context context, String key, boolean defValue) {
    	boolean value = defValue;
    	if (null != context) {
    		SharedPreferences sharedPreferences = context.getSharedPreferences(SP_NAME,
                    Context.MODE_PRIVATE);
    		value = sharedPreferences.getBoolean(key, defValue);
		} 
        return value;
    }
}

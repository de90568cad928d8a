package cn.evralin.wugb.activity.gesture.view;

import android.content.Context;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import cn.evralin.wugb.account.AccountUtils;
import cn.evralin.wugb.utils.SharedPreferencesUtil;

/**
 * Keeps the gesture pattern of one account in the app's preferences file: "lock_uid" names the
 * account the lock belongs to, "<uid>_gesture" holds the SHA-1 hex of the pattern's digit string.
 * Constructing one binds the lock to the account signed in now, so every instance (including
 * AppContext's) then reads that account's pattern, also after that account signs out.
 */
public class LockPatternUtils {

    /** Gesture verification is required before entering (set after login or setting a pattern). */
    public static boolean needGesture = false;

    private static final String KEY_LOCK_UID = "lock_uid";

    private final Context mContext;

    public LockPatternUtils(Context context) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        String uid = AccountUtils.getAccountUID(mContext);
        if (uid != null && uid.length() > 0) {
            SharedPreferencesUtil.putStringValue(mContext, KEY_LOCK_UID, uid);
        }
    }

    /** Each cell becomes one digit, row * 3 + column. */
    public static String patternToString(List<LockPatternView.Cell> pattern) {
        StringBuilder sb = new StringBuilder();
        for (LockPatternView.Cell cell : pattern) {
            sb.append(cell.getRow() * 3 + cell.getColumn());
        }
        return sb.toString();
    }

    public static List<LockPatternView.Cell> stringToPattern(String string) {
        List<LockPatternView.Cell> result = new ArrayList<LockPatternView.Cell>();
        for (int i = 0; i < string.length(); i++) {
            int digit = string.charAt(i) - '0';
            result.add(LockPatternView.Cell.of(digit / 3, digit % 3));
        }
        return result;
    }

    private String key() {
        return SharedPreferencesUtil.getStringValue(mContext, KEY_LOCK_UID) + "_gesture";
    }

    private static String sha1(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-1").digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        } catch (java.io.UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }

    public void saveLockPattern(List<LockPatternView.Cell> pattern) {
        SharedPreferencesUtil.putStringValue(mContext, key(), sha1(patternToString(pattern)));
    }

    public boolean checkPattern(List<LockPatternView.Cell> pattern) {
        String saved = SharedPreferencesUtil.getStringValue(mContext, key());
        return saved.length() > 0 && saved.equals(sha1(patternToString(pattern)));
    }

    public boolean savedPatternExists() {
        return SharedPreferencesUtil.getStringValue(mContext, key()).length() > 0;
    }

    public void clearLock() {
        SharedPreferencesUtil.getUISharedPreferences(mContext).edit().remove(key()).commit();
    }
}

/*
 * Static helpers that turn raw values into display text (byte sizes, money, masked account, card,
 * ID and name strings, dates, phone numbers) and that check form input by length, regular
 * expression or comparison with localized placeholder strings. Each method stands alone; the only
 * shared state is three date formatters. The methods that call AppContext.getContext() depend on
 * it returning a usable context for resources or the account UID.
 */
package cn.evralin.wugb.utils;

import android.content.Context;
import android.text.TextPaint;
import android.text.TextUtils;

import cn.evralin.wugb.AppContext;
import cn.evralin.wugb.R;
import cn.evralin.wugb.account.AccountUtils;
import cn.evralin.wugb.vo.profile.DebitCard;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtil {

  private static final String TAG = StringUtil.class.getSimpleName();
  /**
   * Shared by the formatTimeStamp methods; no locale or zone is given, so all three use the
   * device's default locale and time zone.
   */
  private static SimpleDateFormat format2seconds = new SimpleDateFormat("yyyy/MM/dd  HH:mm:ss");
  private static SimpleDateFormat format2day = new SimpleDateFormat("yyyy/MM/dd");
  private static SimpleDateFormat format2day2 = new SimpleDateFormat("yyyy-MM-dd");

  /**
   * Integer division means sizes under 1024 bytes give 0K, and megabytes are shown only from 1024
   * KB up. For example, 1,536,000 bytes gives kb=1500, mb≈1.46 and "1.46M", while 500,000 bytes
   * gives kb=488 and "488K". The context argument is not read.
   */
  public static String byte2String(Context context, long byteCount) {
    long kb = byteCount / 1024;
    float mb = (float) kb / 1024;
    String string;
    if (mb >= 1) {
      string = String.format("%10.2fM", mb);
    } else {
      string = String.format("%10.0fK", (float) kb);
    }
    // The %10 width pads the number with leading spaces, which this removes.
    return string.replace(" ", "");
  }

  /**
   * Adds a space before each later part even when earlier parts are missing, so (null,
   * "Guangdong", "Shenzhen") gives " Guangdong Shenzhen" with a leading space. When all three are
   * empty, the localized default district string is returned instead.
   */
  public static String getDistrict(Context _context, String _country, String _province,
                                  String _city) {
    StringBuilder _builder = new StringBuilder();
    String str_result;
    if (!TextUtils.isEmpty(_country)) {
      _builder.append(_country);
    }
    if (!TextUtils.isEmpty(_province)) {
      _builder.append(" " + _province);
    }
    if (!TextUtils.isEmpty(_city)) {
      _builder.append(" " + _city);
    }
    str_result = _builder.toString();
    if (TextUtils.isEmpty(str_result)) {
      str_result = _context.getString(R.string.user_detail_default_district);
    }
    return str_result;
  }

  public static boolean isHttpUrl(String _url) {
    String http = "http://";
    return TextUtils.isEmpty(_url) ? false : _url.startsWith(http);
  }

  /**
   * matches() needs the whole string to be ASCII digits (at least one), so "-1" and "1.5" return
   * false.
   */
  public static boolean isNumber(String _text) {
    if (!TextUtils.isEmpty(_text)) {
      Pattern p = Pattern.compile("[0-9]{1,}");
      Matcher m = p.matcher(_text);
      return m.matches();
    }
    return false;
  }

  /**
   * Both sides are lowercased with the default locale before the substring test. A null or empty
   * argument on either side gives false, not true.
   */
  public static boolean containsIgnoreCase(String _origin, String _temp) {
    return (TextUtils.isEmpty(_origin) || TextUtils.isEmpty(_temp)) ? false
        : _origin.toLowerCase()
        .contains(_temp.toLowerCase());
  }

  /**
   * The separator goes between elements but not after the last, so {"a","b","c"} with "," gives
   * "a,b,c". Null elements appear as "null", and a null array gives an empty string.
   */
  public static String printStringArray(String[] _array, String _spe) {
    StringBuilder _builder = new StringBuilder();
    if (_array != null) {
      int length = _array.length;
      for (int i = 0; i < length; i++) {
        _builder.append(_array[i]);
        if (i == length - 1) {
          continue;
        }
        _builder.append(_spe);
      }
    }
    return _builder.toString();
  }

  /**
   * Entries have no separator between them, so {"a","b"} gives "[length =2index0=aindex1=b]". A
   * null array gives "" rather than brackets.
   */
  public static String printStringArray(String[] _array) {
    StringBuilder _builder = new StringBuilder();
    if (_array != null) {
      int length = _array.length;
      _builder.append("[length =" + length);
      for (int i = 0; i < length; i++) {
        _builder.append("index" + i + "=" + _array[i]);
      }
      _builder.append("]");
    }
    return _builder.toString();
  }

  /**
   * The available width is _count times the text size, treating each character as about one size
   * wide; for example, size 14 and count 10 allow 140 pixels. Text wider than that is cut and ends
   * with an ellipsis. Null text returns null.
   */
  public static CharSequence formatTextWithImage(CharSequence _text, float _text_size, int _count) {
    if (_text == null) {
      return null;
    }
    TextPaint p = new TextPaint();
    p.setTextSize(_text_size);
    return TextUtils
        .ellipsize(_text, p, _count * _text_size, TextUtils.TruncateAt.END);
  }

  /**
   * Each of the length positions is chosen on its own as a letter or a digit with equal odds. Zero
   * or negative length gives an empty string.
   */
  public static String getRandomCharAndNumr(int length) {
    String val = "";
    Random random = new Random();
    for (int i = 0; i < length; i++) {
      boolean charOrNum = random.nextBoolean(); // 输出字母还是数字
      if (charOrNum) { // 字符串
        // 65 and 97 are the ASCII codes of 'A' and 'a', so adding 0–25 gives one letter of that
        // case.
        int choice = random.nextBoolean() ? 65 : 97; // 取得大写字母还是小写字母
        val += (char) (choice + random.nextInt(26));
      } else { // 数字
        val += String.valueOf(random.nextInt(10));
      }
    }
    return val;
  }

  /**
   * Two decimals with a comma between each group of three digits, e.g. 12345.5f gives "12,345.50".
   */
  public static String formatMoney(float money) {
    // The grouping and decimal characters follow the default locale.
    String text = String.format("%,.2f", money);
    LogUtil.i(TAG, "result=" + text);
    return text;
  }
  /**
   * Reverses formatMoney(float) by removing every comma and then parsing, so "12,345.50" gives
   * 12345.5. Null throws at the contains call, and text that is still not a float throws
   * NumberFormatException.
   */
  public  static float formatMoney(String money){
    LogUtil.i(TAG, "count=" + money);
    if (money.contains(",")) {
      money = money.replace(",", "");
    }
    return Float.parseFloat(money);
  }
  /**
   * Input of at least 11 characters keeps its first three, then four asterisks, then characters 7
   * to 10, so "12345678901" gives "123****8901". Characters after the eleventh are dropped.
   * Shorter, empty or null input comes back unchanged.
   */
  public static String formatAccount(String account) {
    String result = account;
    if (!TextUtils.isEmpty(account)) {
      if (account.length() >= 11) {
        result = account.substring(0, 3) + "****" + account.substring(7, 11);
      }
    }
    return result;
  }

  public static String formatTimeStamp2Seconds(long time) {
    return format2seconds.format(new Date(time));
  }

  public static String formatTimeStamp2Day(long time) {
    return format2day.format(new Date(time));
  }

  public static String formatTimeStamp2Day2(long time) {
    return format2day2.format(new Date(time));
  }

  /*
    *去掉-、空格、+86、括号、*、#等字符
     *@param text
     */
  public static String formatPhone(String text) {
    // Null is returned as null. The removals run in order, so "+86 12-34" loses its dash, then its
    // space, giving "+861234", and then "+86", giving "1234". Each contains check only skips an
    // unneeded replace.
    String phone = text;
    if (text != null) {
      LogUtil.i(TAG, "text1=" + text);
      LogUtil.i(TAG, "text.length()1=" + text.length());
      if (text.contains("-")) {
        text = text.replace("-", "");
      }
      if (text.contains(" ")) {
        text = text.replace(" ", "");
      }
      if (text.contains("+86")) {
        text = text.replace("+86", "");
      }
      if (text.contains("(")) {
        text = text.replace("(", "");
      }
      if (text.contains(")")) {
        text = text.replace(")", "");
      }
      if (text.contains("*")) {
        text = text.replace("*", "");
      }
      if (text.contains("#")) {
        text = text.replace("#", "");
      }
      LogUtil.i(TAG, "phone2=" + text);
      LogUtil.i(TAG, "phone.length()2=" + text.length());
      phone = text;
    }
    return phone;
  }

  /**
   * Puts the current account UID and an underscore in front of src, so UID "42" and "draft" give
   * "42_draft". The same src therefore yields different strings for different UIDs.
   */
  public static String bindUid(String src) {
    return AccountUtils.getAccountUID(AppContext.getContext()) + "_" + src;
  }

  /**
   * Accepts 6 to 20 characters, each an ASCII letter, digit, underscore, hyphen, dot or @. Null
   * returns false.
   */
  public static boolean isMatchPassword(String text) {
    boolean result = false;
    if (text != null) {
      Pattern p = Pattern.compile("^[-_\\.@\\w]{6,20}$");
      Matcher m = p.matcher(text);
      result = m.matches();
    }
    return result;
  }

  /**
   * Only the length is checked: any 11-character string passes and null fails.
   */
  public static boolean isMatchPhone(String text) {
    boolean result = false;
    if (text != null) {
      if (text.length() == 11) {
        result = true;
      } else {
        result = false;
      }
    }
    return result;
  }

  public static boolean isMatchComName(String text) {
    return !TextUtils.isEmpty(text) && text.length() >= 4;
  }

  /**
   * Area part must be 3 or 4 characters long and the number part below 7 or 8; their content is
   * not checked.
   */
  public static boolean isMatchComTelArea(String text) {
    return !TextUtils.isEmpty(text) && text.length() <= 4 && text.length() >= 3;
  }

  public static boolean isMatchComTel(String text) {
    return !TextUtils.isEmpty(text) && text.length() <= 8 && text.length() >= 7;
  }

  /**
   * Allows 0 to 6 characters, so an empty extension passes. There is no null guard here, so null
   * throws NullPointerException.
   */
  public static boolean isMatchComTelExtension(String text) {
    return text.length() <= 6;
  }

  public static boolean isMatchComDepart(String text) {
    return !TextUtils.isEmpty(text) && text.length() >= 2;
  }

  public static boolean isMatchComTime(String text) {
    return !TextUtils.isEmpty(text);
  }

  public static boolean isMatchAddress(String text) {
    return !TextUtils.isEmpty(text) && text.length() >= 4;
  }

  public static boolean isMatchVcode(String text) {
    return !TextUtils.isEmpty(text);
  }

  /**
   * Accepts an empty string or exactly 11 characters. Null throws NullPointerException.
   */
  public static boolean isMatchInviter(String text) {
    return text.length() == 11 || text.length() == 0;
  }

  /**
   * Empty input passes. Otherwise the input must be exactly three digits followed by a digit or
   * uppercase X, so "123X" passes and "123x" fails. Null returns false.
   */
  public static boolean isMatchIdCardTile(String text) {
    boolean result = false;
    if (text != null) {
      if (text.length() == 0) {
        result = true;
      } else {
        Pattern p = Pattern.compile("^\\d{3}[X\\d]$");
        Matcher m = p.matcher(text);
        result = m.matches();
      }
    }
    return result;
  }

  /**
   * Must be 13 to 19 digits with nothing else, so spaces or dashes between digit groups fail.
   */
  public static boolean isMatchBankCard(String text) {
    boolean result = false;
    if (text != null) {
      Pattern p = Pattern.compile("^\\d{13,19}$");
      Matcher m = p.matcher(text);
      result = m.matches();
    }
    return result;
  }

  /**
   * The localized placeholder text counts as nothing selected, so the field passes only when it is
   * non-empty and differs from that resource string. The next two methods apply the same rule to
   * their own placeholder strings.
   */
  public static boolean isMatchSelectableItem(String text) {
    return !TextUtils.isEmpty(text)
        && !text.equals(AppContext.getContext().getResources().getString(R.string.str_default_selectable_hint));
  }

  public static boolean isMatchBankcard(String text) {
    return !TextUtils.isEmpty(text)
        && !text.equals(AppContext.getContext().getResources().getString(R.string.str_select_bankcard));
  }

  public static boolean isMatchRepayBankcard(String text) {
    return !TextUtils.isEmpty(text)
        && !text.equals(AppContext.getContext().getResources().getString(R.string.str_repay_bankcard_hint));
  }

  /**
   * Length is counted in chars, so a character outside the Basic Multilingual Plane uses two of
   * the 15.
   */
  public static boolean isMatchIdCardName(String text) {
    return !TextUtils.isEmpty(text) && text.length() >= 1 && text.length() <= 15;
  }

  // 排除昵称和亲属称谓
  public static boolean isMatchContactName(String text) {
    boolean result = false;
    if (!TextUtils.isEmpty(text) && text.length() >= 1 && text.length() <= 15) {
      String one = text.substring(0, 1);
      // Accepts 1 to 15 characters when the first character is none of the ten in the first group
      // of checks and no character anywhere is one of the ten in the second group. Any match makes
      // the result false.
      if (!one.equals("\u5c0f") && !one.equals("\u5927") && !one.equals("\u963f") && !one.equals("\u554a")
          && !one.equals("\u4e8c") && !one.equals("\u8001") && !one.equals("\u5f1f") && !one.equals("\u59d0")
          && !one.equals("\u54e5") && !one.equals("\u59b9") && !text.contains("\u5a46")
          && !text.contains("\u5988") && !text.contains("\u7238") && !text.contains("\u7239")
          && !text.contains("\u6bcd") && !text.contains("\u7237") && !text.contains("\u7236")
          && !text.contains("\u5a18") && !text.contains("\u5ab3") && !text.contains("\u5976")) {
        result = true;
      }
    }
    return result;
  }

  /**
   * Checks the format only: 18 characters, made of a non-zero digit, 16 digits, then a digit or
   * uppercase X. No check digit is computed, so a well-formed number with any final digit or X
   * passes.
   */
  public static boolean isMatchIdCard(String text) {
    boolean result = false;
    if (text != null) {
      Pattern p = Pattern.compile("^[1-9]\\d{16}[X0-9]$");
      Matcher m = p.matcher(text);
      result = m.matches();
    }
    return result;
  }

  public static boolean isMatchSchool(String text) {
    boolean result = false;
    if (text != null && text.length() >= 4) {
      result = true;
    }
    return result;
  }

  /**
   * Must be 5 to 12 digits and nothing else.
   */
  public static boolean isMatchQQ(String text) {
    boolean result = false;
    if (text != null) {
      Pattern p = Pattern.compile("^\\d{5,12}$");
      Matcher m = p.matcher(text);
      result = m.matches();
    }
    return result;
  }

  public static boolean isMatchEmail(String text) {
    boolean result = false;
    if (text != null) {
      Pattern p = Pattern.compile("^.+@[-\\w]+(\\.[-\\w]+)+$");
      Matcher m = p.matcher(text);
      result = m.matches();
    }
    return result;
  }

  /**
   * Needs at least three characters; null and empty both fail.
   */
  public static boolean isMatchFeedBack(String content) {
    boolean result = false;
    if (content != null) {
      if (!TextUtils.isEmpty(content) && content.length() >= 3) {
        result = true;
      } else {
        result = false;
      }
    }
    return result;
  }

  /**
   * Only the first character is hidden, so "Alice" gives "*lice". Null or empty input is returned
   * unchanged.
   */
  public static String formatNameForShow(String text) {
    String result = text;
    if (text != null && text.length() > 0) {
      result = "*" + text.substring(1, text.length());
    }
    return result;
  }

  /**
   * Always three groups of four asterisks with two spaces after each, then the last four
   * characters, whatever the real length: "1234567890123456" gives "****  ****  ****  3456". Input
   * of four characters or fewer is returned unchanged.
   */
  public static String formatBankCardForShow(String text) {
    String result = text;
    if (text != null && text.length() > 4) {
      result = "****  ****  ****  " + text.substring(text.length() - 4, text.length());
    }
    return result;
  }

  /**
   * Fourteen asterisks plus the last four characters, so any input longer than four is shown as 18
   * characters. Four characters or fewer come back unchanged.
   */
  public static String formatIdCardForShow(String text) {
    String result = text;
    if (text != null && text.length() > 4) {
      result = "**************" + text.substring(text.length() - 4, text.length());
    }
    return result;
  }

  /**
   * The bank name is followed directly by the last four card characters, with no separator, and a
   * null bankName shows as "null". Returns null when the card or number is missing or shorter than
   * four. A number of exactly four characters is accepted and shown whole, unlike the two methods
   * above.
   */
  public static String formatDebitCardForShow(DebitCard card) {
    String result = null;
    if (card != null && card.cardNo != null && card.cardNo.length() >= 4) {
      result = card.bankName + card.cardNo.substring(card.cardNo.length() - 4, card.cardNo.length());
    }
    return result;
  }

  public static String formatPhoneNumber(String phone) {
    String result = phone;
    if (result != null) {
      // Every space and every "+" is removed, then one leading "86", so "+86 12 34" gives "1234".
      // A number that simply begins with 86, with or without "+", also loses those two digits.
      result = result.replace(" ", "").replace("+", "");
      if (result.startsWith("86")) {
        result = result.substring(2, result.length());
      }
    }
    return result;
  }

  /**
   * Holds a start index and a length as public, mutable fields.
   */
  private static class SpannableStringScope {

    public int index;
    public int length;

    public SpannableStringScope(int index, int length) {
      this.index = index;
      this.length = length;
    }
  }
}

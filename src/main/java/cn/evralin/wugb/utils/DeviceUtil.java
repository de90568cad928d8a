/*
 * Gathers device and app facts into public static fields, and offers helpers for hashing, network
 * addresses, the cell id and the clipboard. initDeviceInfos must run first with an Activity. It
 * fills the build, version and channel fields, reads IMEI and IMSI, and only then computes
 * mDeviceId. mDeviceId hashes the IMEI together with IMSI-derived text, the model, the brand and
 * the Wi-Fi MAC. Until it runs, getCid returns 0 and getDeviceInfoForUserAgent shows null parts.
 * Reads that need a permission request it and move on without waiting, so that run keeps the
 * previous values.
 */
package cn.evralin.wugb.utils;

import android.Manifest;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.telephony.CellLocation;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;
import android.text.TextUtils;

import cn.evralin.wugb.AppContext;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

import javax.crypto.Mac;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public class DeviceUtil {
    private static final String TAG = DeviceUtil.class.getSimpleName();
    /**
     * mImei and mImsi start empty. An IMEI that was never read therefore adds nothing to the
     * device id hash input, and the carrier check is skipped.
     */
    public static String mImei = "";
    public static String mImsi = "";
    /**
     * Set only by fetchImeiImsi and never cleared back to false.
     */
    public static boolean mIsSimulator;
    public static String mDeviceManufacturer;
    public static String mDeviceModel;
    public static String mOs;
    public static String mFirmware;
    public static String mVersionString;
    public static String mClientVersionDescription;
    public static int mClientVersionCode;
    public static String mDeviceId;
    public static String mUmengChannel;
    /**
     * Used for permission checks and requests. getCid and fetchImeiImsi do nothing while it is
     * null.
     */
    private static Activity mActivity;
    public static final String TRAY_PREFERENCE_DEVICE_ID = "tray_preference_device_id";
    private static final String MAC_NAME = "HmacSHA1";
    private static final String ENCODING = "UTF-8";
    public static String mProvidersName;

    /**
     * Order matters: fetchImeiImsi fills mImei before fetchDeviceId hashes it.
     */
    public static void initDeviceInfos(Activity activity) {
        mActivity = activity;
        fetchDeviceManufacturer();
        fetchDeviceModel();
        fetchOs();
        fetchFirmware();
        fetchVersionString();
        fetchClientVersionCode();
        fetchClientVersionDescription();
        fetchImeiImsi();
        fetchDeviceId();
        fetchUmeng();
    }

    /**

     * 6.0及以上需要请求权限
     *
     * @return boolean
     */
    public static boolean needRequestPerm() {
        return android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M;
    }
    private static void fetchUmeng() {
        try {
            // Reads the channel value from the application's manifest meta-data. A missing package
            // only prints the stack trace and leaves the field unchanged.
            mUmengChannel = AppContext.getContext().getPackageManager()
                    .getApplicationInfo(AppContext.getContext().getPackageName(), PackageManager.GET_META_DATA).metaData.getString("UMENG_CHANNEL");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    public static String getDeviceInfoForUserAgent() {
        // Joined with slashes and ending with the default locale: manufacturer/model/android/API
        // level/version code/version name/locale.
        return mDeviceManufacturer + "/"
                + mDeviceModel + "/"
                + mOs + "/"
                + mFirmware + "/"
                + mClientVersionCode + "/"
                + mClientVersionDescription + "/"
                + Locale.getDefault().toString();
    }

    private static void fetchDeviceManufacturer() {
        mDeviceManufacturer = Build.MANUFACTURER;
    }

    private static void fetchDeviceModel() {
        mDeviceModel = Build.MODEL;
    }

    private static void fetchOs() {
        mOs = "android";
    }

    private static void fetchFirmware() {
        mFirmware = String.valueOf(Build.VERSION.SDK_INT);
    }

    private static void fetchVersionString() {
        mVersionString = Build.VERSION.RELEASE;
    }

    private static void fetchClientVersionCode() {
        try {
            Context context = AppContext.getContext();
            String packageName = context.getPackageName();
            mClientVersionCode = context.getPackageManager()
                    .getPackageInfo(packageName, 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // Falls back to 0 when the app's own package cannot be found.
            mClientVersionCode = 0;
        }
    }

    private static void fetchClientVersionDescription() {
        try {
            Context context = AppContext.getContext();
            String packageName = context.getPackageName();
            // The leading empty string turns a null versionName into the text null rather than a
            // null field.
            mClientVersionDescription = "" + context.getPackageManager().getPackageInfo(packageName, 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            mClientVersionDescription = "unknown";
        }
    }

    private static void fetchImeiImsi() {

        TelephonyManager phoneTm;
        if (mActivity != null) {
            phoneTm = (TelephonyManager) AppContext.getContext()
                    .getSystemService(Context.TELEPHONY_SERVICE);
            if (null == phoneTm) {
                mImei = "";
                mImsi = "";
            }
            // Without READ_PHONE_STATE, the permission is requested asynchronously with code
            // PERMISSION_READ_PHONE_STATE, and IMEI and IMSI keep their previous values for this
            // run.
            if (ContextCompat.checkSelfPermission(mActivity, Manifest.permission.READ_PHONE_STATE)
                    != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(mActivity, new String[]{Manifest.permission.READ_PHONE_STATE},
                        PERMISSION_READ_PHONE_STATE);
                LogUtil.i(TAG,"PHONE_STATE-1111111111");
            }else{
                mImei= phoneTm.getDeviceId();
                mImsi = phoneTm.getSubscriberId();
                LogUtil.i(TAG,"PHONE_STATE-222222222222");
            }
            if(!TextUtils.isEmpty(mImsi)){
                // Maps the IMSI's leading mobile country and network code to a carrier name. Any
                // other prefix leaves mProvidersName as it was.
                if(mImsi.startsWith("46000") || mImsi.startsWith("46002")){
                    mProvidersName = "中国移动";
                }else if(mImsi.startsWith("46001")){
                    mProvidersName = "中国联通";
                }else if(mImsi.startsWith("46003")){
                    mProvidersName = "中国电信";
                }
            }
            if (!TextUtils.isEmpty(mImei)) {
                // Flags an emulator only when an IMEI was read and either it matches the literal
                // shown or the build model is sdk or google_sdk.
                if (mImei.equals("000000000000000")
                        || Build.MODEL.equals("sdk")
                        || Build.MODEL.equals("google_sdk")) {
                    mIsSimulator = true;
                }
            }
        }


    }

    private static final int PERMISSION_READ_PHONE_STATE = 0;
    private static final int PERMISSION_ACCESS_COARSE_LOCATION = 1;

    /**
     * 获取本机mac地址
     *
     * @return mac地址
     */
    public static String getLocalMacAddress(boolean separated) {
        WifiManager wifi = (WifiManager) AppContext.getContext()
                .getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifi.getConnectionInfo();

        // Both a null WifiInfo and a null MAC give Unknown. Unknown has no colons, so it is
        // returned the same way for either value of separated.
        String macAddress = "Unknown";
        String macNoSeparated;
        if (info != null) {
            if (info.getMacAddress() == null) {
                macAddress = "Unknown";
            } else {
                macAddress = info.getMacAddress();
            }
            LogUtil.i(TAG,"mac=" + macAddress);
            // With separated=false the colons are stripped, so aa:bb:cc:dd:ee:ff becomes
            // aabbccddeeff.
            macNoSeparated = macAddress.replace(":","");
            LogUtil.i(TAG,"macAddress=" + macNoSeparated);
            if(separated){
                return macAddress;
            }else{
                return macNoSeparated;
            }
        } else {
            macAddress = "Unknown";
        }
        return macAddress;
    }


    /**
     * Returns 0 whenever the Activity, the telephony service, the location permission or a GSM or
     * CDMA location is missing.
     */
    public static int getCid() {
        int cid=0;
        if (mActivity != null) {
            TelephonyManager phoneTm = (TelephonyManager) mActivity.getSystemService(Context.TELEPHONY_SERVICE);
            if (null != phoneTm) {
                CellLocation cellLocation=null;
                // A missing ACCESS_COARSE_LOCATION triggers an asynchronous request and leaves
                // cellLocation null, so this call returns 0.
                if (ContextCompat.checkSelfPermission(mActivity, Manifest.permission.ACCESS_COARSE_LOCATION)
                        != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(mActivity, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},
                            PERMISSION_ACCESS_COARSE_LOCATION);
                    LogUtil.i(TAG,"LOCATION-1111111111");
                }else{
                    cellLocation = phoneTm.getCellLocation();
                    LogUtil.i(TAG,"LOCATION-222222222222");
                }

                if (cellLocation!=null) {
                    if (cellLocation instanceof GsmCellLocation) {
                        // GSM reports a cell id. CDMA has none, so its base station id is used
                        // instead.
                        cid = ((GsmCellLocation) cellLocation).getCid();
                    } else if (cellLocation instanceof CdmaCellLocation){
                        cid=((CdmaCellLocation)cellLocation).getBaseStationId();
                    }

                }
            }
        }
        return cid;
    }


    /**
     * 获取deviceid
     */
    public static void fetchDeviceId() {
        // md5(IMEI+encrypt(IMSI)+model+brand+mac)
        String encryptIMSI = getEncryptedImsi();
        String deviceName = getDeviceName();
        String brandName = getBrandName();
        String mac = getLocalMacAddress(true);
        LogUtil.i(TAG,"mImei="+mImei );
        LogUtil.i(TAG,"getEncryptedImsi="+encryptIMSI);
        LogUtil.i(TAG,"getDeviceName="+deviceName);
        LogUtil.i(TAG,"getBrandName="+brandName);
        LogUtil.i(TAG,"getLocalMacAddress(true)="+mac);
        // A null IMSI from getEncryptedImsi is appended as the text null by string concatenation.
        String md5Source = mImei + encryptIMSI + deviceName + brandName + mac;
        LogUtil.i(TAG,"deviceId="+md5Source);
        // The result is 32 lowercase hex characters from md5Helper.
        mDeviceId = md5Helper(md5Source);
        LogUtil.i(TAG,"mDeviceId="+mDeviceId);
    }

    public static String getEncryptedImsi() {
        String IMSI = null;
        try {
            TelephonyManager tm = (TelephonyManager) AppContext.getContext()
                    .getSystemService(Context.TELEPHONY_SERVICE);
            // A non-empty subscriber id is returned unchanged, and a null or empty one is replaced
            // by the MD5 from encryImsi. Any exception, such as a SecurityException when
            // phone-state permission is missing, is printed and leaves the result as read so far,
            // possibly null.
            IMSI = tm.getSubscriberId();
            if (null != IMSI && IMSI.length() > 0) {
                if (TextUtils.isEmpty(IMSI))
                    IMSI = encryImsi();
            } else
                IMSI = encryImsi();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return IMSI;
    }

    /** 加密的IMSI */
    private static String encryImsi() {
        String deviceName = getDeviceName();
        String brandName = getBrandName();
        String mac = getLocalMacAddress(true);
        // Uses the same inputs as the device id minus the IMSI, so it depends on fetchImeiImsi
        // having already set mImei.
        String str = mImei + deviceName + brandName + mac;
        return md5Helper(str);
    }

    /** 手机型号 */
    public static String getDeviceName() {
        String deviceName = Build.MODEL;
        // A null or empty Build value is normalised to an empty string.
        if (deviceName == null || deviceName.length() <= 0) {
            deviceName = "";
        }
        return deviceName;
    }

    /** 手机品牌- */
    public static String getBrandName() {
        String BrandName = Build.BRAND;
        if (BrandName == null || BrandName.length() <= 0)
            BrandName = "";
        return BrandName;
    }


    /** 对字符串md5加密 */
    public static String md5Helper(String msg){
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            md5.reset();
            md5.update(msg.getBytes(ENCODING));
            byte[] bs = md5.digest();

            StringBuilder md5Result = new StringBuilder();
            // Masking with 0xFF drops sign extension, and the padding keeps two digits per byte.
            // For example, byte 0x0A gives 0a and -1 gives ff, so 16 bytes become 32 characters.
            for(int i = 0; i < bs.length; ++i)
                if(Integer.toHexString(0xFF & bs[i]).length() == 1)
                    md5Result.append("0").append(Integer.toHexString(0xFF & bs[i]));
                else
                    md5Result.append(Integer.toHexString(0xFF & bs[i]));
            return md5Result.toString();

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Reached only if MD5 or UTF-8 is unavailable. The caught exception is printed and then
        // this unchecked exception is thrown.
        throw new RuntimeException("no device Id");

    }
    public static byte[] HmacSHA1Encrypt(String encryptText, String encryptKey) {
        // Returns the 20-byte HMAC-SHA1 of the text's UTF-8 bytes under the key's UTF-8 bytes, or
        // null if any step throws.
        byte[] rawHmac = null;
        try {

            byte[] data = encryptKey.getBytes(ENCODING);
            SecretKey secretKey = new SecretKeySpec(data, MAC_NAME);

            //创建一个mac，并且使用sha-1摘要
            Mac mac = Mac.getInstance(MAC_NAME);

            //用一个密钥初始化Mac对象
            mac.init(secretKey);

            //数据
            byte[] text = encryptText.getBytes(ENCODING);

            rawHmac = mac.doFinal(text);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return rawHmac;
    }

    public static String getLocalIpAddress() {
        //获取wifi服务
        WifiManager wifiManager = (WifiManager) AppContext.getContext().getSystemService(Context.WIFI_SERVICE);
        //判断wifi是否开启
        if (!wifiManager.isWifiEnabled()) {

            // Turns Wi-Fi on as a side effect when it is off. The address is read immediately
            // afterwards, without waiting for a connection.
            wifiManager.setWifiEnabled(true);
        }
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        int ipAddress = wifiInfo.getIpAddress();
        return intToIp(ipAddress);
    }
    private static String intToIp(int i) {
        // WifiInfo packs the IPv4 address with the first octet in the low byte, so 0x04030201
        // prints as 1.2.3.4.
        return (i & 0xFF) + "." +
                ((i >> 8) & 0xFF) + "." +
                ((i >> 16) & 0xFF) + "." +
                (i >> 24 & 0xFF);
    }
    /**
     * 复制到剪切板
     * @param content
     * @param context
     */
    public static void copy(String content, Context context) {
        // 得到剪贴板管理器
        ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // The content is trimmed before copying, and a null content throws NullPointerException.
        cmb.setText(content.trim());
    }
}

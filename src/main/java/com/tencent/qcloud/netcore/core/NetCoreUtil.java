package com.tencent.qcloud.netcore.core;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

/**
 * Device values sent in every request head. None may be null.
 */
public class NetCoreUtil {
    private static String imei;
    private static String longImsi;
    private static String revision;

    /**
     * The device's Android id; the IMEI itself is not readable by apps.
     */
    public static synchronized String getImei() {
        if (imei == null) {
            String id = Settings.Secure.getString(context().getContentResolver(), Settings.Secure.ANDROID_ID);
            imei = id == null ? "" : id;
        }
        return imei;
    }

    /**
     * The subscriber id, or "" where the app may not read it.
     */
    public static synchronized String getLongImsi() {
        if (longImsi == null) {
            String imsi = null;
            try {
                imsi = ((TelephonyManager) context().getSystemService(Context.TELEPHONY_SERVICE)).getSubscriberId();
            } catch (RuntimeException e) {
                // no permission to read it
            }
            longImsi = imsi == null ? "" : imsi;
        }
        return longImsi;
    }

    /**
     * The app's version name.
     */
    public static synchronized String getRevision() {
        if (revision == null) {
            String name = null;
            try {
                name = context().getPackageManager().getPackageInfo(context().getPackageName(), 0).versionName;
            } catch (Exception e) {
                // not installed as a package
            }
            revision = name == null ? "" : name;
        }
        return revision;
    }

    private static Context context() {
        return NetCore.getCore().mContext;
    }
}

/*
 * Reads the device's IMEI through TelephonyManager and returns the caller's default when the id is
 * empty or when reading it throws SecurityException, which is logged rather than rethrown.
 */
package com.example.administrator.isoftoa;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

public class ExampleUtil {
    /**
     * 取设备的IMEI，取不到（无权限或无此号）时返回给定的默认值
     */
    public static String getImei(Context context, String imei) {
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String deviceId = telephonyManager.getDeviceId();
            // TextUtils.isEmpty is true for both null and "", so neither is returned as an IMEI.
            if (!TextUtils.isEmpty(deviceId)) {
                return deviceId;
            }
        } catch (SecurityException e) {
            Log.e("ExampleUtil", "getImei: " + e.getMessage());
        }
        return imei;
    }
}

package com.dalnorex.sunjincnsfa.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import java.io.UnsupportedEncodingException;

/**
 * Device and app information sent to the server and shown in the settings.
 */
public class DeviceInfo {

    // 제조사 + 모델명
    public static String getDeviceName() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    // OS 버전
    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    // 앱 버전 (versionName)
    public static String getAppVersion(Context context)
            throws PackageManager.NameNotFoundException, UnsupportedEncodingException {
        return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
    }
}

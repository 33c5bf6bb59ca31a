/*
 * Detects a display notch with vendor-specific probes against the current Unity activity and
 * returns a code. -1 means no notch was found, 0 means a notch of unknown size, and any other
 * value is the second entry of a vendor notch-size array. hasDeviceNotch tries a system feature
 * flag, then three reflection or resource probes in fixed order, and stops at the first hit. With
 * no current activity or a missing vendor class, each probe returns false or 0, so on other
 * devices it ends at -1.
 */
package com.welmelin.noah.util;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.content.res.Resources;

import com.unity3d.player.UnityPlayer;

import java.lang.reflect.Method;

public class NotchUtil {

    public static final String FEATURE_FILTER_OPPO = "com.oppo.feature.screen.heteromorphism";

    public static int hasDeviceNotch() {
        if (hasSystemFeature(FEATURE_FILTER_OPPO)) {
            return 0;
        }

        //NOTE - huawei device method
        if (hasNotchInHuawei()) {
            // If the size call fails this returns 0, the same code as a notch of unknown size.
            return getWidthInHuawei();
        }

        //NOTE - vivo device method
        if (hasNotchInVivo()) {
            return 0;
        }
        //NOTE - xiaomi device method
        if (hasNotchInXiaoMi()) {
            return 0;
        }
        return -1;
    }

    /**
     * NOTE - xiaomi device method
     */
    static boolean hasNotchInXiaoMi() {
        Activity activity = UnityPlayer.currentActivity;
        if (activity == null) {
            return false;
        }
        boolean flag = false;
        Resources res = activity.getResources();
        // Only checks that a framework dimen with this name exists; its value is never read.
        int resourceId = res.getIdentifier("notch_height", "dimen", "android");
        if (resourceId > 0) {
            flag = true;
        }
        return flag;
    }

    /**
     * NOTE - huawei device method
     */
    static int getWidthInHuawei() {
        int width = 0;
        int[] ret = new int[]{0, 0};
        try {
            Activity activity = UnityPlayer.currentActivity;
            if (activity == null) {
                return 0;
            }

            ClassLoader cl = activity.getClassLoader();
            Class HwNotchSizeUtil = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method get = HwNotchSizeUtil.getMethod("getNotchSize");
            // A static method invoked reflectively, so the class object passed as receiver is
            // ignored; only ret[1] is used afterwards.
            ret = (int[]) get.invoke(HwNotchSizeUtil);
            width = ret[1];
        } catch (Exception e) {
        }
        return width;
    }

    static boolean  hasSystemFeature(String feature) {
        Activity activity = UnityPlayer.currentActivity;
        if (activity != null) {
            try {
                PackageManager pm = activity.getPackageManager();
                return pm.hasSystemFeature(feature);
            } catch (Exception exception) {
                return false;
            }
        }
        return false;
    }

    static boolean hasNotchInHuawei(){
        boolean flag = false;
        try {
            Activity activity = UnityPlayer.currentActivity;
            if (activity == null) {
                return false;
            }

            ClassLoader cl = activity.getClassLoader();
            Class HwNotchSizeUtil = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method get = HwNotchSizeUtil.getMethod("hasNotchInScreen");
            flag = (boolean) get.invoke(HwNotchSizeUtil);
        } catch (Exception e) {
        }

        return flag;
    }

    static boolean hasNotchInVivo(){
        boolean ret = false;
        try {
            Activity activity = UnityPlayer.currentActivity;
            if (activity == null) {
                return false;
            }

            ClassLoader cl = activity.getClassLoader();
            Class FtFeature = cl.loadClass("android.util.FtFeature");
            Method get = FtFeature.getMethod("isFeatureSupport", int.class);
            // Any reflection failure, including a missing class or method, leaves ret false.
            ret = (boolean) get.invoke(FtFeature, 0x00000020);
        } catch (Exception e) {
        }
        return ret;
    }
}

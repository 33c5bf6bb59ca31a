/*
 * Guesses whether the app runs in an emulator from four heuristics: build properties, a missing
 * light sensor, a network operator named android, and a missing or unnamed Bluetooth adapter.
 * isSimulator returns true as soon as one check fires, in that order. Each check returns false
 * when it throws, so a failing probe counts as a real device. Some rules match by version alone,
 * so any device on API 19 is reported as an emulator.
 */
package com.welmelin.noah.util;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

public class SimulatorUtils {
    /**
     * 进行模拟器检查：系统特征、光传感器、运营商名称、蓝牙名称
     * @return 如果是模拟器， 返回true， 反之false
     */
    public static boolean isSimulator(Context context) {
        try {
            // || stops at the first true, so the later probes, including the Bluetooth lookup, run
            // only while earlier ones report a real device.
            return checkFeatures() || checkLightSensorManager(context) || checkOperatorName(context)||checkBlueTooth();
        } catch (Exception ignored) {
        }
        return false;
    }

    private static boolean checkFeatures() {
        try {
            // Only the fingerprint is lower-cased; model, hardware and manufacturer matches are
            // case-sensitive.
            String fingerprint = Build.FINGERPRINT.toLowerCase();
            String model = Build.MODEL;
            // The x86 rule counts only up to Marshmallow, and the generic rule needs both BRAND
            // and DEVICE to start with generic.
            boolean result = fingerprint.startsWith("generic")
                    || fingerprint.contains("vbox")
                    || fingerprint.contains("test-keys")
                    //模拟器
                    || model.contains("google_sdk")
                    || model.contains("Emulator")
                    || model.contains("virtual machine")
                    || model.contains("SIMULATOR")
                    || model.contains("Android SDK built for x86")
                    //部分Genymotion也是vbox
                    || Build.HARDWARE.contains("vbox86")
                    //根据硬件厂商、品牌信息
                    || Build.MANUFACTURER.contains("Genymotion")
                    //也有可能是真机
                    || ("x86".equals(Build.CPU_ABI) && Build.VERSION.SDK_INT <= Build.VERSION_CODES.M)
                    //API = 19 直接视为模拟器
                    || Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT
                    //基本上所有的参数都是generic
                    || (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic"))
                    //google_sdk也是模拟器
                    || "google_sdk".equals(Build.PRODUCT);
            return result;
        } catch (Exception e) {
            Log.w("SimulatorUtils", "if Exception", e);
            return false;
        }
    }

    private static boolean checkBlueTooth() {
        //蓝牙判断
        try {
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            if (adapter == null) {
                // No Bluetooth adapter at all counts as an emulator, as does an adapter with a
                // null or empty name.
                return true;
            } else {
                return TextUtils.isEmpty(adapter.getName());
            }
        } catch (Exception e) {
            Log.w("SimulatorUtils", "bt Exception", e);
            return false;
        }
    }

    /**
     * 是否判断为模拟器：
     * 光传感器对象为空
     *
     * @return 是否是模拟器
     */

    private static boolean checkLightSensorManager(Context context) {
        try {
            SensorManager sensorManager = (SensorManager) context.getApplicationContext()
                    .getSystemService(Context.SENSOR_SERVICE);
            // A missing light sensor counts as an emulator; a null SensorManager throws here and
            // is reported as false.
            return sensorManager.getDefaultSensor(Sensor.TYPE_LIGHT) == null;
        } catch (Exception e) {
            Log.w("SimulatorUtils", "lsm Exception", e);
            return false;
        }
    }

    /**
     * 判断运营商名字是否是安卓模拟器运营商
     *
     * @return 是否是模拟器
     */

    private static boolean checkOperatorName(Context context) {
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // Compared in lower case so any casing of android matches; a null operator name throws
            // and is reported as false.
            return "android".equals(telephonyManager.getNetworkOperatorName().toLowerCase());
        } catch (Exception e) {
            Log.w("SimulatorUtils", "on Exception", e);
            return false;
        }
    }
}

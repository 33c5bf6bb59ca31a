/*
 * Pins down PerformanceUtil's scoring and SimulatorUtils' emulator checks, with the device facts
 * under the test's control. ShadowCpu replaces PerformanceUtil's core count and frequency reads.
 * Instrumenting the util package is what lets Robolectric apply that shadow to app classes.
 * cpuScoreAtApi sets SDK_INT for a single call and puts it back even if the call throws.
 */
package com.welmelin.noah.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Pair;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceRulesTest.ShadowCpu.class, instrumentedPackages = "com.welmelin.noah.util")
public class DeviceRulesTest {
    /**
     * The device's CPU as its sysfs files would tell it: 8 cores, (highest, lowest) in GHz.
     */
    @Implements(PerformanceUtil.class)
    public static class ShadowCpu {
        /**
         * Each is set by the test before scoring, and is returned as is to every caller.
         */
        static Pair<Double, Double> max;
        static Pair<Double, Double> min;

        @Implementation
        public static int getCoreCount() {
            return 8;
        }

        @Implementation
        public static Pair<Double, Double> getMaxFreq(int core_count) {
            return max;
        }

        @Implementation
        public static Pair<Double, Double> getMinFreq(int core_count) {
            return min;
        }
    }

    /**
     * Built without setup: only its system services are used, so no lifecycle is needed.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).get();

    private double cpuScoreAtApi(int sdk) {
        int actual = Build.VERSION.SDK_INT;
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        try {
            return PerformanceUtil.calCPUScore();
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", actual);
        }
    }

    @Test
    public void performanceScoreRules() {
        ShadowCpu.max = Pair.create(2.8, 1.8);
        ShadowCpu.min = Pair.create(0.3, 0.3);
        // With readable frequencies the score comes from them: 1.675 for these highs and lows
        // across 8 cores.
        assertEquals(1.675, PerformanceUtil.calCPUScore(), 1e-9);

        ShadowCpu.max = Pair.create(0.0, 0.0);
        // With both highest frequencies at zero, the score follows the API level, and not in
        // rising order: API 26 scores 0.7, the same as API 19.
        assertEquals(0.7, cpuScoreAtApi(19), 1e-9);
        assertEquals(0.85, cpuScoreAtApi(22), 1e-9);
        assertEquals(1.05, cpuScoreAtApi(23), 1e-9);
        assertEquals(1.1, cpuScoreAtApi(25), 1e-9);
        assertEquals(0.7, cpuScoreAtApi(26), 1e-9);
        assertEquals(1.3, cpuScoreAtApi(27), 1e-9);

        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        memory.totalMem = 4800000000L;
        shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
        // The RAM score for 4,800,000,000 bytes is 4.8 × 0.3 = 1.44, while 5,000,000,000 bytes
        // jumps straight to 30.
        assertEquals(1.44, PerformanceUtil.calRAMScore(activity), 1e-9);
        memory.totalMem = 5000000000L;
        assertEquals(30, PerformanceUtil.calRAMScore(activity), 1e-9);
        // The CPU part, 1.3, is the API-27 value from above; the expected total assumes the
        // runner's own API level scores the same.
        assertEquals((30 * 0.4 + 1.3 * 0.6) * 10000, PerformanceUtil.calculatePerformanceScore(activity), 1e-6);
    }

    @Test
    public void simulatorChecks() {
        SensorManager sensors = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_LIGHT));
        BluetoothAdapter.getDefaultAdapter().setName("Phone");
        TelephonyManager telephony = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setNetworkOperatorName("Carrier");
        // A light sensor, a named Bluetooth adapter and a carrier name together read as a real
        // device.
        assertFalse(SimulatorUtils.isSimulator(activity));

        shadowOf(telephony).setNetworkOperatorName("Android");
        // The operator name "Android" on its own marks a simulator.
        assertTrue(SimulatorUtils.isSimulator(activity));
        shadowOf(telephony).setNetworkOperatorName("Carrier");

        BluetoothAdapter.getDefaultAdapter().setName("");
        // An empty Bluetooth name on its own marks a simulator.
        assertTrue(SimulatorUtils.isSimulator(activity));
        BluetoothAdapter.getDefaultAdapter().setName("Phone");

        ShadowBuild.setFingerprint("Generic/sdk/generic:9/release-keys");
        // A fingerprint starting "Generic", or an SDK emulator model name, each mark a simulator
        // on their own.
        assertTrue(SimulatorUtils.isSimulator(activity));
        ShadowBuild.setFingerprint("brand/phone:9/release-keys");
        ShadowBuild.setModel("Android SDK built for x86");
        assertTrue(SimulatorUtils.isSimulator(activity));
        ShadowBuild.setModel("Phone");
        // With every fact back to normal the device is real again, so each check above flipped the
        // result by itself.
        assertFalse(SimulatorUtils.isSimulator(activity));
    }
}

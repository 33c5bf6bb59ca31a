/*
 * Estimates a device performance score from RAM size and CPU core count and frequencies.
 * calculatePerformanceScore blends calRAMScore and calCPUScore with the RAM and CPU weights 0.4
 * and 0.6, then multiplies by 10000. The CPU part reads per-core frequencies from sysfs. When
 * those can't be read, it falls back to a fixed value chosen by Android version. All weights sit
 * in one static map filled at class load.
 */
package com.welmelin.noah.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.util.Pair;

import java.io.RandomAccessFile;
import java.util.HashMap;

public class PerformanceUtil {

    /**
     * RAM_SCALE is the small-RAM multiplier used by calRAMScore, not a weight summed into a score.
     */
    static HashMap<String,Double> weight = new HashMap<String, Double>();
    static String MaxMaxFreq = "MaxMaxFreq";
    static String MaxMinFreq = "MaxMinFreq";
    static String MinMaxFreq = "MinMaxFreq";
    static String MinMinFreq = "MinMinFreq";
    static String CoreNumber = "CoreNumber";
    static String RAM = "RAM";
    static String CPU = "CPU";
    static String RAM_SCALE = "RAM_SCALE";

    static
    {
        weight.clear();
        weight.put(MaxMaxFreq, 0.33);
        weight.put(MinMaxFreq, 0.28);
        weight.put(MaxMinFreq, 0.16);
        weight.put(MinMinFreq, 0.13);
        weight.put(CoreNumber, 0.02);
        weight.put(CPU, 0.6);
        weight.put(RAM, 0.4);
        weight.put(RAM_SCALE, 0.3);
    }
    /**
     * 1GHz	= 1,000,000	KHz
     */
    private static final double IN_GHZ = 1e6;//from KHz to GHz

    public static double calculatePerformanceScore(Activity activity) {
        double ramScore = calRAMScore(activity);
        double cpuScore = calCPUScore();
        // E.g. 3 GB RAM gives 3*0.3=0.9, and a CPU score of 1.5 gives 0.9*0.4+1.5*0.6=1.26,
        // returned as 12600.
        double perf_score = ramScore * weight.get(RAM) + cpuScore * weight.get(CPU);
        perf_score *= 10000;
        return perf_score;
    }

    public static double calRAMScore(Activity activity){
        double ramScore;
        // totalMem is in bytes and divided by 1e9, so 4 GiB (4294967296 bytes) reads as about
        // 4.29.
        double ramSize = getTotalMemory(activity) / 1e9; // RAM size unit: GB
        double scaleFactor;
        // Above 4.8 the multiplier jumps from 0.3 to 6.0, so 4.0 scores 1.2 while 6.0 scores 36.
        if (ramSize > 4.8) {
            // >=6GB
            scaleFactor = 6.0;
        } else {
            scaleFactor = weight.get(RAM_SCALE);
        }
        ramScore = ramSize * scaleFactor;
        return ramScore;
    }
    public static double calCPUScore(){
        double cpuScore;
        int coreNum = getCoreCount();
        Pair<Double,Double> freqMax = getMaxFreq(coreNum);
        Pair<Double,Double> freqMin = getMinFreq(coreNum);
        // freqMax.first is 0 when no core's max frequency was read, and freqMax.second is 0 in the
        // same case, so the version table replaces measured values.
        if (freqMax.first == 0 || freqMax.second == 0){
            int nVersion = android.os.Build.VERSION.SDK_INT;
            switch (nVersion){
                case android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1:
                case android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH://fall through
                case android.os.Build.VERSION_CODES.GINGERBREAD_MR1:
                case android.os.Build.VERSION_CODES.GINGERBREAD://fall through
                    cpuScore = 0.7;
                    break;
                case android.os.Build.VERSION_CODES.LOLLIPOP_MR1:
                case android.os.Build.VERSION_CODES.LOLLIPOP://fall through
                    cpuScore = 0.85;
                    break;
                case android.os.Build.VERSION_CODES.M:
                    cpuScore = 1.05;
                    break;
                case android.os.Build.VERSION_CODES.N:
                case android.os.Build.VERSION_CODES.N_MR1://fall through
                    cpuScore = 1.1;
                    break;
                default:
                    // Versions above O get 1.3; O itself and any version not listed, such as Jelly
                    // Bean or KitKat, get 0.7.
                    if (nVersion > android.os.Build.VERSION_CODES.O){
                        cpuScore = 1.3;
                    } else {
                        cpuScore = 0.7;
                    }
                    break;
            }
        }
        else {
            // E.g. 8 cores, max frequencies 2.4 and 1.8 GHz, min frequencies 0.6 and 0.3 GHz:
            // 0.16+0.792+0.504+0.096+0.039 = 1.591.
            cpuScore = coreNum * weight.get(CoreNumber) + freqMax.first * weight.get(MaxMaxFreq)
                    + freqMax.second * weight.get(MinMaxFreq)
                    + freqMin.first * weight.get(MaxMinFreq)
                    + freqMin.second * weight.get(MinMinFreq);
        }
        return cpuScore;
    }
    /**
     * Get the CPU core number of the current device
     */
    public static int getCoreCount() {
        // travelFreq uses this count to visit cpu0 through cpuN-1.
        return Runtime.getRuntime().availableProcessors();
    }

    /**
     * Get the RAM of the current device
     * @return RAM
     */
    public static long getTotalMemory(Activity activity) {
        ActivityManager am = (ActivityManager)activity.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(mi);
        // Only versions above Jelly Bean read totalMem; older ones get a fixed byte count.
        if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.JELLY_BEAN) {
            return mi.totalMem;
        } else {
            return 1000077824;
        }

    }

    /**
     * Get the highest and lowest min frequency over the CPU cores in the unit of GHz
     */
    public static Pair<Double,Double> getMinFreq(int core_count) {
        return travelFreq(core_count,"cpuinfo_min_freq");
    }

    /**
     * Get the highest and lowest max frequency over the CPU cores in the unit of GHz
     */
    public static Pair<Double,Double> getMaxFreq(int core_count) {
        return travelFreq(core_count,"cpuinfo_max_freq");
    }

    private static Pair<Double,Double> travelFreq(int core_count,String type){
        long max_freq = 0;
        // Starting max at 0 and min at Long.MAX_VALUE lets the first readable core set both; cores
        // whose file can't be opened or parsed are skipped.
        long min_freq = Long.MAX_VALUE;
        for (int core = 0; core < core_count; core++) {
            try {
                RandomAccessFile reader = new RandomAccessFile(
                        "/sys/devices/system/cpu/cpu" + core
                                + "/cpufreq/"+type, "r");
                String line = reader.readLine();
                reader.close();
                long freq = Long.parseLong(line);
                if (freq > max_freq) {
                    max_freq = freq;
                }
                if (freq < min_freq){
                    min_freq = freq;
                }
            } catch (Exception ignored) {

            }
        }
        double max,min;
        if (max_freq > 0) {
            // The files hold kHz, so 1800000 becomes 1.8 GHz; if no core was read, both values end
            // as 0.
            max = max_freq / IN_GHZ;
        } else {
            max = 0;
        }
        if (min_freq < Long.MAX_VALUE){
            min = min_freq / IN_GHZ;
        } else {
            min = 0;
        }
        return new Pair<Double,Double>(max,min);
    }

}

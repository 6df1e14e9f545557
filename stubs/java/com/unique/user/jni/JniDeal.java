// Stand-in for com.unique.user.jni.JniDeal, the vendor's JNI wrapper around a native ECG-analysis
// library (.so) that can't be had. Written from the app's one call only. It measures only what the
// samples plainly show (at the 125 samples/s the app draws them): the R peaks, found as the samples
// furthest from the baseline, give the heart rate and the mean RR interval, and the width of each
// peak's complex gives a QRS width. It makes no diagnosis: every finding flag is -1 (not found).
// It answers 1 when it finds at least two beats, else 0 ("analysis failed").
package com.unique.user.jni;

import java.util.Arrays;

public class JniDeal {
    /** samples per second, as the app draws and stores the recording */
    private static final int RATE = 125;

    /**
     * ecg: the samples; result: 3 measured values (heart rate /min, mean RR interval ms, QRS width
     * ms); flags: 16 finding flags. Returns 1 when at least two beats were found, else 0.
     */
    public int diseaseDiagnose(int[] ecg, int length, int[] result, int[] flags) {
        if (length < 2) {
            return 0;
        }
        int[] sorted = Arrays.copyOf(ecg, length);
        Arrays.sort(sorted);
        int baseline = sorted[length / 2];
        int[] deviation = new int[length];
        int highest = 0;
        for (int i = 0; i < length; i++) {
            deviation[i] = Math.abs(ecg[i] - baseline);
            highest = Math.max(highest, deviation[i]);
        }
        int beats = 0, first = -1, last = -1, widths = 0;
        // a beat: a run of samples past half the highest deviation, at least 200 ms after the last beat
        for (int i = 0; highest > 0 && i < length; i++) {
            if (deviation[i] * 2 < highest) {
                continue;
            }
            int peak = i;
            while (i < length && deviation[i] * 2 >= highest) {
                peak = deviation[i] > deviation[peak] ? i : peak;
                i++;
            }
            if (last >= 0 && peak - last < RATE / 5) {
                continue;
            }
            // the complex: where the deviation stays above a fifth of the peak's
            int start = peak, end = peak;
            while (start > 0 && deviation[start - 1] * 5 > deviation[peak]) {
                start--;
            }
            while (end < length - 1 && deviation[end + 1] * 5 > deviation[peak]) {
                end++;
            }
            widths += end - start + 1;
            first = first < 0 ? peak : first;
            last = peak;
            beats++;
        }
        if (beats < 2) {
            return 0;
        }
        double rr = (last - first) / (double) (beats - 1);
        result[0] = (int) Math.round(60.0 * RATE / rr);
        result[1] = (int) Math.round(rr * 1000 / RATE);
        result[2] = Math.round(widths * 1000f / RATE / beats);
        Arrays.fill(flags, -1);
        return 1;
    }
}

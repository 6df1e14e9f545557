// Stand-in for com.unique.user.jni.JniDeal, the vendor's JNI wrapper around a native ECG-analysis
// library (.so) that can't be had. Written from the app's one call only. Without the native code
// no analysis can be made, so diseaseDiagnose always answers 0 ("analysis failed") and leaves
// result and flags as they are; the app then asks the user to measure again.
package com.unique.user.jni;

public class JniDeal {

    /**
     * ecg: the samples; result: 3 measured values (heart rate, rhythm, QRS width); flags: 16
     * finding flags. Returns 1 when the analysis succeeded and 0 when it failed.
     */
    public int diseaseDiagnose(int[] ecg, int length, int[] result, int[] flags) {
        return 0;
    }
}

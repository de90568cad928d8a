// Plain stand-in for the SenseTime liveness SDK (com.sensetime.stlivenesslibrary), which no
// registry serves. Liveness detection is a camera device: this screen finishes at once. A test or
// a run delivers the device's result as it would: "motion0" (int) and "image0" (JPEG bytes).
package com.sensetime.stlivenesslibrary.ui;

import android.app.Activity;
import android.os.Bundle;

public class LivenessActivity extends Activity {

    /** Extra key: the folder the detector writes its pictures to. */
    public static String EXTRA_RESULT_PATH = "com.sensetime.liveness.resultPath";
    /** Extra key: the motion sequence as JSON text. */
    public static String SEQUENCE_JSON = "com.sensetime.liveness.sequenceJson";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}

// Stand-in for the BugSense crash-report library, written for this project. There is no
// crash-report service here: initAndStartSession only logs that it was called.
package com.bugsense.trace;

import android.content.Context;
import android.util.Log;

public class BugSenseHandler {
    public static void initAndStartSession(Context context, String apiKey) {
        Log.i("BugSenseHandler", "crash reporting not available; session not started");
    }
}

// Stand-in for the Vizury SDK, which is not served here and is not rebuilt: it has only the call
// that application.NexgTvApplication makes, and logs each event instead of sending it.
package com.vizury.mobile;

import android.content.Context;
import android.util.Log;

public class VizuryHelper {

    private static final VizuryHelper instance = new VizuryHelper();

    public static VizuryHelper getInstance(Context context) {
        return instance;
    }

    public void logEvent(String screen, String action) {
        Log.i("Vizury", screen + " " + action);
    }
}

/*
 * Stand-in for the fir.im SDK's log helper im.fir.sdk.utils.i (not served by any registry here).
 */
package im.fir.sdk.utils;

import android.util.Log;

public final class i {

    public static void b(String message) {
        Log.e("FIR", message);
    }
}

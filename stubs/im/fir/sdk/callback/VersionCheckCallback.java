/*
 * Stand-in for im.fir.sdk.callback.VersionCheckCallback of the fir.im SDK (not served by any
 * registry here). FIR.checkForUpdateInFIR calls these on the main thread: onStart, then onSuccess
 * or onFail, then onFinish. Every method does nothing unless overridden.
 */
package im.fir.sdk.callback;

import com.squareup.okhttp.Request;

import im.fir.sdk.version.AppVersion;

public abstract class VersionCheckCallback {

    /** isLatest: appVersion is the latest release record of the app (compare the codes yourself). */
    public void onSuccess(AppVersion appVersion, boolean isLatest) {
    }

    public void onFail(Request request, Exception e) {
    }

    public void onStart() {
    }

    public void onFinish() {
    }
}

/*
 * Installs itself as the process-wide default handler for uncaught exceptions as soon as it is
 * constructed, and keeps the handler that was there before. When a thread dies with a non-null
 * throwable, it passes the context, the throwable and a random UUID to b.a, logs the returned
 * string through i.b, and passes that string, the id and a crashLog path under the app's files
 * directory to a second b.a call. Afterwards control goes on to the previous handler when there is
 * one, even if this reporting throws.
 */
package im.fir.sdk.crash;

import android.content.Context;
import android.util.Log;

import im.fir.sdk.utils.b;
import im.fir.sdk.utils.i;

import java.util.UUID;

public final class CrashHandler implements Thread.UncaughtExceptionHandler {

    public static boolean crashing = false;
    private Context context;
    private Thread.UncaughtExceptionHandler defaultHandler;

    /**
     * 构造方法
     */
    public CrashHandler(Context context) {
        this.context = context;
        b.a(this.context);
        // The previous handler has to be read before this object replaces it; otherwise forwarding
        // would call back into this same handler.
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    /**
     * 实现UncaughtExceptionHandler 接口中方法
     */
    @Override
    public final void uncaughtException(Thread thread, Throwable ex) {
        crashing = false;
        try {
            Context ctx = this.context;
            boolean isCrashing = crashing;
            if (ex != null) {
                String crashId = UUID.randomUUID().toString();
                new b();
                String report;
                if (isCrashing) {
                    report = b.a(ctx, ex, crashId, 1);
                } else {
                    report = b.a(ctx, ex, crashId, 0);
                }
                String logDir = ctx.getFilesDir() + "/crashLog/";
                i.b("crash---> " + report);
                // save the report under the crash log directory
                b.a(logDir, crashId, report);
            }
            // Forwarding lets the handler that was installed earlier finish the crash after the
            // report has been written.
            if (defaultHandler != null) {
                defaultHandler.uncaughtException(thread, ex);
            } else {
                Log.e("BUGHD", "FirCrashHandler is disable,please check.");
            }
        } catch (Throwable e) {
            // Any Throwable raised while building or saving the report is swallowed here, so the
            // crash still reaches the previous handler; if there is none, nothing is logged.
            if (defaultHandler != null) {
                defaultHandler.uncaughtException(thread, ex);
            }
        }
    }
}

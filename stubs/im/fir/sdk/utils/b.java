/*
 * Stand-in for the fir.im SDK's crash report helper im.fir.sdk.utils.b (not served by any
 * registry here), as the project's im.fir.sdk.crash.CrashHandler uses it: a(Context) records the
 * app's identity, a(Context, Throwable, String, int) builds a report, a(String, String, String)
 * saves it as <dir>/<crashId>.log.
 */
package im.fir.sdk.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class b {
    private static String packageName = "";
    private static String versionName = "";
    private static int versionCode;

    /** Records the package name and version that later reports carry. */
    public static void a(Context context) {
        packageName = context.getPackageName();
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);
            versionName = info.versionName;
            versionCode = info.versionCode;
        } catch (Exception e) {
            i.b("cannot read the package info: " + e);
        }
    }

    /** Builds the text of a crash report; flag 1 marks a crash raised while another was handled. */
    public static String a(Context context, Throwable ex, String crashId, int flag) {
        if (context != null && packageName.isEmpty()) a(context);
        StringWriter trace = new StringWriter();
        ex.printStackTrace(new PrintWriter(trace));
        return "crashId: " + crashId + "\n"
                + "time: " + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()) + "\n"
                + "device: " + Build.MANUFACTURER + " " + Build.MODEL + ", Android " + Build.VERSION.RELEASE
                + " (API " + Build.VERSION.SDK_INT + ")\n"
                + "app: " + packageName + " " + versionName + " (" + versionCode + ")\n"
                + "thread: " + Thread.currentThread().getName() + "\n"
                + "repeated: " + (flag == 1) + "\n"
                + "stack trace:\n" + trace;
    }

    /** Writes report to dir/crashId.log, creating dir; false when it cannot be written. */
    public static boolean a(String dir, String crashId, String report) {
        File folder = new File(dir);
        if (!folder.isDirectory() && !folder.mkdirs()) return false;
        try (OutputStream out = new FileOutputStream(new File(folder, crashId + ".log"))) {
            out.write(report.getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (IOException e) {
            i.b("cannot save the crash report: " + e);
            return false;
        }
    }
}

/*
 * Checks the crash handler installed at app start. The test application first sets a recording
 * default handler and clears FIR's static crashHandler field, then starts as usual, so the app
 * installs its handler over the recording one. The test throws from a worker thread. It expects
 * one report in files/crashLog, a FIR log line, and the same exception passed on to the recording
 * handler.
 */
package im.fir.sdk.crash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import im.fir.sdk.FIR;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import seldetro.byhhandroid.AppTestCase;
import seldetro.byhhandroid.ByhhAndroidApplication;

@Config(application = CrashHandlerTest.FreshProcessApplication.class)
public class CrashHandlerTest extends AppTestCase {

    /** The app as a new process starts it, with a handler already in place before it. */
    public static class FreshProcessApplication extends ByhhAndroidApplication {
        final List<Throwable> passedOn = new ArrayList<>();
        /**
         * The handler that was in place before the test application ran; it is put back after each
         * test.
         */
        Thread.UncaughtExceptionHandler before;

        @Override
        public void onCreate() {
            before = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler((thread, e) -> passedOn.add(e));
            try {
                Field installed = FIR.class.getDeclaredField("crashHandler");
                installed.setAccessible(true);
                // Sets the static field to null, as in a new process, so that super.onCreate
                // installs a handler again.
                installed.set(null, null);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
            super.onCreate();
        }
    }

    private final FreshProcessApplication app = (FreshProcessApplication) RuntimeEnvironment.getApplication();

    @After
    public void restoreTheHandler() {
        Thread.setDefaultUncaughtExceptionHandler(app.before);
    }

    @Test
    public void anUncaughtCrashIsWrittenToTheCrashLogAndPassedOn() throws Exception {
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler);
        IllegalStateException crash = new IllegalStateException("boom in a worker");
        Thread worker = new Thread(() -> {
            throw crash;
        });
        worker.start();
        // The uncaught handler runs on the dying worker thread, so join returns only after the
        // report is written.
        worker.join();

        File[] logs = new File(app.getFilesDir(), "crashLog").listFiles();
        assertEquals(1, logs.length);
        String report = new String(Files.readAllBytes(logs[0].toPath()), StandardCharsets.UTF_8);
        // (?s) lets .* cross lines. The report starts with a time line, then a device line
        // mentioning Android, then the exception and its first stack frame.
        assertTrue(report, report.matches("(?s).*time: \\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d\n"
                + "device: .*Android .*java\\.lang\\.IllegalStateException: boom in a worker\n\tat .*"));
        assertTrue(ShadowLog.getLogsForTag("FIR").get(0).msg.startsWith("crash---> "));
        assertEquals(Collections.singletonList(crash), app.passedOn);
    }
}

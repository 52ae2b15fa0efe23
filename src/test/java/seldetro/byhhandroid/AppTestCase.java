package seldetro.byhhandroid;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.cookies.CookiesManager;
import com.nostra13.universalimageloader.core.ImageLoader;

import forum.server.ForumServer;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import seldetro.byhhandroid.datacache.CacheDataAcquirerImpl;
import seldetro.byhhandroid.datacache.CacheManager;
import seldetro.byhhandroid.network.request.ByhhAndroidRequest;
import seldetro.byhhandroid.network.request.LoginRequest;
import seldetro.byhhandroid.network.request.PostRequest;
import seldetro.byhhandroid.network.request.RequestCallback;
import seldetro.byhhandroid.network.request.RequestFactory;
import seldetro.byhhandroid.network.request.RequestType;
import seldetro.byhhandroid.ui.activities.LoginActivity;
import seldetro.byhhandroid.ui.activities.MainActivity;
import seldetro.byhhandroid.usermanager.LoginManager;

/**
 * Base of the app's tests: one stand-in forum server for the whole run, the JVM's HTTP proxy
 * pointed at it, and the app's process-wide state cleared after each test, as a new process
 * would have it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    /**
     * One server for the whole JVM, started on first use and shared by every test class.
     */
    private static ForumServer server;

    protected static ForumServer server() {
        if (server == null) {
            try {
                // Port 0 lets the system choose a free port; getPort reads back the chosen one.
                server = ForumServer.start(0);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            // The proxy properties are set only once the server is up, so the app's HTTP traffic
            // reaches it from the first request.
            System.setProperty("http.proxyHost", "127.0.0.1");
            System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
        }
        return server;
    }

    protected AppTestCase() {
        // Runs before any test body, so the server and proxy exist before the app makes its first
        // request.
        server();
    }

    /** Runs the main looper until the condition holds (network replies arrive on it). */
    protected static boolean waitFor(BooleanSupplier condition) {
        // At most 500 rounds of idle plus a 20 ms sleep, so about ten seconds before giving up.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            // The check comes after the idle, so a condition that already holds still costs one
            // idle pass.
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // Keeps the interrupt flag set and reports the condition as unmet.
                Thread.currentThread().interrupt();
                return false;
            }
        }
        return false;
    }

    /** Runs one of the app's requests and returns its reply, which must carry no error. */
    @SuppressWarnings("unchecked")
    protected static Map<String, Object> await(Consumer<RequestCallback> request) {
        // Slot 2 marks arrival on its own, because the result and the error may both be null.
        Object[] reply = new Object[3];
        request.accept((result, error) -> {
            reply[0] = result;
            reply[1] = error;
            reply[2] = true;
        });
        assertTrue(waitFor(() -> reply[2] != null));
        assertNull(reply[1]);
        Map<String, Object> result = (Map<String, Object>) reply[0];
        // A reply carrying an "error" key also fails; a null result fails here as well.
        assertNull(result.get("error"));
        return result;
    }

    /**
     * Logs in through the app's own LoginRequest and keeps the account as the login screen does,
     * so the app holds the user's session.
     */
    protected static void login(String user) {
        Context app = RuntimeEnvironment.getApplication();
        // The password is always the user name plus "-pw", matching loginAs and the other tests.
        await(cb -> LoginRequest.execute(app, LoginRequest.createParams(user, user + "-pw"), cb));
        // Runs only after the login reply came back without error.
        ByhhAndroidApplication.acquire(app).setLoginUserName(user);
        ByhhAndroidApplication.acquire(app).getLoginManager().notifyLoginSetting(user, user + "-pw", false, false);
    }

    /** The login screen with the user's name and password typed in and login pressed. */
    protected static MainActivity loginAs(String user) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class,
                new Intent().putExtra("isForceToWaitUserInput", true)).setup().get();
        ((TextView) login.findViewById(R.id.edt_account)).setText(user);
        ((TextView) login.findViewById(R.id.edt_password)).setText(user + "-pw");
        login.findViewById(R.id.btn_login).performClick();
        // Peek leaves the intent queued, so startNext can still take it.
        assertTrue(waitFor(() -> shadowOf(login).peekNextStartedActivity() != null));
        return startNext(login, MainActivity.class);
    }

    /** Sends a post or a mail through the app's PostRequest, as the logged-in user. */
    protected static void send(RequestType type, String... pairs) {
        Map<String, String> params = new HashMap<>();
        // Arguments are read as key, value pairs; an odd count throws on the last key, and a
        // repeated key keeps its later value.
        for (int i = 0; i < pairs.length; i += 2) {
            params.put(pairs[i], pairs[i + 1]);
        }
        await(cb -> PostRequest.execute(RuntimeEnvironment.getApplication(), type, params, cb));
    }

    /** The next activity the given one started, created and resumed. */
    protected static <T extends Activity> T startNext(Activity from, Class<T> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // An intent without a component would throw a NullPointerException here instead of the
        // AssertionError.
        if (intent == null || !intent.getComponent().getClassName().equals(expected.getName())) {
            throw new AssertionError("expected " + expected.getSimpleName() + " to start, got " + intent);
        }
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    @After
    public void resetProcessState() throws Exception {
        // These field names must match the app's private statics; a rename fails only at run time
        // with NoSuchFieldException.
        RequestQueue queue = (RequestQueue) getStatic(RequestFactory.class, "mRequestQueue");
        if (queue != null) {
            // Cancelled replies are dropped when delivered, so none reaches the next test's start.
            queue.cancelAll(request -> true);
            // Stopped after cancelling, so no worker thread is left running into the next test.
            queue.stop();
        }
        // Clearing these statics returns the app to the state a fresh process starts with.
        setStatic(RequestFactory.class, "mRequestQueue", null);
        setStatic(RequestFactory.class, "mImageLoader", null);
        setStatic(RequestFactory.class, "mImageDataLoader", null);
        setStatic(ByhhAndroidRequest.class, "onCookiesDataChangedListener", null);
        setStatic(CookiesManager.class, "instance", null);
        LoginManager.setIsLogin(false);
        MainActivity.slidingMenu = null;
        // The cache singleton lives in a nested holder class reached by its binary name; it gets a
        // new, empty acquirer.
        setStatic(Class.forName(CacheManager.class.getName() + "$InstanceHolder"), "mCacheDataAcquirer",
                new CacheDataAcquirerImpl());
        ImageLoader.getInstance().destroy();
    }

    /**
     * Static fields only, hence the null receiver.
     */
    private static Object getStatic(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(null);
    }

    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}

/*
 * get hands out one instance per folder path from a shared map, so callers using the same name
 * share one object and one lock. Each write and read synchronizes on that object. Values, strings
 * included, go through Java serialization. Reads return null when the file is absent or fails to
 * deserialize.
 */
package seldetro.byhhandroid.datacache;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * A small disk cache: one folder per cache name under the app's cache dir, one file per key.
 * Safe to use from background threads.
 */
public class ACache {

    /**
     * This map is keyed by absolute path and guarded by its own lock in get.
     */
    private static final Map<String, ACache> instances = new HashMap<>();

    private final File cacheDir;

    private ACache(File cacheDir) {
        this.cacheDir = cacheDir;
    }

    public static ACache get(Context ctx, String cacheName) {
        File dir = new File(ctx.getCacheDir(), cacheName);
        synchronized (instances) {
            ACache cache = instances.get(dir.getAbsolutePath());
            if (cache == null) {
                cache = new ACache(dir);
                instances.put(dir.getAbsolutePath(), cache);
            }
            return cache;
        }
    }

    /**
     * Makes the folder again if the system has emptied the cache dir meanwhile.
     */
    private File file(String key) {
        cacheDir.mkdirs();
        // The file name is the key's hashCode in decimal; for example, key "a" gives file 97.
        return new File(cacheDir, String.valueOf(key.hashCode()));
    }

    public void put(String key, String value) {
        // The cast selects the Serializable overload, so strings go through the same object
        // stream.
        put(key, (Serializable) value);
    }

    public synchronized void put(String key, Serializable value) {
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file(key)))) {
            out.writeObject(value);
        } catch (IOException e) {
            // A failed write is printed and swallowed, and put returns normally.
            e.printStackTrace();
        }
    }

    public String getAsString(String key) {
        Object value = getAsObject(key);
        // A stored object that is not a String also gives null here.
        return value instanceof String ? (String) value : null;
    }

    public synchronized Object getAsObject(String key) {
        File file = file(key);
        // An absent file means the key was never stored, and the result is null, as for an
        // unreadable file.
        if (!file.exists()) {
            return null;
        }
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
            return in.readObject();
        } catch (IOException | ClassNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }
}

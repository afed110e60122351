package alrino.org.earhospital.util;

import android.content.Context;

import alrino.org.earhospital.fragment.MyFragment;

import org.json.JSONArray;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * Offline store of JSON arrays, one file per key in the app's cache dir.
 */
public class ACache {
    private final File mDir;

    private ACache(File dir) {
        mDir = dir;
    }

    public static ACache get(Context context) {
        File dir = new File(context.getCacheDir(), "ACache");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return new ACache(dir);
    }

    private File file(String key) {
        return new File(mDir, String.valueOf(key.hashCode()));
    }

    public void put(String key, JSONArray value) {
        try (FileOutputStream out = new FileOutputStream(file(key))) {
            out.write(value.toString().getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * null when nothing is stored under key or the file does not parse.
     */
    public JSONArray getAsJSONArray(String key) {
        File file = file(key);
        if (!file.exists()) {
            return null;
        }
        try (FileInputStream in = new FileInputStream(file)) {
            byte[] bytes = new byte[(int) file.length()];
            int read = 0;
            while (read < bytes.length) {
                int n = in.read(bytes, read, bytes.length - read);
                if (n < 0) {
                    break;
                }
                read += n;
            }
            return new JSONArray(new String(bytes, 0, read, StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public void clear() {
        File[] files = mDir.listFiles();
        if (files != null) {
            for (File f : files) {
                f.delete();
            }
        }
    }

    /**
     * Bytes held by the cache. The size is also reported to MyFragment.handler1 (what 1, Long),
     * which shows it in the settings row.
     */
    public long getCaclSize() {
        long size = 0;
        File[] files = mDir.listFiles();
        if (files != null) {
            for (File f : files) {
                size += f.length();
            }
        }
        MyFragment.handler1.obtainMessage(1, Long.valueOf(size)).sendToTarget();
        return size;
    }
}

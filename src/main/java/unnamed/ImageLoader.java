package unnamed;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Downloads images over HTTP and keeps them, Base64-encoded, in the preference cache under their
 * url (AppPreferenceStore.saveCacheEntry). The download* calls fetch in the background; the load
 * and get calls read the cache and fetch on a miss.
 */
public class ImageLoader {
    static final ExecutorService POOL = Executors.newSingleThreadExecutor();

    /** Fetches url into the cache unless it is there; returns the cached Base64 text or null. */
    public static String download(String url, AppPreferenceStore store) {
        if (url == null || url.trim().isEmpty())
            return null;
        synchronized (ImageLoader.class) {
            if (store.containsCacheKey(url))
                return store.getCachedValue(url);
        }
        HttpURLConnection con = null;
        try {
            con = (HttpURLConnection) new URL(url.trim().replace(" ", "%20")).openConnection();
            con.setConnectTimeout(15000);
            con.setReadTimeout(30000);
            if (con.getResponseCode() != HttpURLConnection.HTTP_OK)
                return null;
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (InputStream in = con.getInputStream()) {
                byte[] buf = new byte[8192];
                for (int n; (n = in.read(buf)) > 0; )
                    out.write(buf, 0, n);
            }
            if (BitmapFactory.decodeByteArray(out.toByteArray(), 0, out.size()) == null)
                return null;
            String data = Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
            synchronized (ImageLoader.class) {
                store.saveCacheEntry(url, data);
            }
            return data;
        } catch (Exception e) {
            ErrorLogger.log(e);
            return null;
        } finally {
            if (con != null)
                con.disconnect();
        }
    }

    public static Bitmap loadBitmap(String url, AppPreferenceStore store) {
        String data = download(url, store);
        if (data == null)
            return null;
        byte[] bytes = Base64.decode(data, Base64.NO_WRAP);
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }
    public static Bitmap getBitmap(String url, AppPreferenceStore store) { return loadBitmap(url, store); }
    public static Bitmap loadIcon(String url, AppPreferenceStore store) { return loadBitmap(url, store); }

    /** The cached image as a file in the cache dir (for views that load files). */
    public static File getFile(String url, AppPreferenceStore store) {
        String data = download(url, store);
        if (data == null)
            return null;
        File file = new File(store.context.getCacheDir(), "img_" + Integer.toHexString(url.hashCode()));
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(Base64.decode(data, Base64.NO_WRAP));
            return file;
        } catch (Exception e) {
            ErrorLogger.log(e);
            return null;
        }
    }

    public static void loadImage(final String url, final AppPreferenceStore store, Context context) {
        POOL.execute(new Runnable() {
            @Override
            public void run() { download(url, store); }
        });
    }
    public static void downloadImage(String url, AppPreferenceStore store, Context context) { loadImage(url, store, context); }
    public static void downloadFullScreenImage(String url, AppPreferenceStore store, Context context) { loadImage(url, store, context); }
    public static void downloadIcon(String url, AppPreferenceStore store, Activity activity) { loadImage(url, store, activity); }

    /** A menu url "<base>=a,b,c" names several images, "<base>=a", "<base>=b", ... */
    public static void loadMenuImage(String url, AppPreferenceStore store, Activity activity) {
        int eq = url.indexOf('=');
        if (eq < 0) {
            loadImage(url, store, activity);
            return;
        }
        for (String part : url.substring(eq + 1).split(","))
            loadImage(url.substring(0, eq + 1) + part, store, activity);
    }
}

/*
 * Keeps one GrsServiceClient per package name and base-info code in a static map, creating or
 * replacing it under a single lock.
 */
package unnamed;

import android.content.Context;

import com.huawei.hms.framework.network.grs.GrsBaseInfo;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ServiceClientCache {
    public static final Object lock = new Object();
    public static Map<String, GrsServiceClient> clients = new ConcurrentHashMap(16);

    // Reuses the cached client for this package and base info, replacing it when it no longer matches
    public static GrsServiceClient getOrCreateClient(GrsBaseInfo baseInfo, Context context) {
        GrsServiceClient grsClient;
        synchronized (lock) {
            // The key is the package name followed by the decimal uniqueCode, so package "a.b"
            // with code 42 uses "a.b42".
            String key = Integer.toString(baseInfo.uniqueCode());
            grsClient = clients.get(context.getPackageName() + key);
            if (grsClient == null) {
                grsClient = new GrsServiceClient(context, baseInfo);
                clients.put(context.getPackageName() + key, grsClient);
            } else if (!grsClient.matches(new GrsServiceClient(baseInfo))) {
                grsClient = new GrsServiceClient(context, baseInfo);
                clients.put(context.getPackageName() + key, grsClient);
            }
        }
        return grsClient;
    }
}

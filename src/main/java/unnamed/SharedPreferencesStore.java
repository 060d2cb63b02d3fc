/*
 * Keeps one store per preferences name and serves reads from a snapshot of all values, loaded on
 * first use. getInstance returns the cached store or opens one through openPrefs, where a
 * "direct_boot:" prefix selects device-protected storage. On devices with direct boot, any other
 * name returns null while the user is locked. A change to the underlying preferences drops the
 * snapshot, invalidates ConfigCache and notifies each listener, so the next getValue reloads.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.StrictMode;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class SharedPreferencesStore implements PreferenceValueSource {
   public static final Map<String, SharedPreferencesStore> INSTANCES = new ResponseMap<>();
   public final SharedPreferences prefs;
   /**
    * Clearing the snapshot under lock orders it against a load in getValue. A load already in
    * progress finishes first, and its snapshot is then dropped.
    */
   public final SharedPreferences.OnSharedPreferenceChangeListener changeListener =
           (sharedPreferences, key) -> {
              synchronized(this.lock) {
                 this.cache = null;
                 ConfigCache.invalidate();
              }

              synchronized(this) {
                 for (PreferenceChangeListener listener : this.listeners) {
                    listener.onPreferencesChanged();
                 }
              }
           };
   /**
    * volatile so that the unlocked first read in getValue sees a fully published map.
    */
   public volatile Map<String, ?> cache;
   public final Object lock = new Object();
   public final List<PreferenceChangeListener> listeners = new ArrayList<>();

   public SharedPreferencesStore(SharedPreferences prefs) {
      this.prefs = prefs;
      prefs.registerOnSharedPreferenceChangeListener(changeListener);
   }

   public static SharedPreferencesStore getInstance(Context context, String packageName) {
      // Prefixed names skip the unlock check because their file lives in device-protected storage.
      if(StorageUtils.isDirectBootSupported() && !packageName.startsWith("direct_boot:")) {
         if(!StorageUtils.isUserUnlocked(context)) {
            return null;
         }
      }

      synchronized(SharedPreferencesStore.class) {
         // The check and insert share the class lock with clearInstances, so each name gets at
         // most one store at a time.
         SharedPreferencesStore prefStore = INSTANCES.get(packageName);
         if(prefStore == null) {
            prefStore = new SharedPreferencesStore(openPrefs(context, packageName));
            INSTANCES.put(packageName, prefStore);
         }

         return prefStore;
      }
   }

   public static SharedPreferences openPrefs(Context context, String packageName) {
      // allowThreadDiskReads returns the previous policy. The finally block restores it, so the
      // relaxation covers only this open.
      StrictMode.ThreadPolicy prev = StrictMode.allowThreadDiskReads();

      try {
         if(packageName.startsWith("direct_boot:")) {
            if(StorageUtils.isDirectBootSupported()) {
               context = context.createDeviceProtectedStorageContext();
            }

            // The prefix is stripped, so "direct_boot:settings" opens "settings". Without direct
            // boot support, the same stripped name is opened in ordinary storage.
            return context.getSharedPreferences(packageName.substring("direct_boot:".length()), 0);
         }

         return context.getSharedPreferences(packageName, 0);
      } finally {
         StrictMode.setThreadPolicy(prev);
      }
   }

   /**
    * After this call, getInstance builds fresh stores, and the old ones no longer react to
    * changes.
    */
   public static synchronized void clearInstances() {
      for (SharedPreferencesStore store : INSTANCES.values()) {
         store.prefs.unregisterOnSharedPreferenceChangeListener(store.changeListener);
      }

      INSTANCES.clear();
   }

   @Override
   public final Object getValue(String key) {
      // Double-checked loading: the fast path reads the volatile field without locking, and only a
      // missing snapshot takes the lock and reads it again.
      Map localCache = cache;
      if(localCache == null) {
         synchronized(lock) {
            localCache = cache;
            if(localCache == null) {
               StrictMode.ThreadPolicy prev = StrictMode.allowThreadDiskReads();

               try {
                  localCache = cache = prefs.getAll();
               } finally {
                  StrictMode.setThreadPolicy(prev);
               }
            }
         }
      }

      // A key absent from the snapshot yields null, just as a null snapshot does.
      return localCache != null?localCache.get(key):null;
   }
}

/*
 * Keeps one string value plus two tiers of key-value entries for a named store, loads them through
 * ConfigSerializer at creation, and writes the value back on a BackgroundExecutor. updateValue
 * stores a truncated value and marks it dirty under the pendingWrite lock, then schedules flush,
 * which clears the mark and writes the value. Because the mark is checked under that same lock,
 * several quick updates end in a write of the latest value, and flushes that find no mark do
 * nothing. The cache tiers are only read here, through getStandardValues and getLargeValues.
 */
package unnamed;

import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicMarkableReference;
import java.util.concurrent.atomic.AtomicReference;

public class ConfigStore {
  public final ConfigSerializer storage;
  public final String storeName;

  /**
   * Holds the value and a dirty mark, and is also the lock that orders updateValue against flush.
   */
  public final AtomicMarkableReference<String> pendingWrite;

  public final CacheTier standardCache = new CacheTier(false);
  public final CacheTier largeCache = new CacheTier(true);
  public final BackgroundExecutor executor;

  public ConfigStore(String configStoreName, PersistenceProvider persistence, BackgroundExecutor executor) {
    storeName = configStoreName;
    storage = new ConfigSerializer(persistence);
    pendingWrite = new AtomicMarkableReference<>(null, false);
    this.executor = executor;
  }

  /**
   * Loads both tiers and the stored value before returning; the mark stays false, so the freshly
   * loaded value is not written back.
   */
  public static ConfigStore create(String configStoreName, PersistenceProvider persistence, BackgroundExecutor executor) {
    ConfigSerializer serializer = new ConfigSerializer(persistence);
    ConfigStore configStore = new ConfigStore(configStoreName, persistence, executor);
    configStore.standardCache.cache.getReference().setEntries(serializer.readEntries(configStoreName, false));
    configStore.largeCache.cache.getReference().setEntries(serializer.readEntries(configStoreName, true));
    configStore.pendingWrite.set(serializer.readValue(configStoreName), false);
    return configStore;
  }

  public static String sanitizeKey(String key, PersistenceProvider persistence) {
    ConfigSerializer serializer = new ConfigSerializer(persistence);
    return serializer.readValue(key);
  }

  public Map<String, String> getStandardValues() {
    return standardCache.getValues();
  }

  public Map<String, String> getLargeValues() {
    return largeCache.getValues();
  }

  public String getPendingWrite() {
    return pendingWrite.getReference();
  }

  public void updateValue(String value) {
    // A limit of 1024 goes to BoundedKeyMap.truncate, so the truncated value is the one compared
    // and stored.
    final String truncatedValue = BoundedKeyMap.truncate(value, 1024);

    synchronized (pendingWrite) {
      // An unchanged value returns early, so no write is scheduled.
      if (CommonUtils.nullSafeEquals(truncatedValue, pendingWrite.getReference())) {
        return;
      }

      AtomicMarkableReference<String> ref = pendingWrite;
      ref.set(truncatedValue, true);
    }

    // Submitted after the lock is released; flush takes the lock again on its own.
    executor.submit(this::runFlush);
  }

  private Object runFlush() throws Exception {
    flush();
    return null;
  }

  public final void flush() {
    String serializedPendingWrite = null;
    boolean flushPending = false;
    synchronized (pendingWrite) {
      if (pendingWrite.isMarked()) {
        serializedPendingWrite = getPendingWrite();
        AtomicMarkableReference<String> ref = pendingWrite;
        ref.set(serializedPendingWrite, false);
        flushPending = true;
      }
    }
    // The storage write runs outside the lock, so updateValue callers do not wait on it.
    if (flushPending) {
      storage.writeValue(storeName, serializedPendingWrite);
    }
  }

  public class CacheTier {
    public final AtomicMarkableReference<BoundedKeyMap> cache;
    public final AtomicReference<Callable<Void>> pendingTask;
    public final boolean large;

    public CacheTier(boolean large) {
      this.pendingTask = new AtomicReference<>(null);
      this.large = large;
      // The large tier passes 8192 instead of 1024 as the second bound; both tiers pass 64.
      BoundedKeyMap initialCache =
              new BoundedKeyMap(64, large ? 8192 : 1024);
      this.cache = new AtomicMarkableReference<>(initialCache, false);
    }

    public Map<String, String> getValues() {
      return cache.getReference().getEntries();
    }
  }
}

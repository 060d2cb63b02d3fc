/*
 * Memoizes an availability result per integer key in a sparse array and asks the helper only on a
 * miss. resolveErrorCode is the entry point, and clearCache empties the array so that later calls
 * query the helper again.
 */
package unnamed;

import android.content.Context;
import android.util.SparseIntArray;

/**
 * Caches availability results by required version.
 */
public final class ApiErrorCache {
    public ApiAvailabilityHelper availability;
    public final SparseIntArray errorCodes = new SparseIntArray();

    public ApiErrorCache(ApiAvailabilityHelper availability) {
        RemoteProxies.checkNotNull(availability);
        this.availability = availability;
    }

    public final int getCachedErrorCode(Context ctx, int errorCode) {
        return errorCodes.get(errorCode, -1);
    }

    public final int resolveErrorCode(Context ctx, com.google.android.gms.common.api.a.f connectionResult) {
        RemoteProxies.checkNotNull(ctx);
        RemoteProxies.checkNotNull(connectionResult);
        // When this check on the argument is false, the result is 0 and nothing is cached.
        if (!connectionResult.d()) {
            return 0;
        }
        int errorCode = connectionResult.e();
        int cachedResult = getCachedErrorCode(ctx, errorCode);
        // -1 is the default that get returns for a missing key, so it marks a cache miss.
        if (cachedResult == -1) {
            cachedResult = -1;
            for (int i = 0; i < errorCodes.size(); i++) {
                int mappedFromErrorCode = errorCodes.keyAt(i);
                // A cached 0 for any larger key is reused without calling the helper. For example,
                // with the cache {12: 0}, key 10 resolves to 0.
                if (mappedFromErrorCode > errorCode && errorCodes.get(mappedFromErrorCode) == 0) {
                    cachedResult = 0;
                    break;
                }
            }
            if (cachedResult == -1) {
                cachedResult = availability.checkAvailability(ctx, errorCode);
            }
            // The result is stored even when it was inferred from a larger key.
            errorCodes.put(errorCode, cachedResult);
        }
        return cachedResult;
    }

    public final void clearCache() {
        errorCodes.clear();
    }
}

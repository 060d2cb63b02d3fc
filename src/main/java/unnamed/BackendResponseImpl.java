/*
 * Immutable value pairing a response status with a wait, in milliseconds, before the next request.
 * Equality and hashing are value-based. equals accepts any BackendResponseBase and compares
 * through its getters, so it can match another implementation holding the same status and wait.
 */
package unnamed;

public final class BackendResponseImpl extends BackendResponseBase {

    public final BackendResponseBase.ResponseStatus status;
    public final long nextRequestWaitMillis;

    @Override
    public long getNextRequestWaitMillis() {
        return nextRequestWaitMillis;
    }

    /**
     * status must be non-null; rejecting null here lets equals, hashCode and toString dereference
     * it without checks.
     */
    public BackendResponseImpl(BackendResponseBase.ResponseStatus status, long nextRequestWaitMillis) {
        if (status == null) {
            throw new NullPointerException("Null status");
        }
        this.status = status;
        this.nextRequestWaitMillis = nextRequestWaitMillis;
    }

    @Override
    public BackendResponseBase.ResponseStatus getStatus() {
        return status;
    }

    @Override
    public boolean equals(Object o) {
        boolean equals = false;

        if (o == this) {
            return true;
        } else if (o instanceof BackendResponseBase) {
            BackendResponseBase that = (BackendResponseBase) o;
            equals = this.status.equals(that.getStatus()) && this.nextRequestWaitMillis == that.getNextRequestWaitMillis();
        }

        return equals;
    }

    @Override
    public int hashCode() {
        int h = 1;
        h *= 1000003;
        h ^= this.status.hashCode();
        h *= 1000003;
        // Folds the 64-bit wait into the hash by XORing its high and low halves; the compound
        // assignment narrows the long result to int, keeping the low 32 bits.
        h ^= (this.nextRequestWaitMillis >>> 32) ^ this.nextRequestWaitMillis;
        return h;
    }

    @Override
    public String toString() {
        return "BackendResponse{" +
                "status=" + status +
                ", nextRequestWaitMillis=" + nextRequestWaitMillis +
                "}";
    }

}

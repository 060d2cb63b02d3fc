/*
 * Immutable response holding the wait before the next request, with value-based equality and
 * hashing.
 */
package unnamed;

public final class LogResponse extends BaseLogResponse {
  public final long nextRequestWaitMillis;

  public LogResponse(long nextRequestWaitMillis) {
    this.nextRequestWaitMillis = nextRequestWaitMillis;
  }

  @Override
  public long getNextRequestWaitMillis() {
    return nextRequestWaitMillis;
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // Equality accepts any BaseLogResponse with the same wait value, not only this class.
    if (o instanceof BaseLogResponse) {
      BaseLogResponse that = (BaseLogResponse) o;
      return this.nextRequestWaitMillis == that.getNextRequestWaitMillis();
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Folds the high and low halves of the long into 1000003; for example, a wait of 5 gives
    // 1000003 ^ 5 = 1000006.
    long h = 1000003;
    h ^= (nextRequestWaitMillis >>> 32) ^ nextRequestWaitMillis;
    return (int) h;
  }

  @Override
  public String toString() {
    return "LogResponse{"
            + "nextRequestWaitMillis=" + nextRequestWaitMillis
            + "}";
  }
}

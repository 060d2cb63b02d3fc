package unnamed;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;

/**
 * Weak reference to a {@link Throwable} with a strong reference to its identity hash-code.
 */
public final class ThrowableRef extends WeakReference<Throwable> {
  public final int identityHash;

  public ThrowableRef(Throwable referent, ReferenceQueue<Throwable> referenceQueue) {
    super(referent, referenceQueue);
    if (referent == null) {
      throw new NullPointerException("The referent cannot be null");
    }
    this.identityHash = System.identityHashCode(referent);
  }

  @Override
  public final boolean equals(Object o) {
    if (o == null || o.getClass() != ThrowableRef.class) {
      return false;
    }
    if (this == o) {
      return true;
    }
    ThrowableRef throwableRef = (ThrowableRef) o;
    if (identityHash != throwableRef.identityHash) {
      // Couldn't be equal. Even if one has been collected these won't change.
      return false;
    }

    Throwable underlying = get();
    return underlying == throwableRef.get();
  }

  @Override
  public final int hashCode() {
    // Retain and use the identityHashCode
    return identityHash;
  }
}

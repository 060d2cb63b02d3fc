/*
 * Manages a lazily loaded resource shared by reference count. acquire raises the count, runTask
 * loads the resource on first use and runs work on it, and release lowers the count through a
 * serial queue, unloading when the count reaches zero. Both release and runTask require at least
 * one outstanding acquire.
 */
package unnamed;

import com.google.mlkit.common.MlKitException;

import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class RefCountedTask {

  public final AtomicInteger refCount = new AtomicInteger(0);
  public final SerialTaskQueue taskQueue = new SerialTaskQueue();

  /**
   * Set after load() succeeds and cleared after unload(); it is read and written only inside tasks
   * run on the executors.
   */
  public boolean initialized;

  public abstract void load() throws MlKitException;

  public abstract void unload();

  public void acquire() {
    refCount.incrementAndGet();
  }

  public void release(Executor executor) {
    // The check runs before queuing, but the decrement itself runs later on the executor via
    // taskQueue.
    Checks.checkState(refCount.get() > 0);
    taskQueue.submit(
        executor,
        () -> {
          int currentRefCount = refCount.decrementAndGet();
          Checks.checkState(currentRefCount >= 0);
          // Unload happens only when the last holder releases; for example, two acquires followed
          // by two releases unload once, on the second release.
          if (currentRefCount == 0) {
            unload();
            initialized = false;
          }
        });
  }

  public <T> Task<T> runTask(Executor executor, Callable<T> callable, CancelToken cancellationToken) {
    Checks.checkState(refCount.get() > 0);
    final Executor newExecutor = new BoundExecutor(this, executor);
    Callable<T> newCallable =
        () -> {
          try {
            // If load() throws, initialized stays false and the next task tries to load again.
            if (!initialized) {
              load();
              initialized = true;
            }
            if (cancellationToken != null && cancellationToken.isCancelled()) {
              // A plain Exception is not a RuntimeException, so it leaves the callable unwrapped
              // instead of becoming an MlKitException.
              throw new Exception();
            }
            return callable.call();
          } catch (RuntimeException e) {
            // Only runtime failures are wrapped as INTERNAL MlKitExceptions; an MlKitException
            // thrown by load() passes through unchanged.
            throw new MlKitException(
                "Internal error has occurred when executing ML Kit tasks",
                MlKitException.INTERNAL, e);
          }
        };
    if (cancellationToken == null) {
      return TaskUtils.call(newExecutor, newCallable);
    }
    // A token that is already cancelled yields a cancelled task and schedules nothing.
    if (cancellationToken.isCancelled()) {
      return TaskUtils.cancelled();
    } else {
      // A separate token source backs the returned task, and CancellableCallRunnable receives both
      // the caller's token and this source.
      CancelTokenSource cancellationTokenSource = new CancelTokenSource();
      TaskCompletionSource<T> completionSource =
          new TaskCompletionSource<>(cancellationTokenSource.getToken());

      newExecutor.execute(new CancellableCallRunnable(cancellationToken, cancellationTokenSource, newCallable, completionSource));
      return completionSource.getTask();
    }
  }
}

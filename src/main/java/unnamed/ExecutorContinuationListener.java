/*
 * Hands a finished u33 task to an executor. b wraps this listener and the task in an hf4 and runs
 * it on the stored executor. Static getters return the continuation and the completion source held
 * here.
 */
package unnamed;

import java.util.concurrent.Executor;

public final class ExecutorContinuationListener<TResult, TContinuationResult> implements jm5<TResult> {

    public final Executor executor;
    public final g30<TResult, TContinuationResult> continuation;
    public final eo5<TContinuationResult> completionSource;

    public ExecutorContinuationListener(
            Executor executor,
            g30<TResult, TContinuationResult> continuation,
            eo5<TContinuationResult> completionSource) {

        this.executor = executor;
        this.continuation = continuation;
        this.completionSource = completionSource;
    }

    @Override
    public final void b(u33<TResult> task) {
        // Nothing runs on the calling thread; when hf4 runs depends on the executor.
        executor.execute(new hf4(this, task));
    }

    public static g30 getContinuation(ExecutorContinuationListener listener) {
        return listener.continuation;
    }

    public static eo5 getCompletionSource(ExecutorContinuationListener listener) {
        return listener.completionSource;
    }
}

package unnamed;

import java.util.concurrent.Executor;

/** An executor which just runs the {@link Runnable} on the current thread. */
public final class DirectExecutor implements Executor {
  @Override
  public final void execute(Runnable r) {
    r.run();
  }
}

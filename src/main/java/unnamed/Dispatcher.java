/*
 * Schedules Runnables to run at once or after a delay.
 */
package unnamed;

public interface Dispatcher {
   void post(Runnable runnable);

   void postDelayed(long delay, Runnable runnable);
}

/*
 * Contract for creating an ExecutorService from a thread count and priority.
 */
package unnamed;

import java.util.concurrent.ExecutorService;

public interface ExecutorProvider {

    ExecutorService createExecutor(int threadCount, int priority);


}

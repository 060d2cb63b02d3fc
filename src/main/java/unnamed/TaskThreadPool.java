/*
 * Runs tasks serially: each instance owns a ThreadPoolExecutor with at most one worker and a queue
 * bounded at 5000, and the four static instances give separate lanes. addToQueue2 wraps each task
 * in SafeTask.
 */
package unnamed;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class TaskThreadPool {
    public ThreadPoolExecutor executor;

    public static TaskThreadPool primary = new TaskThreadPool();

    public static TaskThreadPool secondary = new TaskThreadPool();

    public static TaskThreadPool tertiary = new TaskThreadPool();

    public static TaskThreadPool quaternary = new TaskThreadPool();

    public TaskThreadPool() {
        LinkedBlockingQueue<Runnable> queue = new LinkedBlockingQueue<>(5000);
        // Core size 0 and maximum 1 mean execute queues each task and starts a worker only when
        // none exists, so tasks run one at a time in submission order; an idle worker ends after
        // 60,000 ms.
        executor = new ThreadPoolExecutor(0, 1, 60 * 1000,
                TimeUnit.MILLISECONDS, queue);
    }

    public void addToQueue2(hv3 runnable){
        try{
            executor.execute(new SafeTask(runnable));
        }catch (RejectedExecutionException ex){
            mv3.f("TaskThread", "addToQueue() Exception has happened!"+ "Form rejected execution");
        }
    }

    public static class SafeTask implements Runnable {
        public Runnable task;

        public SafeTask(Runnable inputTask) {
            task = inputTask;
        }

        @Override
        public void run() {
            // Catching Exception keeps a failing task from reaching the executor; an Error still
            // propagates.
            if (task != null) {
                try {
                    task.run();
                } catch (Exception ex) {
                    mv3.f("TaskThread", "InnerTask : Exception has happened," +
                            "From internal operations!");
                }
            }
        }
    }


}

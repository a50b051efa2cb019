package at.jps.threadpool;

/**
 * This class represents the member threads in a thread pool.
 */

class ThreadPoolThread extends Thread
{
  /**
  * Creates a new thread pool thread
  */
  ThreadPoolThread(ThreadGroup threadGroup, ThreadPool threadPool)
  {
    // A null Runnable makes Thread.run do nothing, so only the override below runs tasks.
    super(threadGroup, (Runnable)null);
    this.threadPool = threadPool;
  }

  /**
  * The thread pool that this thread belongs to.
  */
  private ThreadPool threadPool;

  /**
  * Overrides the Thread.run() method and runs the tasks of the pool.
  *
  */
  public void run()
  {
    Runnable task = null;

    //check for next job
    while (true)
    {
      // Takes the next task from the pool; the loop never exits, so a pool thread lives for the
      // life of the process.
      task = threadPool.getNextTask();
      try
      {
        // Any Throwable, Errors included, is caught so one failing task never ends this thread.
        task.run();
      }
      catch (Throwable exception)
      {
        /* catch any thrown exception,
        and do nothing so that all threads
        survive*/
      }
    }
  }
}

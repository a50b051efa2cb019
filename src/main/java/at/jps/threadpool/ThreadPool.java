package at.jps.threadpool;

import java.util.LinkedList;

/**
 * A fixed number of ThreadPoolThreads that run the added tasks in the order they were added.
 */
public class ThreadPool
{
  private LinkedList taskQueue = new LinkedList();

  private ExceptionHandler exceptionHandler = new DefaultExceptionHandler();

  /**
  * Creates and starts the given number of pool threads.
  */
  public ThreadPool(int numberOfThreads)
  {
    // Uncaught throwables of the pool threads reach exceptionHandler through this group.
    ThreadGroup threadGroup = new ThreadGroup("ThreadPool")
    {
      public void uncaughtException(Thread aThread, Throwable throwedThrowable)
      {
        exceptionHandler.reportException(aThread, throwedThrowable);
      }
    };
    for (int i = 0; i < numberOfThreads; i++)
    {
      new ThreadPoolThread(threadGroup, this).start();
    }
  }

  /**
  * Queues a task; the next free pool thread runs it.
  */
  public synchronized void addTask(Runnable task)
  {
    taskQueue.addLast(task);
    // One task, one waiter: notify wakes a single thread blocked in getNextTask.
    notify();
  }

  /**
  * Blocks until a task is queued and returns it.
  */
  synchronized Runnable getNextTask()
  {
    // A loop, because a woken thread may find the queue already empty again.
    while (taskQueue.isEmpty())
    {
      try
      {
        wait();
      }
      catch (InterruptedException ignored)
      {
      }
    }
    return (Runnable) taskQueue.removeFirst();
  }
}

package at.jps.threadpool;

/**
 * Reports a Throwable that a thread of the pool did not catch.
 */
public interface ExceptionHandler
{
  /**
   * Called from the pool's ThreadGroup.uncaughtException, on the thread that is ending.
   */
  void reportException(Thread aThread, Throwable throwedThrowable);
}

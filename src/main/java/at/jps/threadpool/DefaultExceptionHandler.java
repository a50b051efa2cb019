package at.jps.threadpool;

/**
 * This is our default implementation of the ExceptionHandler interface.
 * All necessary informations will be printed to the standard error stream
 * and then we return from the interface method.
 */
public class DefaultExceptionHandler implements ExceptionHandler
{
  /**
  * Reports the uncought Exception.
  * Writes Information Text to the standard error stream.
  */
  public void reportException(Thread aThread, Throwable throwedThrowable)
  {
    System.err.println(" -------------------------------");
    System.err.println(" Unhandled Exception in Thread =" + aThread.toString());
           // The trace goes to standard error, so it appears inside the two separator lines.
           throwedThrowable.printStackTrace();
    // StringBuffer is used so the count is appended as a number; the line is printed between
    // separator rows that frame the whole report.
    System.err.println(new StringBuffer(" currently ").append(Thread.activeCount()).append(" threads are active"));
    System.err.println(" -------------------------------");
  }
}

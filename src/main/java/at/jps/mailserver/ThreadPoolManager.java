package at.jps.mailserver;

import java.util.Vector;

/**
 * Owner of ManagedThreads: a waiting thread is handed the next ready runnable.
 */
class ThreadPoolManager
{
   private Vector m_runnables = new Vector();

   /**
    * Called by a ready <code>ManagedThread</code>: waits for a runnable and lets the thread run it.
    * @param thread the waiting thread
    */
   void threadWaiting(ManagedThread thread) throws InterruptedException
   {
      Runnable r;
      synchronized (this)
      {
         // A loop, not an if: wait can return spuriously, or another thread may already have taken
         // the runnable.
         while (m_runnables.isEmpty())
            wait();
         r = (Runnable) m_runnables.remove(0);
      }
      // Started outside the lock so that other waiting threads are not blocked meanwhile.
      thread.startRunnable(r);
   }
}

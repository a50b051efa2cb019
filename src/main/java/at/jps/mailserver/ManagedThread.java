package at.jps.mailserver;

/**
 * Wraps a <code>Thread</code> from the <code>ThreadPoolManager</code>.
 */
class ManagedThread extends Thread
{
   private ThreadPoolManager m_manager;

   /**
    * Constructor.
    * @param manager Manager for this object
    */
   ManagedThread(ThreadPoolManager manager)
   {
      m_manager = manager;
      // Started only after m_manager is assigned, because run uses it at once.
      start();
   }

   /**
    * Called by <code>Thread.start()</code>.  Tells the owning <code>ThreadPoolManager</code>
    * that the thread is ready.  Waits for a runnable to be made ready.
    */
   public void run()
   {
      try
      {
         // Infinite loop waiting for runnables to handle
         while (true)
            m_manager.threadWaiting(this);
      }

      catch (InterruptedException e)
      {
         // The thread was interrupted - terminate
         return;
      }
   }

   /**
    * Starts executing a <code>Runnable</code> within the running thread.
    * @param r The runnable to start.
    */
   void startRunnable(Runnable r)
   {
      // Catching Exception keeps the pooled thread alive after a failing runnable. Errors still
      // propagate.
      try { r.run(); }

      // This should not happen
      catch (Exception e)
      {
         System.err.println ("Error running " + r);
         System.err.println (e);
         e.printStackTrace (System.err);
      }
   }
}

package at.jps.threadpool;

/**
* Test class to demonstrate the usage of the ThreadPool class
*/
public class ThreadPoolTest
{
  /**
  * first test thread class.
  * in its run method it throws an error after sleep interval
  */
  class ExceptionTest implements Runnable
  {
    public void run () 
    {
      System.out.println(Thread.currentThread().getName() + " ----- STARTED ! -------");
      // An interrupted sleep throws "ERROR 1" instead; otherwise the task always ends with "ERROR
      // 2", never returning normally.
      try { Thread.sleep(1000); } catch (Exception x){throw new Error(" ERROR 1");}
      throw new Error ("ERROR 2");
    }
  }
  
  /**
  * second test thread class
  * in its run method it prints 100 times the actual thread name to System.out
  */
  class RunnableTest implements Runnable
  {
    RunnableTest(int forId)
    {
      this.id = forId;
    }

    int id;
    public void run () 
    {
      System.out.println(Thread.currentThread().getName() + " ----- STARTED ! -------" + id);
      
      // Prints 0 to 99, so output from parallel pool threads interleaves visibly.
      for (int i = 0; i < 100; i++)
      {
         System.out.println(new StringBuffer(Thread.currentThread().getName()).append(" - ").append(i));
      }
      
      System.out.println(Thread.currentThread().getName() + " ----- FINISHED ! -------" + id);
    }
  }


  void start ()
  {
   //create a thread pool with 10 theads
   ThreadPool pool = new ThreadPool(10);
   
   // Fifteen failing tasks against ten pool threads: every task throws, so this shows pool threads
   // outliving thrown Errors and picking up the queued rest.
   for (int i = 0; i < 15; i++)
   {
     pool.addTask (new ExceptionTest());
   }
   
   // These five tasks are queued after the fifteen failing ones, so they only run once pool
   // threads survive those Errors.
   for (int i = 0; i < 5; i++)
   {
     pool.addTask (new RunnableTest(i));
   }
  }
 
 
  public static void main (String[] args)
  {
   ThreadPoolTest test = new ThreadPoolTest();
   test.start();
  }
}

package at.jps.mailserver;

/**
 * Auto-reset signal. notifyAll wakes every waiter, but only the first to get the lock sees the
 * flag set and clears it. The others go back to waiting.
 */
final class Event
{
    /**
     *  timeout for the wait method, in minutes
     */
    private final static int WAITTIMEOUT = 20;

    private boolean signaled = false;


    /**  Constructor for the Event object   */
    public Event()
    { }


    /**
     *  Gets the defaultWaitTimeout attribute of the Event object
     *
     *@return    The defaultWaitTimeout value in milliseconds
     */
    public final static int getDefaultWaitTimeout()
    {
        // multiply for some minutes...
        return WAITTIMEOUT * 60 * 1000;
    }


    /**  Makes a thread wait until someone else notifies that it certainly may continue...   */
    public final synchronized void waitForEvent()
    {
        while( !signaled )
        {
            try
            {
                // Waits at most 20 minutes per round (20 * 60 * 1000 = 1,200,000 ms). The loop
                // re-checks the flag, so a timeout or an interrupt does not release the caller.
                wait( getDefaultWaitTimeout() );
            }
            catch( InterruptedException e )
            { }
        }
        // ok, we can continue
        // next waitForEvent-call will wait unless trigger is called!
        signaled = false;
    }


    /**  Notifies all threads that may be waiting for an "event".   */
    public final synchronized void trigger()
    {
        // we'll be in business when the Threads waiting for this recognizes this flag...
        signaled = true;
        notifyAll();
    }
}

/*
 * Holds server-wide mail counters and the server start time in static fields, exposed through one
 * lazily created instance that also implements the admin interface. The counters are a count and a
 * byte size, each for incoming and for outgoing mail. Each setter stores the new value and then
 * notifies every registered listener with it, on the caller's thread. Notification walks a copy of
 * the listener list taken under the instance lock, so listeners added or removed during a callback
 * do not change the current round. Settings calls are forwarded to the server's configuration.
 */
package at.jps.mailserver;

import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

public final class MailStatistic implements MailServerAdmin
{
    /**
     * Set when the class is initialized, not when getInstance first runs.
     */
    private static Date cvStartTime=new Date();
    private static long cvIncomingMail=0;
    private static long cvOutgoingMail=0;
    private static long cvIncomingSize=0;
    private static long cvOutgoingSize=0;

    /**
     * Created by the first getInstance call; isInitialized reports whether that has happened
     * without creating it.
     */
    private static MailStatistic cvInstance=null;
    private static Vector cvListeners=null;

    /**
     * The listener list only exists once this constructor has run, which is the only way to obtain
     * an instance.
     */
    private MailStatistic()
    {
        cvListeners=new Vector();
    }

    final static boolean isInitialized()
    {
        return (cvInstance!=null);
    }

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public final static MailStatistic getInstance()
    {
        if (cvInstance==null)
        {
             cvInstance=new MailStatistic();
        }

        return cvInstance;
    }




    public final Date getStartTime ()
    {
        return cvStartTime;
    }

    public final long getNrOfIncomingMail ()
    {
        return cvIncomingMail;
    }

    public final long getSizeOfIncomingMail ()
    {
        return cvIncomingSize;
    }

    public final long getNrOfOutgoingMail ()
    {
        return cvOutgoingMail;
    }

    public final long getSizeOfOutgoingMail ()
    {
        return cvOutgoingSize;
    }

    /**
     * Stores an absolute total, not a delta: after 5 mails a caller passes 6, and every listener
     * receives 6.
     */
    public final void setNrOfIncomingMail (long IncomingMail)
    {
        cvIncomingMail=IncomingMail;
        incomingMailAmountChanged(cvIncomingMail);
    }

    public final void setSizeOfIncomingMail (long IncomingSize)
    {

        cvIncomingSize=IncomingSize;
        incomingMailSizeChanged(cvIncomingSize);
    }

    public final void setNrOfOutgoingMail (long OutgoingMail)
    {
        cvOutgoingMail=OutgoingMail;
        outgoingMailAmountChanged(OutgoingMail);
    }

    public final void setSizeOfOutgoingMail (long OutgoingSize)
    {
        cvOutgoingSize=OutgoingSize;
        outgoingMailSizeChanged(OutgoingSize);
    }


    /**
     * Reads the settings held by the server's configuration, not by the default instance returned
     * from getConfiguration.
     */
    public Settings getSettings()
    {
        return MailServer.getInstance().getConfiguration().getSettings();
    }

    public void setSettings(Settings settings)
    {
        MailServer.getInstance().getConfiguration().setSettings(settings,true);
    }

    /**
     * Returns true for any user name, including null, without consulting settings.
     */
    public boolean isAutoResponseEnabled(String User)
    {
        return true;
    }

    public ConfigurationManager getConfiguration()
    {
        return ConfigurationManager.getDefaultInstance();
    }

    /**
     * Vector accepts duplicates, so a listener added twice is notified twice; removeListener
     * removes only the first occurrence.
     */
    public synchronized void addListener(MailStatisticsListener listener)
    {
        cvListeners.addElement(listener);
    }

    public synchronized void removeListener(MailStatisticsListener listener)
    {
        cvListeners.removeElement(listener);
    }

    /**
     * Shallow copy taken under the same lock as add and remove, so notifiers can iterate without
     * holding the lock.
     */
    private synchronized Vector cloneListeners()
    {
        return (Vector) cvListeners.clone();
    }

    /**
     * A listener that throws stops the remaining listeners and propagates to the setter, after the
     * field is already updated.
     */
    private void outgoingMailSizeChanged(long newSize)
    {
        Enumeration e=cloneListeners().elements();
        while (e.hasMoreElements())
        {
            ((MailStatisticsListener)(e.nextElement())).outgoingMailSizeChanged(newSize);
        }
    }

    private void incomingMailSizeChanged(long newSize)
    {
        Enumeration e=cloneListeners().elements();
        while (e.hasMoreElements())
        {
            ((MailStatisticsListener)(e.nextElement())).incomingMailSizeChanged(newSize);
        }
    }

    private void outgoingMailAmountChanged(long newNumber)
    {
        Enumeration e=cloneListeners().elements();
        while (e.hasMoreElements())
        {
            ((MailStatisticsListener)(e.nextElement())).outgoingMailAmountChanged(newNumber);
        }
    }

    private void incomingMailAmountChanged(long newNumber)
    {
        Enumeration e=cloneListeners().elements();
        while (e.hasMoreElements())
        {
            ((MailStatisticsListener)(e.nextElement())).incomingMailAmountChanged(newNumber);
        }
    }

}

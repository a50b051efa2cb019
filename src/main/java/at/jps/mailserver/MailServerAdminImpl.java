/*
 * Remote administration object published through Java RMI. One instance, created on demand by
 * getInstance, answers remote calls with mail counts and byte totals from MailStatistic. It also
 * reads or replaces the running server's settings through MailServer's configuration.
 * registerServerAdmin binds the instance under //host/MailServerAdmin and creates a registry on
 * the default port when binding fails, and getRemoteInstance is the client-side lookup of that
 * name.
 */
package at.jps.mailserver;

import java.net.MalformedURLException;
import java.rmi.Naming;
import java.rmi.NotBoundException;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.UnicastRemoteObject;
import java.util.Date;

public class MailServerAdminImpl extends UnicastRemoteObject implements MailServerAdmin
{
    private static MailServerAdminImpl        cvInstance = null;
    private              static String        cvHomeDir = null;

    private MailServerAdminImpl() throws RemoteException
    {
        // UnicastRemoteObject's constructor exports the object for remote calls and can throw
        // RemoteException, which getInstance catches.
        super();
    }

		/**
		* Startzeitpunkt
		*/
		public Date getStartTime() throws RemoteException
		{
		    return MailStatistic.getInstance().getStartTime();
		}

		/**
		* Anzahl der ausgegangenen Emails
		*/
		 public long getNrOfOutgoingMail() throws RemoteException
		 {
		    return MailStatistic.getInstance().getNrOfOutgoingMail();
		 }
		 
		 /**
		 * Anzahl der eingegangenen Emails
		 */
		 public long getNrOfIncomingMail() throws RemoteException
		 {
		    return MailStatistic.getInstance().getNrOfIncomingMail();
		 }
		 
		 /**
		 * Größe der ausgegangenen Emails (in Bytes)
		 */
		 public long getSizeOfOutgoingMail() throws RemoteException
		 {
		    return MailStatistic.getInstance().getSizeOfOutgoingMail();
		 }

		 /**
		 * Größe der eingegangenen Emails (in Bytes)
		 */
		 public long getSizeOfIncomingMail() throws RemoteException
		 {
		    return MailStatistic.getInstance().getSizeOfIncomingMail();
		 }

		/**
		* Gibt an ob Autoresponse des Users aktiv ist
		* not implemented, always returns true
		*/
		public boolean isAutoResponseEnabled(String aUsername) throws RemoteException
		{
		   return true;
		}

  public static MailServerAdminImpl getInstance()
  {
    try
    {
	    // If creation fails, the error goes to the status log, cvInstance stays null and null is
	    // returned; the next call tries again.
	    if(cvInstance == null )
  	  {
  	    cvInstance = new MailServerAdminImpl();
	    }
  	}
	  catch(Exception e)
  	{
    	    ErrorReporter.getInstance().writeStatusMsg( e.toString(), "Error" );
		}
    return cvInstance;
  }

  /**
   * Needs MailServer.getInstance() to be set. That happens in the MailServer constructor before
   * its initialization registers this object.
   */
  public Settings getSettings() throws RemoteException
  {
      // get instance of mailserver and load configuration  
      return MailServer.getInstance().getConfiguration().getSettings();
  }
  
  public void setSettings( Settings aSettings ) throws RemoteException
  {
      // get instance of mailserver and store configuration  
      MailServer.getInstance().getConfiguration().setSettings( aSettings, true );

      ErrorReporter.getInstance().writeStatusMsg( "Configuration Data uptdated correctly", "Information" ); 
  }  
  
  private void initialize( String aDirName )
  {
      cvHomeDir = aDirName;
  }    

  public static MailServerAdmin getRemoteInstance( String aIp )
	throws RemoteException, MalformedURLException, NotBoundException
	{
	    return (MailServerAdmin)Naming.lookup( getServiceName( aIp ) );
	}
	
	private static String getServiceName( String aIp )
	{
	    // For example, "localhost" gives "//localhost/MailServerAdmin".
	    return new StringBuffer().append( "//" ).append( aIp ).append( "/MailServerAdmin" ).toString();
	}

  public static void registerServerAdmin( String aIP, String aRootDirectory ) throws MalformedURLException, RemoteException
  {
    try
    {
        Naming.rebind( getServiceName( aIP ), getInstance() );
    }
    catch( RemoteException x )
    {
        ErrorReporter.getInstance().writeStatusMsg( "no RMI registry available at the specified port\nA new rmi registry will be created and used instead !","Warning" );
        // Registry.REGISTRY_PORT is 1099; the registry is created inside this JVM and the rebind
        // is tried once more, with a second failure passed to the caller.
        LocateRegistry.createRegistry( Registry.REGISTRY_PORT );
        Naming.rebind( getServiceName( aIP ), getInstance() );
    }
    // The root directory is recorded only after a successful bind.
    getInstance().initialize( aRootDirectory );

    ErrorReporter.getInstance().writeStatusMsg( "RMI registration successfull! Name used =" + getServiceName( aIP ) );
  }
}

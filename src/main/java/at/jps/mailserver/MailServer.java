package at.jps.mailserver;

import at.jps.mailserver.gui.StatusFrame;

import com.valmelio.jproject.mailserver.pop3.Pop3Server;
import com.valmelio.jproject.mailserver.smtp.SmtpServer;

/**
 * main Java MailServer Class <Br>
 * <pre>
 *
 * Startup sequence:
 *  After creation its constructor initialize() method is used to establish a configuration object
 *  and to start the configured services.
 *
 * </pre>
 *
 */
public final class MailServer
{
    private static final String cvAppName = "JMailSrv";
    private ConfigurationManager     configurationManager;
    private Pop3Server               popserver;
    private SmtpServer               smtpserver;
    private Sender                   sender;
    private Fetcher                  fetcher;
    private static MailServer        cvMailServer = null;


    public final static String getAppName()
    {
        return cvAppName;
    }


    /**
     * prevent object to be instanciated from outside (Access from the Administrator Interface...)
     */
    private MailServer( String aConfigurationFileName )
    {
        // Set before initialize, so the admin interface registered there can already reach this
        // server through getInstance.
        cvMailServer = this;
        initialize( aConfigurationFileName );
    }


    public static MailServer getInstance()
    {
        // Null until startServer has created a server.
        return cvMailServer;
    }


    /**
     * Gets the configuration attribute of the MailServer object
     *
     * @return The configuration value
     */
    public ConfigurationManager getConfiguration()
    {
        return configurationManager;
    }


    /**
     * reloads the configuration and passes it to the running services
     *
     * @param aFilename Cfgfile
     */
    public final void setNewCFGFile( String aFilename )
    {
        try
        {
            configurationManager = ConfigurationManager.getInstance( aFilename );

            // A null result ends the reload before any service or the reporter is touched.
            if( configurationManager == null )
            {
                return;
            }

            // Done before the services are updated, so their next log lines go to the files the
            // new configuration names.
            ErrorReporter.getInstance().updateCFG( configurationManager ); // for new logfiles

            /**
             * update to new Configuration..
             */
            if( popserver != null )
            {
                popserver.updateCFG( configurationManager );
            }

            if( smtpserver != null )
            {
                smtpserver.updateCFG( configurationManager );
            }

            if( sender != null )
            {
              sender.updateCFG( configurationManager );
            }
            else
            {
              // only start sender Daemon if not running
              if( configurationManager.getRunSenderDaemon() )
              {
                  // A daemon switched off in the new configuration is not stopped here. A daemon
                  // switched on starts only if none exists yet.
                  sender = Sender.startSender( configurationManager );
              }
            }

            if( fetcher != null )
            {
              // A running fetcher keeps the delay it was started with; only its configuration
              // reference changes.
              fetcher.updateCFG( configurationManager );
            }
            else
            {
              // only start fetcher Daemon if not running
              if( configurationManager.getRunFetcherDaemon() )
              {
                  fetcher = Fetcher.startFetcher( configurationManager );
              }
            }
        }
        catch( Exception ex )
        {
            ErrorReporter.getInstance().writeStatusMsg( ex.toString(), "Error" );
        }
    }


    /**
     * start the MailServer
     * @param aFileName Configurationfile (standard configuration file will be used, if parameter == null or empty)
     */
    public static MailServer startServer( String aFileName )
    {
         // A null or empty name falls back to the default configuration file.
         String fn = ( (aFileName==null || aFileName.length()<=0 ) ? ConfigurationManager.getDefaultCFGFilename() : aFileName);
         return new MailServer( fn );
    }


    /**
     * Initializes the current MailServer
     */
    private final void initialize( String aConfigurationFileName )
    {
        try
        {
            System.out.println( aConfigurationFileName );
            configurationManager = ConfigurationManager.getInstance( aConfigurationFileName );
            ErrorReporter.getInstance().updateCFG( configurationManager );
            ErrorReporter.getInstance().writeStatusMsg( "Configuration read" );
            AutoresponderController arc = AutoresponderController.getInstance();
            arc.updateCFG( configurationManager ); // for autoreplies (loadUsers)

            ErrorReporter.getInstance().writeStatusMsg( "Autoresponsecontroller initialized" );

            // The reporter and autoresponder already hold the configuration, so these daemons can
            // log from their first action.
            popserver = Pop3Server.startServer( configurationManager );
            smtpserver = SmtpServer.startServer( configurationManager );

            ErrorReporter.getInstance().writeStatusMsg( "POP and SMTP daemons started !" );

            if( configurationManager.getRunSenderDaemon() )
            {
                sender = Sender.startSender( configurationManager );
        				ErrorReporter.getInstance().writeStatusMsg( "Sender daemon started !" );
            }

            if( configurationManager.getRunFetcherDaemon() )
            {
                fetcher = Fetcher.startFetcher( configurationManager );
        				ErrorReporter.getInstance().writeStatusMsg( "Fetcher daemon started !" );
            }
            
            if( configurationManager.getEnableRMIInterface() )
            {
                // Binds the admin object in the RMI registry on localhost and hands it the home
                // directory.
                MailServerAdminImpl.registerServerAdmin( "localhost", configurationManager.getHome() );
								ErrorReporter.getInstance().writeStatusMsg( ">> RMI Interface Registered successfully <<" );
            }

	          // wenn StatusWindow angezeigt werden soll
    	      if( configurationManager.getShowStatusWindow() )
      	    {
        	    StatusFrame.showStatusWindow( true );      	
        	}
        }
        catch( Exception e )
        {
            // Any failure skips the remaining start steps. Services started before it keep
            // running.
            e.printStackTrace();

            if( configurationManager == null )
            {
                System.err.println( "Configuration file missing or invalid" );
            }
            else
            {
                ErrorReporter.getInstance().writeStatusMsg( e.toString(), "Error" );
            }
        }
        // Written whether or not a start step failed.
        ErrorReporter.getInstance().writeStatusMsg( "---- initialization complete ! ----" );
    }


    /**
     * Application Runner
     */
    public static void main( String[] args )
    {
        System.out.println( Version.getVersion("Mailserver") );

        // startServer applies the default file name again if args[0] is empty.
        MailServer.startServer( ( args.length >= 1 ? args[0] : ConfigurationManager.getDefaultCFGFilename() ) );
    }
}

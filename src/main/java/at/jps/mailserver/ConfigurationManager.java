/*
 * Holds one mail server configuration as a Properties table read from a key=value file, and gives
 * typed getters and setters over its string keys. The getters trim stored text and fall back to a
 * default when a key is missing or cannot be parsed. The setters change only the in-memory table
 * until save() writes it back to the file name set by the last constructor call. The class also
 * builds the shared subsystems (thread pool, message handler, user handler, sender) from these
 * settings on first use and caches them. setSettings and getSettings convert between this table
 * plus the user handler and a Settings object.
 */
package at.jps.mailserver;

import at.jps.threadpool.ThreadPool;

import com.valmelio.jproject.mailserver.message.MessageHandler;
import com.valmelio.jproject.mailserver.message.MessageHandlerFactory;
import com.valmelio.jproject.mailserver.pop3.Pop3Connection;
import com.valmelio.jproject.mailserver.pop3.Pop3Server;
import com.valmelio.jproject.mailserver.smtp.SmtpConnection;
import com.valmelio.jproject.mailserver.smtp.SmtpServer;
import com.valmelio.jproject.mailserver.user.User;
import com.valmelio.jproject.mailserver.user.UserAndAlias;
import com.valmelio.jproject.mailserver.user.UserHandler;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.NoSuchElementException;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 *          ==============================
 *
 *          ConfigurationManager
 *
 *           - handels the configuration file, located in an ASCII formated CFG file in the home directory.
 *             (informations such as host, mailserver, mail-adress etc.)
 *           - manages/holds access to all other subsystems/singltons
 *          ==============================
 */
public final class ConfigurationManager
{
  /**
   * Key/value table that every getter reads and every setter writes; load() replaces it, so
   * entries put here are lost unless save() runs first.
   */
  private Properties              ivProp;
  /**
   * Alias lists per user, taken from the User.<name> keys; load() creates it empty, the first
   * getUserHandler call fills it, and setSettings rebuilds it.
   */
  private AliasList               ivAliasList;
  /**
   * Static, so one sender is shared by every ConfigurationManager; setSender replaces it for all
   * of them.
   */
  private static Sender           cvSender;
  /**
   * Built by getMessageHandler on first use and kept for this instance only; a new instance from
   * getInstance starts without one.
   */
  private MessageHandler          ivMessageHandler;
  /**
   * Built by getUserHandler on first use; stays null while loading the configured handler class
   * fails, so each later call tries again.
   */
  private UserHandler             ivUserHandler;
  /**
   * Built once by getThreadPool; later changes to THREADPOOL.max_threads do not resize it.
   */
  private ThreadPool              ivThreadPool;
  //======================================================================
  private static String           cvCFGFilename = MailServer.getAppName()+".cfg";
  /**
   * Built by the first getDefaultInstance or getInstance; the constructor's overwrite of
   * cvCFGFilename is the value that save() later uses.
   */
  private static ConfigurationManager  
                                  instance;
  
  //----------------------------------------------------------------------
  public static final String  getDefaultCFGFilename()
                               { return("./jmailsrv.cfg"); }
  //----------------------------------------------------------------------
  private ConfigurationManager( String CFGFilename )
  {
    // done only once ! - estoric name of config file, defined once at startup,
    // even if config is rewritten and/or reloaded afterwards.
    cvCFGFilename = CFGFilename;

    // ..load ascii configuration file
    load( CFGFilename );

  } // ~con
  //----------------------------------------------------------------------
  public static ConfigurationManager getDefaultInstance()
  {
    // Two threads reaching it together could each build one.
    if( instance == null )
    { 
      // Any existing instance is returned as it is, even one that getInstance built from a
      // different file.
      instance = new ConfigurationManager( ConfigurationManager.getDefaultCFGFilename() );
    }
    return( instance);
  }
  //----------------------------------------------------------------------
  /**
   * the configuration of the given file, loaded unless it is the one already loaded
   */
  public static ConfigurationManager getInstance( String CFGFilename )
  {
    // A different name builds a new instance, which loads the file again and starts with empty
    // caches. For example, getInstance("a.cfg") followed by getInstance("b.cfg") builds twice, and
    // a later getInstance("a.cfg") builds a third time because cvCFGFilename is then b.cfg.
    if( instance == null || !CFGFilename.equals( cvCFGFilename ) )
    {
      instance = new ConfigurationManager( CFGFilename );
    }
    return( instance );
  }
  //----------------------------------------------------------------------
  private final void   load( String CFGFilename )
  {
    // Both are created fresh before reading, so a reload starts from an empty alias list and drops
    // any settings that were not saved.
    ivAliasList = new AliasList();
    ivProp  = new Properties();

    FileInputStream in = null;

    try
    {
      in = new FileInputStream(CFGFilename);
      // Properties.load reads key=value lines and skips '#' comment lines, so those comments are
      // not kept for save().
      ivProp.load(in);                      // can throw IO exception
    }
    catch( Exception x )
    {
      x.printStackTrace();
      // A missing or unreadable config file ends the whole JVM with exit status 1. No caller of
      // load ever sees an exception.
      System.exit(1);
    }
    finally
    {
      // The stream is closed even when load failed; a close failure is ignored because the table
      // is already filled.
      if( in != null)
       try { in.close(); } catch (IOException e) { /* ignore */ }
    }

  } // ~load(CFGName)
  //----------------------------------------------------------------------
  public final void save() throws Exception
  {
    // Opening the stream truncates the file named by the last constructor call; if it cannot be
    // opened, the exception leaves before the try and nothing is written.
    FileOutputStream out = new FileOutputStream(cvCFGFilename);
    try
    {
      // Properties.store writes this header and a timestamp comment, then every entry in hash
      // order; the key order and comments of the loaded file are lost.
      ivProp.store( out, MailServer.getAppName()+" - Java E-Mail Server (c) 1998 by Example Labs / (c) 1999 2000 by Jane Doe, Example Co.");
    }
    catch( Exception x )
    {
      // A store failure is printed and passed to the caller, as failures from opening or closing
      // the stream are.
      System.err.println("Exception = " + x.toString() );
      throw x;
    }
    finally
    {
      // in any case close the stream.
      out.close();
    }
      
  } // ~save()
  //----------------------------------------------------------------------
  public final String getAdmin()
  {
    // Null when User.admin is absent, because there is no default.
    return( getProperty("User.admin", null ));
  }
  //----------------------------------------------------------------------
  public final AliasList getAliasList()
  {
    // Stays empty until getUserHandler has run once, since only that call copies the User.<name>
    // alias lists into it.
    return( ivAliasList );
  }
  /**
   *          ----------------------
   *
   *          getFetch
   *
   *          all remote POP3 accounts (Fetch0, Fetch1, ...)
   *          ----------------------
   */
  final Vector   getFetch()
  {
    // Reads Fetch0, Fetch1 and so on, and stops at the first missing index. For example, with
    // Fetch0, Fetch1 and Fetch3 set, it returns two accounts and never reaches Fetch3.
    Vector  result  = new Vector();
    String  fetch   = null;
    int     nr      = 0;

    while( ( fetch = getProperty("Fetch"+nr, null )) != null )
    {
      nr++;
      result.addElement( fetch );
    }

    return( result );
    
  } // ~getFetch
  //----------------------------------------------------------------------
  /**
   *          ---------------------
   *
   *          getFetch
   *
   *          remote POP3 account with the given number
   *          ---------------------
   */
  final String  getFetch( int nr)
  {
    // Null when that index is not set; setSettings uses this to find leftover Fetch keys to
    // remove.
    return( getProperty("Fetch"+nr, null) );
    
  } // ~getFetch
  //----------------------------------------------------------------------
  public final String getHome()
  {
    // A missing Home gives ".", which is the working directory.
    return( getProperty("Home", "." ) );
  }
  //----------------------------------------------------------------------
  public final String getLocalDomain()
  {
    // A missing LocalDomain gives an empty string rather than null, so toString and callers never
    // see null here.
    return( getProperty("LocalDomain", ""));
  }
  //----------------------------------------------------------------------
  final String getDNServer()
  {
    return( getProperty("DNServer", null));
  } 
  //----------------------------------------------------------------------
  public final String getUnknownUsername()
  {
    return( getProperty("User.unknown", null));
  }
  //----------------------------------------------------------------------
  final String getTransactionLogFile()
  {
    // Each log file getter below returns a fixed default name when its key is absent.
    return( getProperty("Logfile.Transaction", "tx.log"));
  }
  //----------------------------------------------------------------------
  final String getPOP3LogFile()
  {
    return( getProperty("Logfile.POP3", "pop.log"));
  }
  //----------------------------------------------------------------------
  final String getSMTPLogFile()
  {
    return( getProperty("Logfile.SMTP", "smtp.log"));
  }
  //----------------------------------------------------------------------
  final String getSenderLogFile()
  {
    return( getProperty("Logfile.Sender", "sender.log"));
  }
  //----------------------------------------------------------------------
  final String getFetcherLogFile()
  {
    return( getProperty("Logfile.Fetcher", "fetcher.log"));
  }
  //----------------------------------------------------------------------
  final String getStatusLogFile()
  {
    return( getProperty("Logfile.Status", "status.log" ));
  }
  //----------------------------------------------------------------------
  final boolean isTransactionLogFileEnabled()
  {
    // Each log-enabled flag defaults to true; only a stored value that is not "true" (ignoring
    // case) turns it off.
    return( getBooleanProperty("Logfile.Transaction.enabled", true));
  }
  //----------------------------------------------------------------------
  final boolean isSMTPLogFileEnabled()
  {
    // The key is spelled Logfile.SMPTP.enabled, and setSMTPLogFileState writes the same spelling,
    // so the two must stay in step.
    return( getBooleanProperty("Logfile.SMPTP.enabled", true));
  }
  //----------------------------------------------------------------------
  final boolean isPOP3LogFileEnabled()
  {
    return( getBooleanProperty("Logfile.POP3.enabled", true));
  }
  //----------------------------------------------------------------------
  final boolean isSenderLogFileEnabled()
  {
    return( getBooleanProperty("Logfile.Sender.enabled", true));
  }
  //----------------------------------------------------------------------
  final boolean isFetcherLogFileEnabled()
  {
    return( getBooleanProperty("Logfile.Fetcher.enabled", true));
  }
  //----------------------------------------------------------------------
  final boolean isStatusLogFileEnabled()
  {
    return( getBooleanProperty("Logfile.Status.enabled", true));
  }
  //----------------------------------------------------------------------
  final void setStatusLogFileState( boolean enable )
  {
    // Stores "true" or "false", which getBooleanProperty reads back through Boolean.valueOf.
    ivProp.put("Logfile.Status.enabled", new Boolean(enable).toString());
  }
  //----------------------------------------------------------------------
  final void setFetcherLogFileState( boolean enable )
  {
    ivProp.put("Logfile.Fetcher.enabled", new Boolean(enable).toString());
  }
  //----------------------------------------------------------------------
  final void setSenderLogFileState( boolean enable )
  {
    ivProp.put("Logfile.Sender.enabled", new Boolean(enable).toString());
  }
  //----------------------------------------------------------------------
  final void setPOP3LogFileState( boolean enable )
  {
    ivProp.put("Logfile.POP3.enabled", new Boolean(enable).toString());
  }
  //----------------------------------------------------------------------
  final void setSMTPLogFileState( boolean enable )
  {
    ivProp.put("Logfile.SMPTP.enabled", new Boolean(enable).toString());
  }
  //----------------------------------------------------------------------
  final void setTransactionLogFileState( boolean enable )
  {
    ivProp.put("Logfile.Transaction.enabled", new Boolean(enable).toString());
  }
  //----------------------------------------------------------------------
  final public int getLocalPop3ServerPort()
  {
    // The default port comes from Pop3Server when the key is missing or not a number.
    return( getIntProperty("POP3.localPort", Pop3Server.getDefaultPop3Port()));
  }
  //----------------------------------------------------------------------
  final public  int getLocalSMTPServerPort()
  {
    return( getIntProperty("SMTP.localPort", SmtpServer.getDefaultSmtpPort()));
  }
  //----------------------------------------------------------------------
  final public int getRemoteSMTPServerPort()
  {
    return( getIntProperty("SMTP.remotePort", SmtpServer.getDefaultSmtpPort()));
  }
  //----------------------------------------------------------------------
  final boolean getEnableRMIInterface()
  {
    return( getBooleanProperty("RegisterRMIInterface", false));
  }
  //----------------------------------------------------------------------
  final int getPop3Port( String account)
  {
    // The account text is "server;user;password;port". The three skipped fields are read outside
    // the try, so an account with fewer than three fields makes them throw NoSuchElementException
    // to the caller.
    StringTokenizer tok = new StringTokenizer(account, ";");

    tok.nextToken();  // Server
    tok.nextToken();  // User
    tok.nextToken();  // Pass

    try
    {
      // A missing or non-numeric fourth field gives the POP3 default port. For example,
      // "pop.example;bob;pw;1110" gives 1110, and "pop.example;bob;pw" gives the default.
      return( Integer.parseInt(tok.nextToken()));
    }
    catch( Exception x )
    {
      return( Pop3Server.getDefaultPop3Port());
    }
  }
  //----------------------------------------------------------------------
  final int getMaxWorkerThreads()
  {
    // Ten threads unless THREADPOOL.max_threads holds a valid integer.
    return( getIntProperty("THREADPOOL.max_threads", 10));
  }
  //----------------------------------------------------------------------
  final void setMaxWorkerThreads( int maxthreads )
  {
    // Affects only a pool built afterwards, because getThreadPool keeps the first pool it creates.
    ivProp.put("THREADPOOL.max_threads", Integer.toString(maxthreads));
  }
  //----------------------------------------------------------------------
  final int getSenderWaitDelay()
  {
    // The default wait comes from Event when Sender.wait_timeout is missing or not a number.
    return( getIntProperty("Sender.wait_timeout",  Event.getDefaultWaitTimeout()));
  }
  //----------------------------------------------------------------------
  final int getSenderReplyDelay()
  {
    return( getIntProperty("Sender.reply_timeout", Sender.getDefaultReceiveDelay()));
  }
  //----------------------------------------------------------------------
  final public int getSMTPTimeout()
  {
    return( getIntProperty("SMTP.timeout", SmtpConnection.getDefaultTimeout()));
  }
  //----------------------------------------------------------------------
  final int getPOP3Timeout()
  {
    return( getIntProperty("POP3.timeout", Pop3Connection.getDefaultTimeout()));
  }
  //----------------------------------------------------------------------
  final int getFetcherDelay()
  {
    return( getIntProperty("Fetcher.delay_time", Fetcher.getDefaultDelay()));
  }
  //----------------------------------------------------------------------
  final boolean getRunSenderDaemon()
  {
    return( getBooleanProperty("Sender.runDaemon", false));
  }
  //----------------------------------------------------------------------
  final boolean getRunFetcherDaemon()
  {
    return( getBooleanProperty("Fetcher.runDaemon", false ));
  }
  //----------------------------------------------------------------------
  final String getPop3Pass( String account )
  {
    // Returns the third ';' field, or null when there are fewer. StringTokenizer merges adjacent
    // delimiters, so "srv;;pw" yields tokens "srv" and "pw" and a null password, and a password
    // containing ';' is cut at that point.
    String pass = null;

    try
    {
      StringTokenizer tok = new StringTokenizer(account, ";");

      tok.nextToken();  // Server
      tok.nextToken();  // User
      pass = tok.nextToken();
    }
    catch ( NoSuchElementException e ) { /* ignore */ }

    return ( pass );
  }
  //----------------------------------------------------------------------
  final String getPop3Server( String account )
  {
    String server = null;

    try
    {
      StringTokenizer tok = new StringTokenizer(account, ";");
      // The first ';' field; an empty account has no tokens and gives null.
      server = tok.nextToken();
    }
    catch ( NoSuchElementException e ) { /* ignore */ }

    return ( server );
  }
  //----------------------------------------------------------------------
  final String getPop3User( String account )
  {
    String user = null;
        
    try
    {
      StringTokenizer tok = new StringTokenizer(account, ";");

      tok.nextToken();  // Server
      user = tok.nextToken();
    }
    catch ( NoSuchElementException e ) { /* ignore */ }

    // Second field, or null; the same merging of empty fields as in getPop3Pass applies.
    return ( user );
  }
  //----------------------------------------------------------------------
  private final String getProperty( String key, String defaultValue )
  {
    // Only stored values are trimmed, and defaults are returned unchanged; a key present with only
    // blanks gives "" rather than the default.
    String result = ivProp.getProperty(key);

    if( result != null)
      result = result.trim();
    else
      result = defaultValue;
      
    return( result );
    
  } // ~getProperty()
  //----------------------------------------------------------------------
  private final int getIntProperty( String key, int defaultValue)
  {
    int result = defaultValue;

    try
    {
      // A missing key passes null to parseInt, which throws NumberFormatException, and the default
      // is kept. For example, " 25 " is trimmed to 25, and "25x" falls back to the default.
      result = Integer.parseInt(getProperty(key, null));
    }
    catch( Exception x )
    { 
      /* ignore */
    }
    return(result);

  } // ~getIntProperty
  //----------------------------------------------------------------------
  private final boolean getBooleanProperty( String key, boolean defaultValue)
  {
    boolean result = defaultValue;

    try
    {
      // A missing key reads back the default's own text. Boolean.valueOf gives true only for
      // "true" in any case, so a stored "yes" or "1" yields false even when the default is true.
      result = Boolean.valueOf(getProperty(key, Boolean.toString(defaultValue))).booleanValue();
    }
    catch( Exception x )
    { 
      /* ignore */
    }
    return(result);

  } // ~getBooleanProperty
  //----------------------------------------------------------------------
  final String getSMTPServer()
  {
    // Null when SMTP.server is not configured.
    return( getProperty( "SMTP.server", null ));
  }
  //----------------------------------------------------------------------
  public Sender   getSender()
  {
    // cvSender is static, so every ConfigurationManager shares it, and it keeps the first instance
    // it was built with.
    if( cvSender == null)
      cvSender = new Sender( this );

    // The sender is built with the first instance that asks and then keeps serving every instance.
    return( cvSender );
  }
  //----------------------------------------------------------------------
  final boolean getShowStatusWindow()
  {
    return( getBooleanProperty("ShowStatusWindow", false));
  }
  //----------------------------------------------------------------------
  final void setShowStatusWindow( boolean show )
  {
    ivProp.put("ShowStatusWindow", new Boolean(show).toString());
  }
  //----------------------------------------------------------------------
  final void  setAdmin( String admin )
  {
    // A null admin is skipped and leaves the old value in place. Properties is a Hashtable, which
    // throws NullPointerException on a null value, so setters without this check throw on null.
    if( admin != null ) ivProp.put( "User.admin", admin );
  }
  //----------------------------------------------------------------------
  final void setFetch(int nr, String value )
  {
    // Writes a single index and leaves higher Fetch keys in place; setSettings removes stale ones
    // itself.
    ivProp.put("Fetch"+nr, value );
  }
  //----------------------------------------------------------------------
  final public void setHome( String home )
  {
    // A null home reaches Hashtable.put and throws NullPointerException; inside setSettings that
    // ends all later steps.
    ivProp.put("Home", home );
  }
  //----------------------------------------------------------------------
  final void  setLocalDomainName( String localDomainName )
  {
    ivProp.put("LocalDomain", localDomainName );
  }
  //----------------------------------------------------------------------
  final void setDNServer( String dnServer )
  {
    if( dnServer != null ) ivProp.put( "DNServer", dnServer );
  } 
  //----------------------------------------------------------------------
  final void setSMTPServer( String smtpServer )
  {
    if( smtpServer != null ) ivProp.put("SMTP.server", smtpServer );
  } 
  //----------------------------------------------------------------------
  final void setUnknownUsername( String unknownUsername )
  {
    if( unknownUsername != null ) ivProp.put("User.unknown", unknownUsername);
  }
  //----------------------------------------------------------------------
  final void setTransactionLogFile( String logFile )
  {
    ivProp.put("Logfile.Transaction", logFile );
  }
  //----------------------------------------------------------------------
  final void setPOP3LogFile(String logFile)
  {
    ivProp.put("Logfile.POP3", logFile );
  }
  //----------------------------------------------------------------------
  final void setSMTPLogFile( String logFile )
  {
    ivProp.put("Logfile.SMTP", logFile );
  }
  //----------------------------------------------------------------------
  final void setSenderLogFile( String logFile )
  {
    ivProp.put("Logfile.Sender", logFile );
  }
  //----------------------------------------------------------------------
  final void setFetcherLogFile(String logFile)
  {
    ivProp.put("Logfile.Fetcher", logFile );
  }
  //----------------------------------------------------------------------
  final void setStatusLogFile(String logFile)
  {
    ivProp.put("Logfile.Status", logFile );
  }
  //----------------------------------------------------------------------
  final void setLocalPop3ServerPort(String port)
  {
    // Stored as given; text that is not a number later makes getLocalPop3ServerPort return the
    // default.
    ivProp.put("POP3.localPort", port );
  }
  //----------------------------------------------------------------------
  final void  setLocalSMTPServerPort(String port)
  {
    ivProp.put("SMTP.localPort", port );
  }
  //----------------------------------------------------------------------
  final void setRemoteSMTPServerPort(String port)
  {
    ivProp.put("SMTP.remotePort", port );
  }
  //----------------------------------------------------------------------
  final void setEnableRMIInterface( boolean enable )
  {
    ivProp.put("RegisterRMIInterface", new Boolean( enable ).toString());
  }
  //----------------------------------------------------------------------
  final void setFetcherDelay( int delay )
  {
    // Stored as decimal text, so getFetcherDelay parses it back as the same value.
    ivProp.put("Fetcher.delay_time", new Integer(delay).toString());
  }
  //----------------------------------------------------------------------
  final void setRunSenderDaemon( boolean enable )
  {
    ivProp.put( "Sender.runDaemon", new Boolean( enable ).toString());
  }
  //----------------------------------------------------------------------
  final void setRunFetcherDaemon( boolean enable )
  {
    ivProp.put( "Fetcher.runDaemon", 
               new Boolean( enable ).toString());
  }
  //----------------------------------------------------------------------
  final void setSender( Sender sender )
  {
    // Replaces the static sender for every instance, including the one getSender would otherwise
    // build.
    cvSender = sender;
  }
  //----------------------------------------------------------------------
  final public String getReceiverName( String userOrAliasName )
  {
    // If the user handler class could not be loaded, getUserHandler returns null and this call
    // throws NullPointerException.
    return( getUserHandler().getReceiverName( userOrAliasName ) );
  }
  //----------------------------------------------------------------------
  final public ThreadPool  getThreadPool()
  {
    if( ivThreadPool == null )
    {
      // Only the first call reads the thread count; the pool is kept afterwards.
      ivThreadPool = new ThreadPool( getMaxWorkerThreads() );  // THREADPOOL.max_threads, 10 by default
    }
    return( ivThreadPool );
  }
  //----------------------------------------------------------------------
  final public MessageHandler   getMessageHandler()
  {
    if( ivMessageHandler == null )
    {
      // The factory is given this manager and the result is cached, so later setting changes do
      // not rebuild it.
      ivMessageHandler = MessageHandlerFactory.getInstance().getMessageHandler(this);
    }

    return( ivMessageHandler );

  } // ~getMessageHandler
  //----------------------------------------------------------------------
  public UserHandler getUserHandler()
  {
    if( ivUserHandler == null  )
    {
      // User.Handle names the class to load; it must have a public no-argument constructor and
      // implement UserHandler.
      String className = getProperty("User.Handle","com.valmelio.jproject.mailserver.user.UserHandlerFile");
      try
      {
        // Instantiate UserHandler as defined in cfg file.
        ivUserHandler = (UserHandler) Class.forName(className).newInstance();

        // If this or the alias copy throws, ivUserHandler stays set with aliases partly loaded,
        // and later calls skip this block because the handler is no longer null.
        Vector vUsers = ivUserHandler.getUsers();

        // copy the aliases of each user from the cfg file to ivAliasList
        for( int i = 0; i < vUsers.size(); i++ )
        {
          User user = (User) vUsers.elementAt(i);
          // Each user's aliases come from the key User.<username>; users without that key get no
          // entry.
          String list = getProperty("User." + user.getUsername(), null);

          if( list != null)
            {
            // uses all aliases for this user to copy to ivAliasList
            ivAliasList.add(user.getUsername(), list);
            }
        } 
      }
      catch( Exception ex) 
      { 
        ex.printStackTrace();  // exception also thrown by new instaciation (loading of the class)
      }
    }
    // Null when the handler class could not be loaded or instantiated; the stack trace is the only
    // sign of it.
    return( ivUserHandler );
  } // ~getUserHandler
  //----------------------------------------------------------------------
  public final String toString()
  {
    // Admin and Smtp print as "null" when unset, while Host prints empty and Home prints "."
    // through their defaults.
    return( "Host = " + getLocalDomain() + "\nSmtp = " + getSMTPServer() + 
            "\nHome = " + getHome() + "\nAdmin = " + getAdmin());

  } // ~toString()
  //----------------------------------------------------------------------
  public boolean isJDBCEnabled()
  {
    // JDBC is off unless JDBC.enabled is "true".
    return( getBooleanProperty("JDBC.enabled", false));
  }
  //----------------------------------------------------------------------
  public void   setJDBCEnabled( boolean enable )
  {
    ivProp.put("JDBC.enabled", new Boolean(enable).toString());
  }
  //----------------------------------------------------------------------
  public void     setJDBCDriver( String newJDBCDriver )
  {
    if( newJDBCDriver != null ) ivProp.put("JDBC.driver", newJDBCDriver );
  }
  //----------------------------------------------------------------------
  public String   getJDBCDriver()
  {
    return( getProperty("JDBC.driver", null) );
  }
  //----------------------------------------------------------------------
  public void     setJDBCURL( String newJDBCServerURL )
  {
    if( newJDBCServerURL != null ) ivProp.put("JDBC.URL", newJDBCServerURL );
  }
  //----------------------------------------------------------------------
  public String getSMTPFilterClass()
  {
    return( getProperty("SMTP.filterClass", null));
  }
  //----------------------------------------------------------------------
  public void   setSMTPFilterClass( String newSMTPFilterClass )    
  {
    // There is no null check here, unlike the JDBC setters, so a null class name throws
    // NullPointerException from Properties.
    ivProp.put("SMTP.filterClass", newSMTPFilterClass );
  }
  //----------------------------------------------------------------------
  public String   getJDBCURL()
  {
    return( getProperty("JDBC.URL", null ));
  }
  //----------------------------------------------------------------------
  public boolean  getBigBrother()
  {
    // False unless BigBrother is "true".
    return( getBooleanProperty("BigBrother", false ));
  }
  //----------------------------------------------------------------------
  public boolean  isSenderRunning()
  {
    // Reports the configured flag only, not whether a sender thread is actually alive.
    return( getRunSenderDaemon());
  }
  //----------------------------------------------------------------------
  public boolean  isFetcherRunning()
  {
    Vector v =  getFetch();
    // True only when the daemon flag is set and Fetch0 exists; the null test always passes because
    // getFetch returns a new Vector.
    return( getRunFetcherDaemon() && v != null && v.size() > 0 );
  }
  //----------------------------------------------------------------------
  public void  setSettings( Settings settings, boolean savePersistent )   // set the new settings (during runtime of MailServer)
  {
    // Steps run in order, so the general settings, then the POP accounts, then the users, and
    // saving last only when asked.
    try
    {
      // 1. general settings
      setHome( settings.getHomeDirectory() );
      // This setter and setHome have no null check, so a null domain or home throws here and none
      // of the later fields are applied.
      setLocalDomainName( settings.getLocalDomainName());
      setSMTPServer(settings.getSMTPServer());
      setUnknownUsername(settings.getUnknownUsername());
      setPOP3LogFile(settings.getPOP3LogFile());
      setSMTPLogFile(settings.getSMTPLogFile());
      setSenderLogFile(settings.getSenderLogFile());
      setFetcherLogFile(settings.getFetcherLogFile());
      setStatusLogFile(settings.getStatusLogFile());
      setTransactionLogFile(settings.getTransactionLogFile());
      // Ports are stored as text, matching what getIntProperty parses back.
      setLocalPop3ServerPort(Integer.toString(settings.getLocalPop3Port()));
      setLocalSMTPServerPort(Integer.toString(settings.getLocalSMTPPort()) ); 
      setRemoteSMTPServerPort(Integer.toString(settings.getRemoteSMTPPort()));
      setRunSenderDaemon( settings.isRunSenderDaemon());
      setRunFetcherDaemon( settings.isRunFetcherDaemon());
      setJDBCEnabled( settings.isUseJDBC() );
      setJDBCDriver( settings.getJDBCDriver() );
      setJDBCURL( settings.getJDBCURL());
      setAdmin( settings.getAdmin() );
      setDNServer( settings.getDNServer());
      setFetcherDelay(settings.getFetcherDelay());
      // The new thread count applies only if getThreadPool has not yet built its pool.
      setMaxWorkerThreads( settings.getMaxThreads());
      setShowStatusWindow( settings.isShowStatusWindow());
          
      // 2. remotePOP3
      Vector popSettings = settings.getRemotePopAccounts();
      // Indexes 0 to size-1 are written; higher Fetch<n> keys from an earlier, longer list are
      // removed.
      for( int idx = 0; idx < popSettings.size(); idx++ )
      {
        // Index positions follow the Vector order, so list position 0 becomes Fetch0.
        setFetch(idx,(String)popSettings.elementAt(idx));
      }
      // Removal goes on while getFetch finds a key. For example, with Fetch0 to Fetch3 stored and
      // two new accounts, Fetch0 and Fetch1 are overwritten, Fetch2 and Fetch3 are removed, and
      // the loop stops at Fetch4.
      for( int idx = popSettings.size(); getFetch(idx) != null; idx++ )
        ivProp.remove("Fetch"+idx);
    // 3. Users, their passwords (UserHandler) and alias lists (User.<name>)
      Vector userList = settings.getUserList();
      // Incoming names are lowercased, and the check below compares them with the handler's stored
      // names exactly.
      Vector names = new Vector();
      for( int i = 0; i < userList.size(); i++ )
        names.addElement( ((UserAndAlias) userList.elementAt(i)).getUserName().toLowerCase() );
      // User.admin and User.unknown are settings of their own, not alias lists
      Vector oldUsers = new Vector( getUserHandler().getUsers() );
      // Every old user loses the User.<name> key, even one that is kept; the loop below puts it
      // back when that user still has aliases.
      for( int i = 0; i < oldUsers.size(); i++ )
      {
        String name = ((User) oldUsers.elementAt(i)).getUsername();
        if( !names.contains( name ) )
          getUserHandler().deleteUser( name );
        if( !name.equals( "admin" ) && !name.equals( "unknown" ) )
          ivProp.remove( "User." + name );
      }
      // A fresh alias list is built so that aliases of deleted users or cleared lists do not
      // survive.
      ivAliasList = new AliasList();
      for( int i = 0; i < userList.size(); i++ )
      {
        UserAndAlias uaa = (UserAndAlias) userList.elementAt(i);
        String name = (String) names.elementAt(i);
        // New names are added with their password; for existing users the password is set only
        // when it differs from the stored one.
        if( !getUserHandler().existsUser( name ) )
          getUserHandler().addUser( name, uaa.getPassword() );
        else if( !uaa.getPassword().equals( getUserHandler().getPassword( name ) ) )
          getUserHandler().setPassword( name, uaa.getPassword() );
        // An alias list is stored only when it is non-empty. For example, user bob with
        // "b.smith,robert" gets User.bob=b.smith,robert and an alias list entry, while an empty
        // list leaves bob with no key.
        if( uaa.getAliasList() != null && uaa.getAliasList().length() > 0 && !name.equals( "admin" ) && !name.equals( "unknown" ) )
        {
          ivProp.put( "User." + name, uaa.getAliasList() );
          ivAliasList.add( name, uaa.getAliasList() );
        }
      }

      // The user handler is saved before the configuration file; if its save throws, the file is
      // not written and the in-memory changes remain.
      if( savePersistent )  
      {
        // store everything also in persistent form (use UserHandler to get settings)
        getUserHandler().save();

        save();
      }
    }
    catch( Exception x )
    {
      // Any failure stops the remaining setters. Earlier settings stay applied.
      System.err.println(x);
      x.printStackTrace();
    }
  }
  //----------------------------------------------------------------------
  public Settings  getSettings()   // get the settings (during runtime of MailServer)
  {
    // Builds a fresh snapshot for each call; changing the returned Settings does not change this
    // manager until it is passed to setSettings.
    Settings settings = new Settings();
    settings.setHomeDirectory(getHome());
    settings.setLocalDomainName(getLocalDomain());
    settings.setSMTPServer(getSMTPServer());
    settings.setUnknownUsername(getUnknownUsername());
    settings.setPOP3LogFile(getPOP3LogFile());
    settings.setSMTPLogFile(getSMTPLogFile());
    settings.setSenderLogFile(getSenderLogFile());
    settings.setFetcherLogFile(getFetcherLogFile());
    settings.setStatusLogFile(getStatusLogFile());
    settings.setTransactionLogFile(getTransactionLogFile());
    settings.setLocalPop3Port(getLocalPop3ServerPort());
    settings.setLocalSMTPPort(getLocalSMTPServerPort());
    settings.setRemoteSMTPPort(getRemoteSMTPServerPort());
    settings.setRunSenderDaemon( getRunSenderDaemon());
    settings.setRunFetcherDaemon( getRunFetcherDaemon());
    settings.setUseJDBC(isJDBCEnabled());
    settings.setJDBCDriver(getJDBCDriver());
    settings.setJDBCURL(getJDBCURL());
    settings.setDNServer(getDNServer());
    settings.setFetcherDelay(getFetcherDelay());
    settings.setAdmin(getAdmin());
    settings.setMaxThreads(getMaxWorkerThreads());
    settings.setShowStatusWindow(getShowStatusWindow());

      // set list of all defined users
    Vector users = getUserHandler().getUsers(); // get user information from file.
    // Filled in the handler's user order, one UserAndAlias per user.
    Vector userinfo = new Vector(users.size());
    for( int i = 0; i < users.size(); i++ )
    {
      UserAndAlias uaa = new UserAndAlias();
      User user = (User) users.get(i);
      uaa.setUserName(user.getUsername());
      uaa.setPassword(user.getPassword());
      // Null when the user has no User.<name> key.
      uaa.setAliasList(getProperty("User."+uaa.getUserName(), null));
      userinfo.addElement(uaa);
    }
    settings.setUserList(userinfo);

    // Same gap rule as getFetch(): accounts after a missing index are not included.
    settings.setRemotePopAccounts(getFetch());

    // additional status information

    if( MailStatistic.isInitialized() )
    {
      // Statistics are copied only when MailStatistic has been initialized; otherwise these fields
      // keep the values a new Settings starts with.
      settings.setMailsIn(MailStatistic.getInstance().getNrOfIncomingMail());
      settings.setMailsOut(MailStatistic.getInstance().getNrOfOutgoingMail());
      settings.setSizeofMailsIn(MailStatistic.getInstance().getSizeOfIncomingMail());
      settings.setSizeofMailsOut(MailStatistic.getInstance().getSizeOfOutgoingMail());
      settings.setUpSince( MailStatistic.getInstance().getStartTime());
    }

    return( settings );
  }
  //----------------------------------------------------------------------
  final static void main( String[] args)
  {
    try
    {

      // Built directly rather than through getInstance, so the static instance stays unset while
      // cvCFGFilename is still set for save(); a missing file ends the JVM inside the constructor.
      ConfigurationManager t = new ConfigurationManager( getDefaultCFGFilename()  );
      // Loads the default file and writes it back in Properties.store format, which drops its
      // comments and original key order.
      t.save();

    }
    catch( Exception x )
    {
      System.out.println( x );
    }
  } // ~main()
}  // ~ConfigurationManager

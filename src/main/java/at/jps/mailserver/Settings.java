/*
 * Holds every server setting and the mail counters in plain fields with paired getters and
 * setters, plus a few alias methods. An object is built and filled by other code, then read or
 * replaced as a whole through the RMI interface or the settings tool. Nothing is checked or
 * converted on set. Observers learn of a change only when hasChangedSoNotify is called; the
 * setters alone notify no one. Because Observable does not implement Serializable, its observer
 * list and changed flag are not serialized, so a copy received over RMI arrives with no observers.
 */
package at.jps.mailserver;

import java.io.Serializable;
import java.util.Date;
import java.util.Observable;
import java.util.Vector;

/**
 * all settings of the mail server, handed between ConfigurationManager, the settings tool and the
 * RMI interface; observers are told when the user confirms a change
 */
public class Settings extends Observable implements Serializable
{
    private String   ivHomeDirectory;
    private String   ivLocalDomainName;
    private String   ivSMTPServer;
    private String   ivUnknownUsername;
    private String   ivPOP3LogFile;
    private String   ivSMTPLogFile;
    private String   ivSenderLogFile;
    private String   ivFetcherLogFile;
    private String   ivStatusLogFile;
    private String   ivTransactionLogFile;
    /**
     * Ports are kept as given; no range check is made here.
     */
    private int      ivLocalPop3Port;
    private int      ivLocalSMTPPort;
    private int      ivRemoteSMTPPort;
    /**
     * These flags start false until they are set.
     */
    private boolean  ivRunSenderDaemon;
    private boolean  ivRunFetcherDaemon;
    private boolean  ivUseJDBC;
    /**
     * Driver class name and connection URL are stored as text and only used elsewhere.
     */
    private String   ivJDBCDriver;
    private String   ivJDBCURL;
    private String   ivDNServer;
    private int      ivFetcherDelay;
    private String   ivAdmin;
    private int      ivMaxThreads;
    private boolean  ivShowStatusWindow;
    /**
     * Both lists start empty; a setter may replace them with null, and the getters then return
     * null.
     */
    private Vector   ivUserList = new Vector();
    private Vector   ivRemotePopAccounts = new Vector();
    /**
     * Counters and byte totals are plain values that callers set; this class never adds to them.
     */
    private long     ivNrOfMailsIn;
    private long     ivNrOfMailsOut;
    private long     ivSizeofMailsIn;
    private long     ivSizeofMailsOut;
    /**
     * Stays null until it is set.
     */
    private Date     ivUpSince;

    public String getHomeDirectory()
    {
        return ivHomeDirectory;
    }

    public void setHomeDirectory( String aHomeDirectory )
    {
        ivHomeDirectory = aHomeDirectory;
    }

    public String getLocalDomainName()
    {
        return ivLocalDomainName;
    }

    public void setLocalDomainName( String aLocalDomainName )
    {
        ivLocalDomainName = aLocalDomainName;
    }

    public String getSMTPServer()
    {
        return ivSMTPServer;
    }

    public void setSMTPServer( String aSMTPServer )
    {
        ivSMTPServer = aSMTPServer;
    }

    public String getUnknownUsername()
    {
        return ivUnknownUsername;
    }

    public void setUnknownUsername( String aUnknownUsername )
    {
        ivUnknownUsername = aUnknownUsername;
    }

    public String getPOP3LogFile()
    {
        return ivPOP3LogFile;
    }

    public void setPOP3LogFile( String aPOP3LogFile )
    {
        ivPOP3LogFile = aPOP3LogFile;
    }

    public String getSMTPLogFile()
    {
        return ivSMTPLogFile;
    }

    public void setSMTPLogFile( String aSMTPLogFile )
    {
        ivSMTPLogFile = aSMTPLogFile;
    }

    public String getSenderLogFile()
    {
        return ivSenderLogFile;
    }

    public void setSenderLogFile( String aSenderLogFile )
    {
        ivSenderLogFile = aSenderLogFile;
    }

    public String getFetcherLogFile()
    {
        return ivFetcherLogFile;
    }

    public void setFetcherLogFile( String aFetcherLogFile )
    {
        ivFetcherLogFile = aFetcherLogFile;
    }

    public String getStatusLogFile()
    {
        return ivStatusLogFile;
    }

    public void setStatusLogFile( String aStatusLogFile )
    {
        ivStatusLogFile = aStatusLogFile;
    }

    public String getTransactionLogFile()
    {
        return ivTransactionLogFile;
    }

    public void setTransactionLogFile( String aTransactionLogFile )
    {
        ivTransactionLogFile = aTransactionLogFile;
    }

    public int getLocalPop3Port()
    {
        return ivLocalPop3Port;
    }

    public void setLocalPop3Port( int aLocalPop3Port )
    {
        ivLocalPop3Port = aLocalPop3Port;
    }

    public int getLocalSMTPPort()
    {
        return ivLocalSMTPPort;
    }

    public void setLocalSMTPPort( int aLocalSMTPPort )
    {
        ivLocalSMTPPort = aLocalSMTPPort;
    }

    public int getRemoteSMTPPort()
    {
        return ivRemoteSMTPPort;
    }

    public void setRemoteSMTPPort( int aRemoteSMTPPort )
    {
        ivRemoteSMTPPort = aRemoteSMTPPort;
    }

    public boolean isRunSenderDaemon()
    {
        return ivRunSenderDaemon;
    }

    public void setRunSenderDaemon( boolean aRunSenderDaemon )
    {
        ivRunSenderDaemon = aRunSenderDaemon;
    }

    public boolean isRunFetcherDaemon()
    {
        return ivRunFetcherDaemon;
    }

    public void setRunFetcherDaemon( boolean aRunFetcherDaemon )
    {
        ivRunFetcherDaemon = aRunFetcherDaemon;
    }

    public boolean isUseJDBC()
    {
        return ivUseJDBC;
    }

    public void setUseJDBC( boolean aUseJDBC )
    {
        ivUseJDBC = aUseJDBC;
    }

    public String getJDBCDriver()
    {
        return ivJDBCDriver;
    }

    public void setJDBCDriver( String aJDBCDriver )
    {
        ivJDBCDriver = aJDBCDriver;
    }

    public String getJDBCURL()
    {
        return ivJDBCURL;
    }

    public void setJDBCURL( String aJDBCURL )
    {
        ivJDBCURL = aJDBCURL;
    }

    public String getDNServer()
    {
        return ivDNServer;
    }

    public void setDNServer( String aDNServer )
    {
        ivDNServer = aDNServer;
    }

    public int getFetcherDelay()
    {
        return ivFetcherDelay;
    }

    public void setFetcherDelay( int aFetcherDelay )
    {
        ivFetcherDelay = aFetcherDelay;
    }

    public String getAdmin()
    {
        return ivAdmin;
    }

    public void setAdmin( String aAdmin )
    {
        ivAdmin = aAdmin;
    }

    public int getMaxThreads()
    {
        return ivMaxThreads;
    }

    public void setMaxThreads( int aMaxThreads )
    {
        ivMaxThreads = aMaxThreads;
    }

    public boolean isShowStatusWindow()
    {
        return ivShowStatusWindow;
    }

    public void setShowStatusWindow( boolean aShowStatusWindow )
    {
        ivShowStatusWindow = aShowStatusWindow;
    }

    /**
     * Returns the held Vector itself, so a caller that changes it changes these settings.
     */
    public Vector getUserList()
    {
        return ivUserList;
    }

    public void setUserList( Vector aUserList )
    {
        ivUserList = aUserList;
    }

    public Vector getRemotePopAccounts()
    {
        return ivRemotePopAccounts;
    }

    public void setRemotePopAccounts( Vector aRemotePopAccounts )
    {
        ivRemotePopAccounts = aRemotePopAccounts;
    }

    public long getNrOfMailsIn()
    {
        return ivNrOfMailsIn;
    }

    public void setNrOfMailsIn( long aNrOfMailsIn )
    {
        ivNrOfMailsIn = aNrOfMailsIn;
    }

    public long getNrOfMailsOut()
    {
        return ivNrOfMailsOut;
    }

    public void setNrOfMailsOut( long aNrOfMailsOut )
    {
        ivNrOfMailsOut = aNrOfMailsOut;
    }

    public long getSizeofMailsIn()
    {
        return ivSizeofMailsIn;
    }

    public void setSizeofMailsIn( long aSizeofMailsIn )
    {
        ivSizeofMailsIn = aSizeofMailsIn;
    }

    public long getSizeofMailsOut()
    {
        return ivSizeofMailsOut;
    }

    public void setSizeofMailsOut( long aSizeofMailsOut )
    {
        ivSizeofMailsOut = aSizeofMailsOut;
    }

    public Date getUpSince()
    {
        return ivUpSince;
    }

    public void setUpSince( Date aUpSince )
    {
        ivUpSince = aUpSince;
    }

    /**
     * Another name for getRemotePopAccounts; both return the same Vector.
     */
    public Vector getPOPServerList()
    {
        return getRemotePopAccounts();
    }

    /**
     * Alias for setNrOfMailsIn, as setMailsOut is for setNrOfMailsOut.
     */
    public void setMailsIn( long aNrOfMailsIn )
    {
        setNrOfMailsIn( aNrOfMailsIn );
    }

    public void setMailsOut( long aNrOfMailsOut )
    {
        setNrOfMailsOut( aNrOfMailsOut );
    }

    /**
     * marks the settings as changed and tells all observers
     */
    public void hasChangedSoNotify()
    {
        // notifyObservers does nothing unless the changed flag is set first, and it clears the
        // flag after telling the observers.
        setChanged();
        notifyObservers();
    }
}

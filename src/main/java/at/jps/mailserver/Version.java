package at.jps.mailserver;

/**
 * version banner of the mail server and its components
 */
public final class Version
{
    private static final String cvVersion = "1.0";

    private Version()
    { }

    public final static String getVersion( String component )
    {
        // E.g. getVersion("Sender") gives "Java Sender Version 1.0 - " followed by the application
        // name.
        return "Java " + component + " Version " + cvVersion + " - " + MailServer.getAppName();
    }
}

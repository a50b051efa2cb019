package at.jps.mailserver.util;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

/**
 * holds the one JDBC connection of the mail store
 */
public final class JDBCConfig
{
    private static Connection cvConnection = null;

    private JDBCConfig()
    { }

    /**
     * loads the driver, opens the connection to the URL and keeps it
     */
    public static synchronized Connection getConnection( String driver, String url )
            throws ClassNotFoundException, SQLException
    {
        Class.forName( driver );
        // Every call opens a new connection and replaces the kept one.
        cvConnection = DriverManager.getConnection( url );
        return cvConnection;
    }

    public static synchronized boolean isConnected()
    {
        try
        {
            // A closed connection, and an error while checking, both count as not connected.
            return cvConnection != null && !cvConnection.isClosed();
        }
        catch( SQLException x )
        {
            return false;
        }
    }

    /**
     * @return true when the driver class can be loaded and instantiated
     */
    public static boolean testConnection( String driverClasses )
            throws ClassNotFoundException, IllegalAccessException, InstantiationException
    {
        // Only loads and instantiates the driver; no database connection is opened. Failure
        // arrives as a declared exception, never as false.
        Class.forName( driverClasses ).newInstance();
        return true;
    }
}

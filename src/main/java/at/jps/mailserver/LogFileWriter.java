package at.jps.mailserver;

import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * appends lines to a log file; each line is written between the given prefix and suffix
 */
public final class LogFileWriter
{
    private String ivFileName;
    private String ivPrefix;
    private String ivSuffix;

    public LogFileWriter( String aFileName, String aPrefix, String aSuffix )
    {
        ivFileName = aFileName;
        ivPrefix = aPrefix;
        ivSuffix = aSuffix;
    }

    /**
     * @return the current date and time as it starts a transaction line
     */
    public final String getDateString()
    {
        // A new SimpleDateFormat on every call, because its instances are not thread-safe.
        return new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss" ).format( new Date() );
    }

    /**
     * Synchronized so that lines from several threads do not interleave; the file is opened in
     * append mode and closed after each line.
     */
    public final synchronized void write( String msg )
    {
        PrintWriter out = null;
        try
        {
            out = new PrintWriter( new FileWriter( ivFileName, true ) );
            out.println( ivPrefix + msg + ivSuffix );
        }
        catch( Exception x )
        {
            // Failures go only to stderr; the caller never sees them.
            System.err.println( "Logfile <" + ivFileName + "> could not be written: " + x );
        }
        finally
        {
            if( out != null )
            {
                out.close();
            }
        }
    }
}

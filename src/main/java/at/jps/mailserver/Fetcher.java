/*
 * Polls remote POP3 mailboxes and moves their messages into local mailboxes. For each account in
 * the configuration, fetch opens a socket, logs in with USER and PASS, and reads the message count
 * from STAT. getMsg then retrieves every message into a temporary file and saves it for the mapped
 * local receiver, plus a copy for the admin when big brother is on. Only after that is the message
 * deleted on the server, and the session ends with QUIT. run repeats this pass with ivDelay
 * milliseconds between passes, or stops after one pass when the delay is zero or less. Errors go
 * to the fetcher log and to the message handler for the admin.
 */
package at.jps.mailserver;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.StringTokenizer;
import java.util.Vector;

public final class Fetcher
        extends Thread
    implements CFGUpdateable
{
    private final static int           cvDefaultDelay = 10;
    /**
     * Pause between passes in milliseconds; zero or negative makes run do a single pass.
     */
    private long                       ivDelay;
    private ConfigurationManager       ivConfigurationManager;
    /**
     * True when the platform line separator contains no "\r"; println then appends one.
     */
    private boolean                    ivbAddCR = false;


    /**
     *  Constructor for the Fetcher object
     *
     */
    public Fetcher( ConfigurationManager aConfigurationManager, long delay )
    {
        ivDelay = delay;

        String ls = System.getProperty( "line.separator" );
        // On a "\n" platform println would end commands with a bare "\n". Adding "\r" gives the
        // CRLF line ending POP3 expects, while on "\r\n" platforms println already produces it.
        ivbAddCR = ( ls.indexOf( "\r" ) == -1 );

        updateCFG( aConfigurationManager );
        // Logging goes through ErrorReporter, whose configuration must already be set, as both
        // main methods do before constructing a Fetcher.
        writeToLog( Version.getVersion( "Fetcher" ) );
    }


    /**
     *  Gets the defaultDelay attribute of the Fetcher class
     *
     *@return    The defaultDelay value Minuten
     */
    public final static int getDefaultDelay()
    {
        return cvDefaultDelay;
    }


    private final ConfigurationManager getConfiguration()
    {
        return ivConfigurationManager;
    }

    
    private final String getAdmin()
    {
        return getConfiguration().getAdmin();
    }

    /**
     *  reads a server reply, skipping one empty line;
     *  throws if the reply is not positive
     */
    private final String getInput( BufferedReader in, String errmsg )
             throws Exception
    {
        String input = in.readLine();

        // One empty line before a reply is tolerated; a second one returns null without logging or
        // checking.
        if( input.equals( "" ) )
        {
            input = in.readLine();
            if( input.equals( "" ) )
            {
                return null;
            }
        }
        writeToLog( "ServerReply  : <-- " + input );

        // POP3 replies start with "+OK" or "-ERR", so any first character other than '+' throws
        // with errmsg and the reply text, e.g. "Error from PASS cmd:  -ERR invalid password".
        if( input.charAt( 0 ) != '+' )
        {
            throw new Exception( errmsg + " " + input );
        }
        else
        {
            return input;
        }
    }


    private void println( PrintWriter pw, String toWrite, boolean flushit )
    {
        if( ivbAddCR )
        {
            pw.println( toWrite + "\r" );
        }
        else
        {
            pw.println( toWrite );
        }
        if( flushit )
        {
            pw.flush();
        }
    }


    private final void getMsg( PrintWriter out, BufferedReader in, int msgnum, String username )
             throws Exception
    {
        // Messages are numbered 1 to the STAT count. The numbers stay valid while earlier ones are
        // marked with DELE, because POP3 removes deleted messages only at QUIT.
        for( int i = 1; i <= msgnum; i++ )
        {
            writeToLog( "ClientRequest: get message #" + i );
            println( out, "LIST " + i, true );
            writeToLog( "ClientRequest: --> LIST command send" );
            // The LIST reply is read only to confirm it is positive; its size field is not used.
            getInput( in, "Error from LIST cmd: " );
            println( out, "RETR " + i, true );
            writeToLog( "ClientRequest: --> retr command send" );
            // After the positive RETR reply, the message lines follow up to a line holding only
            // ".".
            getInput( in, "Error from RETR cmd: " );


            try
            {
                // A fresh temporary file per message, named with the "jms" prefix and the default
                // ".tmp" suffix, removed again in the finally block.
                File mailFile = File.createTempFile( "jms", null );

                PrintWriter pw = null;

                try
                {


                    // schreibe den Inhalt einer Mailmessage
                    // in eine temporäre Datei
                    // damit er wieder eingelesen und an den saveMessage
                    // Event übergeben werden kann

                    String line;
                    String lineSep = "\n";

                    pw = new PrintWriter( new BufferedWriter( new FileWriter( mailFile ) ) );

                    // The lone "." line ends the message and is not written to the file.
                    while( ! ( line = in.readLine() ).equals( "." ) )
                    {
                        // the server's byte-stuffing is taken off again
                        pw.write( ( line.startsWith( "." ) ? line.substring( 1 ) : line ) + lineSep );
                    }

                    // Maps the remote POP3 user name to the local mailbox name through the
                    // configuration.
                    String receiverName = getConfiguration().getReceiverName( username );
                    System.out.println( "received Mail for User = " + username + " receiver = " + receiverName );
                    // Flushed before saveMessage, which reads the file by its path and must see
                    // the whole content.
                    pw.flush();

                    saveMessage( mailFile.getAbsolutePath(), receiverName );

                    // falls admin ein bigBrother von user ist dann sende kopie
                    // vom mail an admin

                    if( getConfiguration().getBigBrother() && !receiverName.equalsIgnoreCase( getConfiguration().getAdmin() ) )
                    {
                        // The admin copy goes to the local mailbox mapped from the admin name; the
                        // check above avoids a second copy when the receiver already is the admin.
                        saveMessage( mailFile.getAbsolutePath(), getConfiguration().getReceiverName( getConfiguration().getAdmin() ) );
                    }

                    // Hat Mail empfangen, Empfänger ???, Größe in Bytes
                    ErrorReporter.getInstance().writeTXMsg( ", received, ???, " + username + ", " + Long.toString( mailFile.length() ) );
                }
                catch( Exception x )
                {
                    // Besides logging, the error is reported to the admin through handleException.
                    handleException( x );
                    // not saved: the message stays on the server
                    continue;
                }
                finally
                {
                    if( pw != null )
                    {
                        pw.close();
                    }
                    // delete tempfile
                    mailFile.delete();
                }
            }
            catch( Exception ex1 )
            {
                writeToLog( "Error        : *** " + ex1 );
            }
            writeToLog( "ClientRequest: get message #" + i + " OK" );
            // DELE is reached only when the inner block completed or the outer catch ran, so the
            // continue above leaves a failed message on the server for the next pass.
            println( out, "DELE " + i, true );
            writeToLog( "ClientRequest: --> DELE command send" );
            getInput( in, "Error from DELE cmd: " );
        }
    }


    /**
     * Takes the second whitespace-separated token of the STAT reply as the count, e.g. "+OK 2 320"
     * gives 2. A missing or non-numeric token gives 0, so no message is fetched.
     */
    private final int getMsgCount( String instr )
    {
        try
        {
            StringTokenizer st = new StringTokenizer( instr );
            String s = st.nextToken();
            s = st.nextToken();
            return Integer.parseInt( s );
        }
        catch( Exception ex )
        {
            return 0;
        }
    }


    private final int getPop3Port( int nr )
    {
        // getFetch(nr) picks the nr-th remote account entry, and the configuration extracts the
        // port from it; the server, user and password getters below work the same way.
        return getConfiguration().getPop3Port( ivConfigurationManager.getFetch(nr) );
    }


    /**
     *  Gets the pOP3Server attribute of the Fetcher object
     *
     *@param  nr  index of the remote account
     *@return     The pOP3Server value
     */
    private final String getPop3Server( int nr )
    {
        return getConfiguration().getPop3Server( ivConfigurationManager.getFetch(nr) );
    }


    /**
     *  Gets the pOP3User attribute of the Fetcher object
     *
     *@param  nr  index of the remote account
     *@return     The pOP3User value
     */
    private final String getPop3User( int nr )
    {
        return getConfiguration().getPop3User( ivConfigurationManager.getFetch(nr) );
    }


    /**
     *  Gets the pOP3Pass attribute of the Fetcher object
     *
     *@param  nr  index of the remote account
     *@return     The pOP3Pass value
     */
    private final String getPop3Pass( int nr )
    {
        return getConfiguration().getPop3Pass( ivConfigurationManager.getFetch(nr) );
    }


    /**
     * Logs the error and builds an alert text from the exception, then passes it with the admin
     * name to the message handler. A failure in that delivery is only logged, so handleException
     * itself never throws.
     */
    private final void handleException( Throwable exception )
    {
        String errorText = exception.toString();
        writeToLog( "Error        : *** " + errorText );
        String msg = BugReportMsg.createExceptionAlertMessage( exception, getConfiguration() );
        try
        {
            getConfiguration().getMessageHandler().saveMessage( getAdmin(), msg );
        }
        catch( Exception e )
        {
            writeToLog( "Error        : *** Errorreport could not be delivered !" );
        }
    }


    private final void fetch()
             throws Exception, IOException, UnknownHostException
    {
        String input;
        Socket s = null;
        int msgnum;
        PrintWriter out;
        BufferedReader in;

        // The list is used only for its size; each account's server, port, user and password are
        // read again by index through the getters.
        Vector v = getConfiguration().getFetch();
        for( int i = 0; i < v.size(); i++ )
        {
            writeToLog( "*** fetch from server: " + getPop3Server( i ) );
            // One socket per account, closed after the QUIT reply has been read.
            s = new Socket( getPop3Server( i ), getPop3Port( i ) );
            out = new PrintWriter( s.getOutputStream() );
            in = new BufferedReader( new InputStreamReader( s.getInputStream() ) );

            // welcome msg
            writeToLog( "ClientRequest: --> OPEN command send" );
            // The server greeting must be positive before USER is sent.
            input = getInput( in, "Error from OPEN cmd: " );

            println( out, "USER " + getPop3User( i ), true );
            writeToLog( "ClientRequest: --> USER command send" );

            input = getInput( in, "Error from USER cmd: " );
            println( out, "PASS " + getPop3Pass( i ), true );
            writeToLog( "ClientRequest: --> PASS command send" );

            input = getInput( in, "Error from PASS cmd: " );
            println( out, "STAT", true );
            writeToLog( "ClientRequest: --> STAT command send" );

            input = getInput( in, "Error from STAT cmd: " );
            msgnum = getMsgCount( input );
            // With a count of 0, including an unreadable STAT reply, the session goes straight to
            // QUIT.
            if( msgnum > 0 )
            {
                getMsg( out, in, msgnum, getPop3User( i ) );
            }

            println( out, "QUIT", true );
            writeToLog( "ClientRequest: --> QUIT command send" );

            // A negative QUIT reply throws before the writer and socket are closed.
            input = getInput( in, "Error from QUIT cmd: " );
            out.close();
            s.close();
            s = null;
            writeToLog( "*** fetch from server: " + getPop3Server( i ) + " finished" );
        }
    }


    public final void run()
    {
        while( true )
        {
            try
            {
                // An exception from any account ends the whole pass; the next pass starts again
                // with the first account.
                fetch();
            }
            catch( Exception exception )
            {
                handleException( exception );
            }
            finally
            {
                // Checked in finally, so the pause or the single-pass stop applies after failed
                // passes too.
                if( ivDelay > 0 )
                {
                    try
                    {
                        Thread.sleep( ivDelay );
                    }
                    catch( InterruptedException ex )
                    { }
                }
                else
                {
                    // only run once
                    break;
                }
            }
        }
    }


    /**
     *  saves message into messageBox
     *
     *@param  file                       messagefile to store
     *@param  user                       recipient
     */
    private final void saveMessage( String file, String user )
             throws Exception
    {
        writeToLog( "ClientRequest: --> get E-Mail for " + user );
        getConfiguration().getMessageHandler().saveMessage( file, user, null, null );

        // check for autoreplies
        AutoresponderController arc = AutoresponderController.getInstance();
        // When the autoresponder generated replies for this user, the sender is run right away to
        // send them.
        if( arc.autoReply( user ) )
        {
            // send autoreplies to the Server
            getConfiguration().getSender().processMail();
        }
    }


    private final void writeToLog( String msg )
    {
        ErrorReporter.getInstance().writeFetcherMsg( msg );
    }


    /**
     *  Sets the aConfigurationManager attribute of the Fetcher object
     *
     *@param  aConfigurationManager  The new cONFIGURATION value
     */
    public final void updateCFG( ConfigurationManager aConfigurationManager )
    {
        // Only the reference is swapped; the next configuration read, in this pass or the next,
        // uses it.
        ivConfigurationManager = aConfigurationManager;
    }


    /**
     * Starts the Fetcher as Thread
     * @param aConfigurationManager Actual Configuration
     */
    public final static Fetcher startFetcher( ConfigurationManager aConfigurationManager )
    {
        // The configured delay is in minutes and becomes milliseconds here, e.g. 10 gives 600000.
        // A delay of -1 gives -60000, which makes run stop after one pass.
        Fetcher f = new Fetcher( aConfigurationManager, aConfigurationManager.getFetcherDelay() * 60 * 1000 );
        f.start();
        return f;
    }


    /**
     *  The main program for the Fetcher class
     *
     *@param  args  The command line arguments
     */
    public final static void main( String[] args )
    {
        System.out.println(Version.getVersion("Fetcher") );
        try
        {
            ConfigurationManager cm = ConfigurationManager.getDefaultInstance();
            ErrorReporter.getInstance().updateCFG( cm );
            AutoresponderController arc = AutoresponderController.getInstance();
            arc.updateCFG( cm ); // for autoreplies....

            // -1 -> only one run (no delay!)
            cm.setFetcherDelay( -1 );
            System.out.println( cm );
            startFetcher( cm );
        }
        catch( Exception ex )
        {
            System.err.println( ex );
        }
    }
}

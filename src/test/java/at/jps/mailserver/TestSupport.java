package at.jps.mailserver;

import com.valmelio.jproject.mailserver.user.User;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.ObjectOutputStream;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.Vector;

/**
 * Test helpers: the ./jmailsrv.cfg of a test class (written before ConfigurationManager loads),
 * plain SMTP and POP3 dialogues, and a second copy of the server as a separate process.
 */
public final class TestSupport
{
    public static final String DOMAIN = "mail.example";

    private TestSupport()
    { }

    public static int freePort() throws Exception
    {
        // Port 0 lets the system pick a free port, which is released when the socket closes.
        try( ServerSocket s = new ServerSocket( 0 ) )
        {
            return s.getLocalPort();
        }
    }

    /**
     * writes ./jmailsrv.cfg with an empty Home, fresh logs, and the given extra lines; removes ./user.cfg
     */
    public static String writeConfig( String home, int popPort, int smtpPort, String... extra ) throws Exception
    {
        // Empties the home folder so mailbox counts start at zero.
        deleteTree( new File( home ) );
        new File( home ).mkdirs();
        // Each test class writes its own user.cfg after this call.
        new File( "user.cfg" ).delete();
        // The server reads ./jmailsrv.cfg from the working directory, so this has to be written
        // before MailServer.main runs.
        StringBuilder cfg = new StringBuilder( "Home=" + home + "\nLocalDomain=" + DOMAIN
                + "\nUser.admin=postmaster\nUser.unknown=postmaster\nPOP3.localPort=" + popPort
                + "\nSMTP.localPort=" + smtpPort + "\nSMTP.server=localhost\n" );
        // Every log goes into the home folder, where the tests read it.
        for( String name : new String[] { "POP3", "SMTP", "Sender", "Fetcher", "Status", "Transaction" } )
        {
            cfg.append( "Logfile." ).append( name ).append( '=' ).append( home ).append( '/' ).append( name ).append( ".log\n" );
        }
        for( String line : extra )
        {
            cfg.append( line ).append( '\n' );
        }
        Files.write( new File( "jmailsrv.cfg" ).toPath(), cfg.toString().getBytes() );
        return home;
    }

    public static void deleteTree( File f )
    {
        File[] children = f.listFiles();
        // listFiles returns null for a plain or missing file, and then only the delete runs.
        for( int i = 0; children != null && i < children.length; i++ )
        {
            deleteTree( children[i] );
        }
        f.delete();
    }

    public static String read( File f ) throws Exception
    {
        return new String( Files.readAllBytes( f.toPath() ) );
    }

    /**
     * the messages in the newbox of a mailbox, oldest first
     */
    public static Vector<String> mailbox( String home, String user ) throws Exception
    {
        Vector<String> result = new Vector<>();
        File[] files = new File( home + "/" + user + "/newbox" ).listFiles();
        if( files != null )
        {
            // Sorted by modification time so index 0 is the oldest. Ties keep the order listFiles
            // gave.
            java.util.Arrays.sort( files, ( a, b ) -> Long.compare( a.lastModified(), b.lastModified() ) );
            for( File f : files )
                result.add( read( f ) );
        }
        return result;
    }

    /**
     * waits up to ten seconds for the mailbox to hold the given number of messages
     */
    public static Vector<String> awaitMailbox( String home, String user, int count ) throws Exception
    {
        // 100 polls of 100 ms. The mailbox is returned even if the count is never reached, so
        // callers check the size themselves.
        for( int i = 0; i < 100 && mailbox( home, user ).size() < count; i++ )
            Thread.sleep( 100 );
        return mailbox( home, user );
    }

    /** a line based client dialogue (SMTP or POP3) */
    public static final class Dialogue implements AutoCloseable
    {
        private final Socket ivSocket;
        private final BufferedReader ivIn;
        private final PrintWriter ivOut;
        public final String greeting;

        public Dialogue( int port ) throws Exception
        {
            ivSocket = new Socket( "localhost", port );
            // Reads time out after 20 seconds, so a missing reply fails the test instead of
            // hanging it.
            ivSocket.setSoTimeout( 20000 );
            ivIn = new BufferedReader( new InputStreamReader( ivSocket.getInputStream() ) );
            ivOut = new PrintWriter( ivSocket.getOutputStream() );
            // The greeting is read at once, so the first cmd reads its own reply.
            greeting = ivIn.readLine();
        }

        /** sends a line and returns the one-line reply */
        public String cmd( String line ) throws Exception
        {
            // Lines end with CRLF, as SMTP and POP3 require.
            ivOut.print( line + "\r\n" );
            ivOut.flush();
            return ivIn.readLine();
        }

        /** reads the lines of a multi-line POP3 answer up to the lone "." and takes off the byte-stuffing */
        public String body() throws Exception
        {
            StringBuilder b = new StringBuilder();
            for( String line = ivIn.readLine(); !line.equals( "." ); line = ivIn.readLine() )
                b.append( line.startsWith( "." ) ? line.substring( 1 ) : line ).append( '\n' );
            return b.toString();
        }

        public void close() throws Exception
        {
            ivSocket.close();
        }
    }

    /**
     * sends one mail over SMTP (byte-stuffed, as a client does) and returns the reply to the end of DATA (or the first refusal)
     */
    public static String sendMail( int port, String from, String to, String mail ) throws Exception
    {
        try( Dialogue d = new Dialogue( port ) )
        {
            d.cmd( "HELO test" );
            d.cmd( "MAIL FROM:<" + from + ">" );
            String reply = d.cmd( "RCPT TO:<" + to + ">" );
            // A refused recipient ends the dialogue without DATA or QUIT, and the try block closes
            // the socket.
            if( !reply.startsWith( "250" ) )
                return reply;
            d.cmd( "DATA" );
            // Doubles the dot at the start of every line after the first, switches to CRLF and
            // adds the ending dot line. For example, "a\n.b" becomes "a\r\n..b\r\n.". The reply
            // read is the one to the final dot.
            reply = d.cmd( mail.replace( "\n.", "\n.." ).replace( "\n", "\r\n" ) + "\r\n." );
            d.cmd( "QUIT" );
            return reply;
        }
    }

    public static String mail( String from, String to, String subject, String body )
    {
        // The blank line ends the headers.
        return "From: <" + from + ">\nTo: <" + to + ">\nSubject: " + subject + "\n\n" + body;
    }

    /**
     * writes a user.cfg as UserHandlerFile keeps it
     */
    public static void writeUsers( File file, String... userAndPassword ) throws Exception
    {
        // A raw Vector of User written whole, in the form UserHandlerFile reads. Arguments come as
        // user, password pairs.
        Vector users = new Vector();
        for( int i = 0; i < userAndPassword.length; i += 2 )
            users.add( new User( userAndPassword[i], userAndPassword[i + 1] ) );
        try( ObjectOutputStream out = new ObjectOutputStream( new FileOutputStream( file ) ) )
        {
            out.writeObject( users );
        }
    }

    /**
     * starts a second copy of the server in its own folder (the "remote" server) with the given users
     */
    public static Process startRemote( String dir, String domain, int popPort, int smtpPort, String... userAndPassword ) throws Exception
    {
        File d = new File( dir );
        deleteTree( d );
        new File( d, "home" ).mkdirs();
        // Home is relative because the process runs with dir as its working directory.
        Files.write( new File( d, "jmailsrv.cfg" ).toPath(), ( "Home=home\nLocalDomain=" + domain
                + "\nUser.admin=postmaster\nUser.unknown=postmaster\nPOP3.localPort=" + popPort
                + "\nSMTP.localPort=" + smtpPort + "\n" ).getBytes() );
        writeUsers( new File( d, "user.cfg" ), userAndPassword );
        // Uses the same Java and classpath as the tests. All output goes to out.txt in the folder.
        Process p = new ProcessBuilder( System.getProperty( "java.home" ) + "/bin/java", "-cp",
                System.getProperty( "java.class.path" ), "at.jps.mailserver.MailServer" )
                .directory( d ).redirectErrorStream( true ).redirectOutput( new File( d, "out.txt" ) ).start();
        // Waits up to ten seconds (100 × 100 ms) for the SMTP port to accept a connection.
        for( int i = 0; i < 100; i++ )
        {
            try( Socket s = new Socket( "localhost", smtpPort ) )
            {
                return p;
            }
            catch( Exception notYet )
            {
                Thread.sleep( 100 );
            }
        }
        throw new IllegalStateException( "remote server did not start" );
    }
}

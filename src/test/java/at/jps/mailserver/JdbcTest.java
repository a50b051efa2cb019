/*
 * Runs the server against the MariaDB database named by the test.jdbc.url system property, with
 * its users created through UserHandlerJDBC.main and a second server process as the remote SMTP
 * peer. Setup empties the author, t_inbox and t_outbox tables before anything else, so the row
 * counts asserted later start from zero on a reused database. The one shared connection, db,
 * serves both that cleanup and the count helper, and it is closed together with the remote process
 * after the class.
 */
package at.jps.mailserver;

import static at.jps.mailserver.TestSupport.*;
import static org.junit.Assert.*;

import com.valmelio.jproject.mailserver.user.UserHandlerJDBC;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Mail and users in MariaDB, and the UserHandlerJDBC user tool; the database comes from .ci/test.
 */
public class JdbcTest
{
    static final String URL = System.getProperty( "test.jdbc.url" );
    static int pop;
    static int smtp;
    static Process remote;
    static Connection db;

    @BeforeClass
    public static void startServer() throws Exception
    {
        db = DriverManager.getConnection( URL );
        try( Statement st = db.createStatement() )
        {
            // This must run before the users below are added, or stale rows would break the
            // expected count of two authors.
            st.executeUpdate( "DELETE FROM author" );
            st.executeUpdate( "DELETE FROM t_inbox" );
            st.executeUpdate( "DELETE FROM t_outbox" );
        }
        int remoteSmtp = freePort();
        // Sender.runDaemon and SMTP.remotePort below route non-local mail to this process; carol
        // is one of its users.
        remote = startRemote( "remote-jdbc", "isp.example", freePort(), remoteSmtp, "carol", "cpw", "postmaster", "pm" );
        pop = freePort();
        smtp = freePort();
        writeConfig( "home-jdbc", pop, smtp, "JDBC.enabled=true", "JDBC.driver=org.mariadb.jdbc.Driver",
                "JDBC.URL=" + URL, "User.Handle=com.valmelio.jproject.mailserver.user.UserHandlerJDBC",
                "Sender.runDaemon=true", "SMTP.remotePort=" + remoteSmtp );
        // The first test expects these two calls to leave exactly two rows in author.
        UserHandlerJDBC.main( new String[] { "dbuser", "dbpw" } );
        UserHandlerJDBC.main( new String[] { "postmaster", "pm" } );
        MailServer.main( new String[0] );
    }

    @AfterClass
    public static void stop() throws Exception
    {
        remote.destroy();
        db.close();
    }

    /**
     * Reads only the first column of the first row, so it suits single-value queries such as
     * COUNT(*).
     */
    private static int count( String sql ) throws Exception
    {
        try( Statement st = db.createStatement(); ResultSet rs = st.executeQuery( sql ) )
        {
            rs.next();
            return rs.getInt( 1 );
        }
    }

    @Test
    public void localMailIsStoredInTheDatabaseAndServedOverPop3() throws Exception
    {
        assertEquals( 2, count( "SELECT COUNT(*) FROM author" ) );
        String mail = mail( "x@far.example", "dbuser@" + DOMAIN, "stored", "in the database" );
        assertTrue( sendMail( smtp, "x@far.example", "dbuser@" + DOMAIN, mail ).startsWith( "250" ) );
        assertEquals( 1, count( "SELECT COUNT(*) FROM t_inbox" ) );

        try( TestSupport.Dialogue p = new TestSupport.Dialogue( pop ) )
        {
            p.cmd( "USER dbuser" );
            assertTrue( p.cmd( "PASS dbpw" ).startsWith( "+OK" ) );
            // The size is the mail length plus one for the newline stored after the last line, so
            // a 70-character mail gives "+OK 1 71".
            assertEquals( "+OK 1 " + ( mail.length() + 1 ), p.cmd( "STAT" ) );
            assertEquals( "+OK 1 messages", p.cmd( "LIST" ) );
            // Drains the LIST listing so that the next line read is the reply to RETR.
            p.body();
            assertTrue( p.cmd( "RETR 1" ).startsWith( "+OK" ) );
            assertEquals( mail + "\n", p.body() );
            assertTrue( p.cmd( "DELE 1" ).startsWith( "+OK" ) );
            p.cmd( "QUIT" );
        }
        // DELE followed by QUIT removes the row from t_inbox.
        assertEquals( 0, count( "SELECT COUNT(*) FROM t_inbox" ) );
    }

    @Test
    public void remoteMailGoesThroughTheOutboxTable() throws Exception
    {
        String mail = mail( "dbuser@" + DOMAIN, "carol@isp.example", "out", "via t_outbox" );
        assertTrue( sendMail( smtp, "dbuser@" + DOMAIN, "carol@isp.example", mail ).startsWith( "250" ) );

        // awaitMailbox gives the Sender daemon up to ten seconds to pass the mail on to the remote
        // server.
        assertEquals( mail + "\n", awaitMailbox( "remote-jdbc/home", "carol", 1 ).get( 0 ) );
        assertEquals( 0, count( "SELECT COUNT(*) FROM t_outbox" ) );
    }
}

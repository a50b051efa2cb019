/*
 * Starts one server for the whole class and drives it over plain SMTP and POP3 socket dialogues.
 * The config adds the aliases robert for bob and davey for dave, the relay-prohibiting SMTP
 * filter, a disabled POP3 log, a twelve-thread pool and a second local domain. The tests share the
 * folders under home, so each one checks only mailboxes, log lines or protocol replies that its
 * own mails produce. Every test relies on startServer having written jmailsrv.cfg and user.cfg
 * before MailServer.main reads them.
 */
package at.jps.mailserver;

import static at.jps.mailserver.TestSupport.*;
import static org.junit.Assert.*;

import java.io.File;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The started server: SMTP in, POP3 out, the autoresponder and the logs.
 */
public class MailServerTest
{
    static String home;
    static int pop;
    static int smtp;

    @BeforeClass
    public static void startServer() throws Exception
    {
        pop = freePort();
        smtp = freePort();
        home = writeConfig( "home-server", pop, smtp, "User.bob=robert", "User.dave=davey",
                "SMTP.filterClass=at.jps.mailserver.ProhibitRelayFilter", "Logfile.POP3.enabled=false",
                "THREADPOOL.max_threads=12", "LocalDomain=" + DOMAIN + ";alt.example" );
        // Bob's password is written with a capital S, which the POP3 test uses to check that
        // passwords are compared with case.
        writeUsers( new File( "user.cfg" ), "bob", "Secret", "dave", "DPw", "postmaster", "pm" );
        MailServer.main( new String[0] );
    }

    @Test
    public void startWritesStatusLogAndListensOnBothPorts() throws Exception
    {
        // The status log lies under home because writeConfig points every log file there.
        assertTrue( read( new File( home, "Status.log" ) ).contains( "---- initialization complete ! ----" ) );
        try( TestSupport.Dialogue s = new TestSupport.Dialogue( smtp ); TestSupport.Dialogue p = new TestSupport.Dialogue( pop ) )
        {
            assertTrue( s.greeting.startsWith( "220" ) );
            assertTrue( p.greeting.startsWith( "+OK" ) );
        }
        // with THREADPOOL.max_threads=12, an eleventh connection is greeted while ten others stay open and idle
        java.util.List<TestSupport.Dialogue> idle = new java.util.ArrayList<>();
        try
        {
            for( int i = 0; i < 10; i++ )
                idle.add( new TestSupport.Dialogue( pop ) );
            try( TestSupport.Dialogue eleventh = new TestSupport.Dialogue( pop ) )
            {
                assertTrue( eleventh.greeting.startsWith( "+OK" ) );
            }
        }
        finally
        {
            // Closing the idle sockets in finally ends them even when the assertion fails, so they
            // do not hold server connections into later tests.
            for( TestSupport.Dialogue d : idle )
                d.close();
        }
    }

    @Test
    public void mailOverSmtpReachesUserAliasAndUnknownAndIsReadOverPop3() throws Exception
    {
        // The body holds a lone dot, a line with two leading dots and one with a single dot, so
        // the test checks that sendMail's stuffing and the server's unstuffing give back the exact
        // text.
        String mail = mail( "alice@other.example", "dave@" + DOMAIN, "hello", "line one\n.\n..two dots\n.one dot\nlast" );
        assertTrue( sendMail( smtp, "alice@other.example", "dave@" + DOMAIN, mail ).startsWith( "250" ) );
        // The alias davey with the domain in upper case still reaches dave, while nobody is
        // unknown and goes to postmaster through User.unknown; both are logged under the address
        // as given.
        sendMail( smtp, "alice@other.example", "davey@MAIL.example", mail );
        sendMail( smtp, "alice@other.example", "nobody@" + DOMAIN, mail );

        // The store adds a newline after the last line, so this is the expected file content.
        String stored = mail + "\n";
        // Two copies reach dave: one sent to him directly and one through his alias.
        assertEquals( 2, mailbox( home, "dave" ).size() );
        assertEquals( stored, mailbox( home, "dave" ).get( 0 ) );
        assertEquals( stored, mailbox( home, "postmaster" ).get( 0 ) );
        String tx = read( new File( home, "Transaction.log" ) );
        assertTrue( tx.contains( ", received, <alice@other.example>, davey, " ) );
        assertTrue( tx.contains( ", received, <alice@other.example>, nobody, " ) );

        try( TestSupport.Dialogue p = new TestSupport.Dialogue( pop ) )
        {
            assertTrue( p.cmd( "user dave" ).startsWith( "+OK" ) );
            assertTrue( p.cmd( "pass DPw" ).startsWith( "+OK" ) );
            // Example: with a stored length of L, STAT answers "+OK 2 " followed by 2L.
            assertEquals( "+OK 2 " + 2 * stored.length(), p.cmd( "STAT" ) );
            assertEquals( "+OK 2 messages", p.cmd( "LIST" ) );
            assertEquals( "1 " + stored.length() + "\n2 " + stored.length() + "\n", p.body() );
            assertEquals( "+OK 1 " + stored.length(), p.cmd( "LIST 1" ) );
            assertTrue( p.cmd( "RETR 1" ).startsWith( "+OK" ) );
            assertEquals( stored, p.body() );
            // TOP with zero lines still returns the whole stored message here.
            assertTrue( p.cmd( "TOP 2 0" ).startsWith( "+OK" ) );
            assertEquals( stored, p.body() );
            assertTrue( p.cmd( "DELE 1" ).startsWith( "+OK" ) );
            // Deleting the same message twice fails, and so does deleting message 3, which never
            // existed.
            assertTrue( p.cmd( "DELE 1" ).startsWith( "-ERR" ) );
            assertTrue( p.cmd( "DELE 3" ).startsWith( "-ERR" ) );
            // The deleted message disappears from LIST, while message 2 keeps its number and LIST
            // 1 and RETR 1 now fail.
            assertEquals( "+OK 1 messages", p.cmd( "LIST" ) );
            assertEquals( "2 " + stored.length() + "\n", p.body() );
            assertTrue( p.cmd( "LIST 1" ).startsWith( "-ERR" ) );
            assertTrue( p.cmd( "RETR 1" ).startsWith( "-ERR" ) );
            assertTrue( p.cmd( "QUIT" ).startsWith( "+OK" ) );
        }
        // The deletion takes effect on QUIT, leaving one file in the newbox.
        assertEquals( 1, mailbox( home, "dave" ).size() );
    }

    @Test
    public void smtpAnswersWrongCommandsWithErrorsAndKeepsTheConnection() throws Exception
    {
        try( TestSupport.Dialogue s = new TestSupport.Dialogue( smtp ) )
        {
            // Out-of-order commands give 503 (MAIL before HELO, RCPT before MAIL, DATA without a
            // recipient, a second MAIL), an unknown command gives 500, and the connection stays
            // open throughout.
            assertTrue( s.cmd( "MAIL FROM:<a@other.example>" ).startsWith( "503" ) );
            assertTrue( s.cmd( "HELO test" ).startsWith( "250" ) );
            assertTrue( s.cmd( "RCPT TO:<bob@" + DOMAIN + ">" ).startsWith( "503" ) );
            assertTrue( s.cmd( "DATA" ).startsWith( "503" ) );
            assertTrue( s.cmd( "FOO bar" ).startsWith( "500" ) );
            assertTrue( s.cmd( "MAIL FROM:<a@other.example>" ).startsWith( "250" ) );
            assertTrue( s.cmd( "MAIL FROM:<a@other.example>" ).startsWith( "503" ) );
            // With the relay filter configured, a recipient in a foreign domain is refused with
            // 550.
            assertTrue( s.cmd( "RCPT TO:<z@far.example>" ).startsWith( "550" ) );
            assertTrue( s.cmd( "RCPT TO:<bob@" + DOMAIN + ">" ).startsWith( "250" ) );
            // RSET drops the recipient, so DATA is refused again.
            assertTrue( s.cmd( "RSET" ).startsWith( "250" ) );
            assertTrue( s.cmd( "DATA" ).startsWith( "503" ) );
            assertTrue( s.cmd( "NOOP" ).startsWith( "250" ) );
            assertTrue( s.cmd( "QUIT" ).startsWith( "221" ) );
        }
    }

    @Test
    public void pop3AnswersWrongCommandsWithErrors() throws Exception
    {
        try( TestSupport.Dialogue p = new TestSupport.Dialogue( pop ) )
        {
            // Before a login, mailbox commands answer -ERR.
            assertTrue( p.cmd( "STAT" ).startsWith( "-ERR" ) );
            assertTrue( p.cmd( "RETR 1" ).startsWith( "-ERR" ) );
            assertTrue( p.cmd( "XYZZY" ).toUpperCase().startsWith( "-ERR" ) );
            assertTrue( p.cmd( "USER nosuch" ).startsWith( "-ERR" ) );
            assertEquals( "+OK Password required for bob", p.cmd( "USER bob" ) );
            assertTrue( p.cmd( "PASS wrong" ).startsWith( "-ERR" ) );
            assertTrue( "passwords keep their case", p.cmd( "PASS secret" ).startsWith( "-ERR" ) );
            assertTrue( p.cmd( "PASS Secret" ).startsWith( "+OK" ) );
            // A second session for bob needs its own PASS, because the first session's login does
            // not carry over to it.
            try( TestSupport.Dialogue other = new TestSupport.Dialogue( pop ) )
            {
                assertTrue( other.cmd( "USER bob" ).startsWith( "+OK" ) );
                assertTrue( "no access without its own PASS", other.cmd( "STAT" ).startsWith( "-ERR" ) );
                assertTrue( other.cmd( "PASS wrong" ).startsWith( "-ERR" ) );
                assertTrue( other.cmd( "LIST" ).startsWith( "-ERR" ) );
            }
            assertTrue( p.cmd( "LIST 99" ).startsWith( "-ERR" ) );
            assertTrue( p.cmd( "NOOP" ).startsWith( "+OK" ) );
        }
        // Logfile.POP3.enabled=false keeps POP3.log from being created, while SMTP.log is still
        // written.
        assertFalse( "POP3 log is switched off", new File( home, "POP3.log" ).exists() );
        assertTrue( new File( home, "SMTP.log" ).exists() );
    }

    @Test
    public void autoresponderRepliesWhileOnAndStopsWhenOff() throws Exception
    {
        // Control mails to the autoresponder use the subject "user password on|off"; a wrong
        // password or a subject that is too short switches nothing, though the mail is still
        // accepted with 250.
        String to = "autoresponder@" + DOMAIN;
        sendMail( smtp, "bob@" + DOMAIN, to, mail( "bob@" + DOMAIN, to, "bob wrong on", "away" ) );
        assertTrue( sendMail( smtp, "bob@" + DOMAIN, to, mail( "bob@" + DOMAIN, to, "bob", "too short" ) ).startsWith( "250" ) );
        sendMail( smtp, "carl@other.example", "robert@" + DOMAIN, mail( "carl@other.example", "robert@" + DOMAIN, "q1", "?" ) );
        sendMail( smtp, "bob@" + DOMAIN, to, mail( "bob@" + DOMAIN, to, "bob Secret on", "I am away." ) );
        sendMail( smtp, "carl@other.example", "robert@" + DOMAIN, mail( "carl@other.example", "robert@" + DOMAIN, "q2", "?" ) );
        sendMail( smtp, "bob@" + DOMAIN, to, mail( "bob@" + DOMAIN, to, "bob Secret off", "back" ) );
        sendMail( smtp, "carl@other.example", "robert@" + DOMAIN, mail( "carl@other.example", "robert@" + DOMAIN, "q3", "?" ) );

        Vector<String> box = mailbox( home, "robert" );
        // Mail to robert goes to bob's folder through the alias, so the robert folder stays empty.
        assertEquals( 0, box.size() );
        StringBuilder subjects = new StringBuilder();
        for( String m : mailbox( home, "bob" ) )
            subjects.append( m.substring( m.indexOf( "Subject: " ), m.indexOf( '\n', m.indexOf( "Subject: " ) ) ) ).append( '|' );
        // Everything in parentheses is reduced to "()", so whatever the server writes there cannot
        // affect the comparison.
        String s = subjects.toString().replaceAll( "\\(.*?\\)", "()" );
        // q1 was sent while the autoresponder was still off, so the ON confirmation comes next
        // with no autoresponse in between.
        assertTrue( s, s.contains( "Subject: q1|Subject: Request confirmation: Autoresponder status = ON|" ) );
        // The autoresponse and q2 may be stored in either order.
        assertTrue( s, s.contains( "Subject: q2|Subject: Autoresponse Message ()|" ) || s.contains( "Subject: Autoresponse Message ()|Subject: q2|" ) );
        assertTrue( s, s.endsWith( "Subject: Request confirmation: Autoresponder status = OFF|Subject: q3|" ) );
        assertTrue( String.join( "|", mailbox( home, "bob" ) ).contains( "From: \"Autoresponder\" <autoresponder@" + DOMAIN + ">\n" ) );
    }
}

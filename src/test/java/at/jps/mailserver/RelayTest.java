/*
 * Starts a second server process as the "ISP" and a local server whose Sender daemon relays to the
 * ISP's SMTP port. Its Fetch0 entry collects carol's ISP mail over POP3, and User.bob=carol makes
 * carol an alias of bob, so fetched mail ends up in bob's folder. BigBrother=true adds a copy for
 * postmaster. Two tests change the shared ConfigurationManager and restore it in finally, so the
 * other tests still see the original port and fetch entry.
 */
package at.jps.mailserver;

import static at.jps.mailserver.TestSupport.*;
import static org.junit.Assert.*;

import java.io.File;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Sender and Fetcher against a second copy of the server, the "ISP".
 */
public class RelayTest
{
    static String home;
    static int smtp;
    static int remotePop;
    static int remoteSmtp;
    static Process remote;
    static ConfigurationManager cm;

    @BeforeClass
    public static void startServers() throws Exception
    {
        remotePop = freePort();
        remoteSmtp = freePort();
        // The ISP knows only carol and postmaster, so mail for other ISP addresses such as dora
        // lands with its postmaster through User.unknown.
        remote = startRemote( "remote-isp", "isp.example", remotePop, remoteSmtp, "carol", "cpw", "postmaster", "pm" );
        smtp = freePort();
        home = writeConfig( "home-relay", freePort(), smtp, "Sender.runDaemon=true", "BigBrother=true",
                "SMTP.remotePort=" + remoteSmtp, "Fetch0=localhost;carol;cpw;" + remotePop, "User.bob=carol" );
        writeUsers( new File( "user.cfg" ), "bob", "secret", "postmaster", "pm" );
        MailServer.main( new String[0] );
        cm = ConfigurationManager.getDefaultInstance();
    }

    @AfterClass
    public static void stopRemote()
    {
        remote.destroy();
    }

    @Test
    public void mailToARemoteAddressIsRelayedAndLeavesTheQueue() throws Exception
    {
        String mail = mail( "bob@" + DOMAIN, "dora@isp.example", "relayed", "first\n..dot\nlast" );
        assertTrue( sendMail( smtp, "bob@" + DOMAIN, "dora@isp.example", mail ).startsWith( "250" ) );

        // awaitMailbox gives the Sender daemon up to ten seconds for the delivery.
        assertEquals( mail + "\n", awaitMailbox( "remote-isp/home", "postmaster", 1 ).get( 0 ) );
        // Removing the queue file may lag behind the delivery, so the test polls for up to fifty
        // times 100 ms.
        for( int i = 0; i < 50 && mailbox( home, Sender.getOutgoingMailQueueName() ).size() > 0; i++ )
            Thread.sleep( 100 );
        assertEquals( 0, mailbox( home, Sender.getOutgoingMailQueueName() ).size() );
        // The in-memory list of outgoing messages must be empty too, not only the queue folder.
        assertTrue( OutgoingMessagesManager.getInstance( cm, cm.getSender() ).getMessages().isEmpty() );
        assertTrue( read( new File( home, "Transaction.log" ) ).contains( ", sent, <bob@mail.example>, [dora@isp.example], " ) );
    }

    @Test
    public void mailThatCannotBeRelayedGoesBackToTheLocalSender() throws Exception
    {
        // A freshly freed port makes every delivery attempt to the ISP fail until finally restores
        // the real port.
        cm.setRemoteSMTPServerPort( Integer.toString( freePort() ) );
        try
        {
            int before = mailbox( home, "bob" ).size();
            sendMail( smtp, "bob@" + DOMAIN, "erin@isp.example", mail( "bob@" + DOMAIN, "erin@isp.example", "lost", "body" ) );

            String bounce = awaitMailbox( home, "bob", before + 1 ).lastElement();
            assertTrue( bounce.contains( "could not be livered to: [erin@isp.example]" ) );
            // The bounce carries the original headers and body along with the failed recipient.
            assertTrue( bounce.contains( "Subject: lost\n\nbody" ) );
            for( int i = 0; i < 50 && mailbox( home, Sender.getOutgoingMailQueueName() ).size() > 0; i++ )
                Thread.sleep( 100 );
            assertEquals( 0, mailbox( home, Sender.getOutgoingMailQueueName() ).size() );
        }
        finally
        {
            cm.setRemoteSMTPServerPort( Integer.toString( remoteSmtp ) );
        }
    }

    @Test
    public void fetcherMovesRemoteMailUnchangedAndDeletesItRemotely() throws Exception
    {
        String first = mail( "x@far.example", "carol@isp.example", "one", "1\n.\n..two dots\n.one dot\nend" );
        String second = mail( "y@far.example", "carol@isp.example", "two", "2" );
        sendMail( remoteSmtp, "x@far.example", "carol@isp.example", first );
        sendMail( remoteSmtp, "y@far.example", "carol@isp.example", second );
        assertEquals( 2, mailbox( "remote-isp/home", "carol" ).size() );
        int bob = mailbox( home, "bob" ).size();
        int admin = mailbox( home, "postmaster" ).size();

        // run is called on the test thread, so the fetch is finished before the assertions below.
        new Fetcher( cm, -1 ).run();

        String bobsMail = String.join( "|", mailbox( home, "bob" ) );
        assertEquals( bob + 2, mailbox( home, "bob" ).size() );
        // The dot lines in the first mail show that the fetched text is unstuffed exactly, and no
        // POP3 "+OK" status line may leak into what is stored.
        assertTrue( bobsMail.contains( first + "\n" ) );
        assertTrue( bobsMail.contains( second + "\n" ) );
        assertFalse( bobsMail.contains( "+OK" ) );
        assertEquals( "BigBrother copies", admin + 2, mailbox( home, "postmaster" ).size() );
        // After fetching, the messages are deleted on the ISP.
        assertEquals( 0, mailbox( "remote-isp/home", "carol" ).size() );
        assertFalse( "no password in the remote POP3 log", read( new File( "remote-isp/pop.log" ) ).contains( "cpw" ) );
    }

    @Test
    public void fetcherFailureBringsAnAlertToTheAdmin() throws Exception
    {
        // A wrong password makes the ISP reject PASS, which should turn into an alert mail for
        // postmaster.
        cm.setFetch( 0, "localhost;carol;wrong;" + remotePop );
        try
        {
            int admin = mailbox( home, "postmaster" ).size();
            new Fetcher( cm, -1 ).run();
            String alert = mailbox( home, "postmaster" ).lastElement();
            assertEquals( admin + 1, mailbox( home, "postmaster" ).size() );
            assertTrue( alert.contains( "Error from PASS cmd" ) );
            // a blank line ends the headers of the mail and of its part
            assertTrue( alert.contains( "Importance: High\n\nThis is a multi-part" ) );
            assertTrue( alert.contains( "7bit\n\nDear Mailserver administrator" ) );
        }
        finally
        {
            cm.setFetch( 0, "localhost;carol;cpw;" + remotePop );
        }
    }
}

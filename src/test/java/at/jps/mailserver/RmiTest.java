/*
 * Starts a server with RegisterRMIInterface on and a config file named on the command line, then
 * looks up its admin interface through MailServerAdminImpl.getRemoteInstance. The test reads the
 * incoming-mail count and the settings over RMI, changes the local domain, and checks that the
 * change reaches both the live ConfigurationManager and rmi.cfg on disk.
 */
package at.jps.mailserver;

import static at.jps.mailserver.TestSupport.*;
import static org.junit.Assert.*;

import java.io.File;
import java.io.FileInputStream;
import java.util.Properties;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The RMI admin interface of a running server.
 */
public class RmiTest
{
    static int smtp;

    @BeforeClass
    public static void startServer() throws Exception
    {
        smtp = freePort();
        writeConfig( "home-rmi", freePort(), smtp, "RegisterRMIInterface=true" );
        writeUsers( new File( "user.cfg" ), "bob", "secret", "postmaster", "pm" );
        // the server reads the file it is given
        new File( "jmailsrv.cfg" ).renameTo( new File( "rmi.cfg" ) );
        MailServer.main( new String[] { "rmi.cfg" } );
    }

    @Test
    public void settingsAndCountsCrossTheRegisteredInterface() throws Exception
    {
        MailServerAdmin admin = MailServerAdminImpl.getRemoteInstance( "localhost" );
        // Counting from the value read here keeps the check independent of any mail received
        // earlier.
        long before = admin.getNrOfIncomingMail();
        sendMail( smtp, "a@other.example", "bob@" + DOMAIN, mail( "a@other.example", "bob@" + DOMAIN, "s", "b" ) );
        assertEquals( before + 1, admin.getNrOfIncomingMail() );

        Settings settings = admin.getSettings();
        assertEquals( DOMAIN, settings.getLocalDomainName() );
        assertEquals( before + 1, settings.getNrOfMailsIn() );
        assertNotNull( settings.getUpSince() );
        settings.setLocalDomainName( "live.example" );
        // The new domain must reach both the running server and the file it was started with,
        // which the checks below confirm.
        admin.setSettings( settings );

        assertEquals( "live.example", ConfigurationManager.getDefaultInstance().getLocalDomain() );
        Properties saved = new Properties();
        try( FileInputStream in = new FileInputStream( "rmi.cfg" ) )
        {
            saved.load( in );
        }
        assertEquals( "live.example", saved.getProperty( "LocalDomain" ) );
    }
}

/*
 * Starts the server with JDBC switched on but aimed at a port where no database listens. It then
 * checks that the file-based message handler is in use and that a mail for bob still lands in his
 * mailbox folder.
 */
package at.jps.mailserver;

import static at.jps.mailserver.TestSupport.*;
import static org.junit.Assert.*;

import com.valmelio.jproject.mailserver.message.MessageHandlerFile;

import java.io.File;

import org.junit.Test;

/**
 * A database that cannot be reached leaves the mail in files.
 */
public class JdbcFallbackTest
{
    @Test
    public void unreachableDatabaseFallsBackToFiles() throws Exception
    {
        int smtp = freePort();
        String home = writeConfig( "home-fallback", freePort(), smtp, "JDBC.enabled=true",
                "JDBC.driver=org.mariadb.jdbc.Driver", "JDBC.URL=jdbc:mariadb://localhost:" + freePort() + "/none" );
        writeUsers( new File( "user.cfg" ), "bob", "secret", "postmaster", "pm" );
        MailServer.main( new String[0] );

        assertTrue( ConfigurationManager.getDefaultInstance().getMessageHandler() instanceof MessageHandlerFile );
        sendMail( smtp, "a@far.example", "bob@" + DOMAIN, mail( "a@far.example", "bob@" + DOMAIN, "f", "b" ) );
        assertEquals( 1, mailbox( home, "bob" ).size() );
    }
}

package at.jps.mailserver;

import static at.jps.mailserver.TestSupport.*;
import static org.junit.Assert.*;

import at.jps.threadpool.ThreadPoolTest;

import com.valmelio.jproject.mailserver.user.UserHandlerFile;
import com.valmelio.jproject.mailserver.user.UserList;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * User tools, thread pool and small tools.
 */
public class ToolsTest
{
    @BeforeClass
    public static void configure() throws Exception
    {
        writeConfig( "home-tools", 1110, 2525 );
    }

    /**
     * Runs program with System.out captured. The finally restores the real stream even if program
     * throws, so later tests still print normally.
     */
    private static String output( Runnable program ) throws Exception
    {
        PrintStream old = System.out;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        System.setOut( new PrintStream( bytes, true ) );
        try
        {
            program.run();
        }
        finally
        {
            System.setOut( old );
        }
        return bytes.toString();
    }

    @Test
    public void userFileStaysReadableAfterUserListHasRewrittenIt() throws Exception
    {
        UserHandlerFile.main( new String[] { "bob", "Secret" } );
        String listing = output( () -> UserList.main( new String[0] ) );
        assertTrue( listing.contains( "Username = bob\t Pwd= Secret" ) );
        // Rewrites the user file with ann added, and bob must still validate afterwards.
        UserList.main( new String[] { ".", "ann", "apw" } );

        UserHandlerFile users = new UserHandlerFile();
        assertTrue( users.validatePassword( "bob", "Secret" ) );
        // The password check is case-sensitive.
        assertFalse( users.validatePassword( "bob", "secret" ) );
        assertTrue( users.validatePassword( "ann", "apw" ) );
        assertTrue( output( () -> UserHandlerFile.main( new String[] { "x" } ) ).contains( "TO ADD USERS:" ) );

        // a user file that cannot be read is not overwritten
        Files.write( new File( "user.cfg" ).toPath(), "no user list".getBytes() );
        UserHandlerFile.main( new String[] { "carl", "cpw" } );
        assertEquals( "no user list", read( new File( "user.cfg" ) ) );
    }

    @Test
    public void poolThreadsSurviveThrownErrors() throws Exception
    {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        PrintStream old = System.out;
        System.setOut( new PrintStream( bytes, true ) );
        try
        {
            ThreadPoolTest.main( new String[0] );
            // ThreadPoolTest.main returns before its pool threads finish. Poll every 100 ms, up to
            // 10 s, until five FINISHED markers appear, since five occurrences split the text into
            // six pieces.
            for( int i = 0; i < 100 && bytes.toString().split( "FINISHED" ).length < 6; i++ )
                Thread.sleep( 100 );
        }
        finally
        {
            System.setOut( old );
        }
        for( int id = 0; id < 5; id++ )
            assertTrue( bytes.toString().contains( " ----- FINISHED ! -------" + id ) );
    }

    @Test
    public void smallToolsPrintTheirLists() throws Exception
    {
        String list = output( () -> CreateMailingList.main( new String[0] ) );
        String[] lines = list.split( "\n" );
        // One address per line. split drops the trailing empty piece, so 10000 lines cover x0 to
        // x9999.
        assertEquals( 10000, lines.length );
        assertEquals( "x0@list.example", lines[0] );
        assertEquals( "x9999@list.example", lines[9999] );
        assertTrue( output( () -> AliasList.main( new String[0] ) ).endsWith( "alex\nbob\n" ) );
    }
}

/*
 * Tests the settings editor and the status window against one configuration file that is prepared
 * once before any test runs. The setup writes config and user files, renames the config to
 * settings.cfg, starts SettingsFrame.main with -f on it, and keeps the default
 * ConfigurationManager in cm. The first test drives panel fields and button handlers, calls the
 * private save step by reflection, and then reads settings.cfg and the user file back. The other
 * tests run the JDBC test button through four outcomes and check the status window's counts and
 * transaction lines.
 */
package at.jps.mailserver.gui;

import static at.jps.mailserver.TestSupport.*;
import static org.junit.Assert.*;

import at.jps.mailserver.ConfigurationManager;
import at.jps.mailserver.ErrorReporter;
import at.jps.mailserver.MailStatistic;

import com.valmelio.jproject.mailserver.user.UserHandlerFile;

import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Properties;

import javax.swing.JTextArea;
import javax.swing.JTextField;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The settings tool on the static file and the status window; runs under Xvfb.
 */
public class SettingsTest
{
    /**
     * Shared by all tests and set only in configure, so each test depends on that setup having run
     * first.
     */
    static ConfigurationManager cm;

    @BeforeClass
    public static void configure() throws Exception
    {
        // Two users with alias values and two Fetch entries give the panel's user and POP tables
        // something to show and edit.
        writeConfig( "home-settings", 1110, 2525, "User.bob=bobby", "User.ann=annie",
                "Fetch0=pop.one.example;u1;p1;110", "Fetch1=pop.two.example;u2;p2;110" );
        // Three users, postmaster included, which is why the user table starts with three rows.
        writeUsers( new File( "user.cfg" ), "bob", "secret", "ann", "apw", "postmaster", "pm" );
        // -f: the tool edits the file it is given
        new File( "jmailsrv.cfg" ).renameTo( new File( "settings.cfg" ) );
        SettingsFrame.main( new String[] { "-f", "settings.cfg" } );
        cm = ConfigurationManager.getDefaultInstance();
        ErrorReporter.getInstance().updateCFG( cm );
    }

    @Test
    public void okWritesFieldsUsersAliasesAndPopAccountsBack() throws Exception
    {
        SettingsFrame frame = new SettingsFrame( null, cm );
        SettingsPanel panel = (SettingsPanel) frame.getContentPane().getComponent( 0 );
        assertEquals( DOMAIN, panel.jtxtfldDomainName.getText() );
        assertEquals( 3, panel.jUserTable.getRowCount() );
        assertEquals( 2, panel.jPOPTable.getRowCount() );

        panel.jtxtfldDomainName.setText( "new.example" );
        panel.jtxtfldUsername.setText( "Newu" );
        panel.jtxtfldMailUserPwd.setText( "npw" );
        panel.jtxtfldAliasList.setText( "nu1;nu2" );
        // The name is typed as Newu but the saved key is User.newu, so the name ends up
        // lower-cased on the way to the file.
        panel.jbtnAddUser_actionPerformed( null );
        // Finds ann's row by scanning because the test does not rely on any row order.
        for( int row = 0; row < panel.jUserTable.getRowCount(); row++ )
            if( "ann".equals( panel.jUserTable.getValueAt( row, 0 ) ) )
                panel.jUserTable.setRowSelectionInterval( row, row );
        // Removing a user also clears the three input fields, which the next assertion checks.
        panel.jbtnRemoveUser_actionPerformed( null );
        assertEquals( "", panel.jtxtfldUsername.getText() + panel.jtxtfldMailUserPwd.getText() + panel.jtxtfldAliasList.getText() );
        // Adding with all fields empty adds no row: 3 rows, plus newu, minus ann, stays 3.
        panel.jbtnAddUser_actionPerformed( null );
        assertEquals( 3, panel.jUserTable.getRowCount() );
        panel.jPOPTable.setRowSelectionInterval( 0, 0 );
        // The server name is blanked and then the selection moves, yet row 0 still shows u1, so an
        // account with an empty part is dropped rather than stored.
        panel.jtxtfldPOPServerName.setText( "" );
        panel.jPOPTable.setRowSelectionInterval( 1, 1 );
        assertEquals( "an account with an empty part is not written back", "u1", panel.jPOPTable.getValueAt( 0, 1 ) );
        panel.jPOPTable.setRowSelectionInterval( 0, 0 );
        // With the first account removed, pop.two is saved as Fetch0 and no Fetch1 is left.
        panel.jbtnRemovePOPAccount_actionPerformed( null );
        assertEquals( "", panel.jtxtfldPOPServerName.getText() + panel.jtxtfldPOPUsername.getText()
                + panel.jtxtfldPOPUserPwd.getText() + panel.jtxtfldPOPServerPort.getText() );
        // Again an empty add leaves the count unchanged at 1.
        panel.jbtnAddPOPAccount_actionPerformed( null );
        assertEquals( 1, panel.jPOPTable.getRowCount() );
        // the OK button without its System.exit
        Method save = SettingsPanel.class.getDeclaredMethod( "saveFields" );
        save.setAccessible( true );
        save.invoke( panel );
        panel.ivSettings.hasChangedSoNotify();
        frame.dispose();

        Properties saved = new Properties();
        try( FileInputStream in = new FileInputStream( "settings.cfg" ) )
        {
            saved.load( in );
        }
        assertEquals( "new.example", saved.getProperty( "LocalDomain" ) );
        assertEquals( "nu1;nu2", saved.getProperty( "User.newu" ) );
        assertEquals( "bobby", saved.getProperty( "User.bob" ) );
        assertNull( saved.getProperty( "User.ann" ) );
        assertEquals( "pop.two.example;u2;p2;110", saved.getProperty( "Fetch0" ) );
        assertNull( saved.getProperty( "Fetch1" ) );
        assertEquals( "postmaster", saved.getProperty( "User.admin" ) );

        UserHandlerFile users = new UserHandlerFile();
        assertTrue( users.validatePassword( "newu", "npw" ) );
        assertTrue( users.existsUser( "bob" ) );
        assertFalse( users.existsUser( "ann" ) );
        // The alias nu2 resolves through the shared cm, so the saved aliases are visible without
        // reloading.
        assertEquals( "newu", cm.getReceiverName( "nu2" ) );
    }

    @Test
    public void jdbcTestConnectionReportsEachOutcome() throws Exception
    {
        SettingsPanel panel = new SettingsPanel( cm.getSettings(), false, null );
        // A free port means nothing is listening there, so once the driver loads only the
        // connection step can fail.
        panel.jtxtfldJDBCURL.setText( "jdbc:mariadb://localhost:" + freePort() + "/none" );
        // The checks step through four cases in turn: missing driver name, a class that cannot be
        // loaded, an unreachable URL, and a working database.
        panel.jtxtfldJDBCDriverName.setText( "" );
        panel.jbtnJDBCTest_actionPerformed( null );
        assertEquals( "Either drivername or URL is missing !", panel.jTextArea1.getText() );
        panel.jtxtfldJDBCDriverName.setText( "no.such.Driver" );
        panel.jbtnJDBCTest_actionPerformed( null );
        assertTrue( panel.jTextArea1.getText().contains( "could not be loaded" ) );
        panel.jtxtfldJDBCDriverName.setText( "org.mariadb.jdbc.Driver" );
        panel.jbtnJDBCTest_actionPerformed( null );
        assertTrue( panel.jTextArea1.getText().contains( "the URL seems to be either wrong or incomplete" ) );
        // Needs the system property test.jdbc.url to point at a reachable database.
        panel.jtxtfldJDBCURL.setText( System.getProperty( "test.jdbc.url" ) );
        panel.jbtnJDBCTest_actionPerformed( null );
        assertEquals( "The test was completeted successfully!", panel.jTextArea1.getText() );
    }

    @Test
    public void statusWindowShowsCountsAndTransactionLines() throws Exception
    {
        StatusFrame frame = new StatusFrame();
        MailStatistic.getInstance().setNrOfIncomingMail( 7 );
        MailStatistic.getInstance().setNrOfOutgoingMail( 3 );
        ErrorReporter.getInstance().writeTXMsg( ", received, <a@b.example>, bob, 12" );

        assertEquals( "7", ( (JTextField) field( frame, "jtxtfldMailIn" ) ).getText() );
        assertEquals( "3", ( (JTextField) field( frame, "jtxtfldMailOut" ) ).getText() );
        // The transaction line is appended with a trailing newline.
        assertTrue( ( (JTextArea) field( frame, "jTextArea" ) ).getText().endsWith( ", received, <a@b.example>, bob, 12\n" ) );
        // After the exit handler runs, the frame is no longer visible, and the test checks exactly
        // that.
        frame.jmnuExit_actionPerformed( null );
        assertFalse( frame.isVisible() );
    }

    private static Object field( Object o, String name ) throws Exception
    {
        // getDeclaredField sees only fields declared on the runtime class itself, not inherited
        // ones.
        Field f = o.getClass().getDeclaredField( name );
        f.setAccessible( true );
        return f.get( o );
    }
}

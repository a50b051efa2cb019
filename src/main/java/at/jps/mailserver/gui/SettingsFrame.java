/*
 * Lets a user edit mail server settings either in a static configuration file or live on a running
 * server through a remote admin object. main picks the mode from the first argument and passes a
 * configuration manager only when it has no remote admin. The constructor loads Settings from
 * whichever source it was given, shows them in a SettingsPanel and observes them. Each
 * notification from those Settings then reaches update, which writes them back.
 */
package at.jps.mailserver.gui;

import at.jps.mailserver.ConfigurationManager;
import at.jps.mailserver.MailServerAdmin;
import at.jps.mailserver.MailServerAdminImpl;
import at.jps.mailserver.Settings;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.rmi.RemoteException;
import java.util.Observable;
import java.util.Observer;

import javax.swing.ImageIcon;
import javax.swing.JFrame;

public class SettingsFrame extends JFrame implements Observer
{	
    /**
     * Remote admin for live editing; when it is null, the constructor reads from the configuration
     * manager instead.
     */
    MailServerAdmin ivMsAdmin = null;
    ConfigurationManager ivConfigurationManager = null;
	
	/**
	 * The timed about dialog appears before any settings are loaded. A RemoteException leaves
	 * settings null, so the title gets its suffix but the process then exits.
	 */
	public SettingsFrame(MailServerAdmin msAdmin, ConfigurationManager configurationManager)
	{
	    
		HelpAboutDialog.showTimedDialog(this, "About Java Mailserver",false,5);
		
		boolean liveConnection = false;
		ivMsAdmin = msAdmin;
		ivConfigurationManager = configurationManager;

		Settings settings = null;
		String frmTitle = "Java Mailserver Settings";
		if (ivMsAdmin == null)	//static cfg file
		{
			settings = ivConfigurationManager.getSettings();
		}
		else //live administration scenario
		{
			try
			{
				settings = ivMsAdmin.getSettings();
				liveConnection = true;
			}
			catch(RemoteException x)
			{
				System.err.println("Remote Exception: " + x);
			}
			
			frmTitle += " -- LIVE";
		}

		// Exits the whole JVM with status -1, not just this window, so the frame is never shown
		// without settings.
		if (settings == null)
		{
			System.err.println("Error retrieving Settings -- aborting\n");
			System.exit(-1);
		}
		

		setIconImage( new ImageIcon( getClass().getResource("images/mailserver.gif" ), 
												 "Mailserver Icon").getImage());

		this.setTitle(frmTitle);
		// Registering as observer means every later change notified by these Settings is written
		// back by update.
		settings.addObserver(this);
		this.getContentPane().add(new SettingsPanel(settings, liveConnection, ivMsAdmin));

		pack();
		this.show();
		HelpAboutDialog.centerWindow(this);
	}
        
	/**
	 * Writes go to the server only when no configuration manager was given; otherwise they go to
	 * the configuration manager with true as second argument. Any failure is only printed, with its
	 * cause, and the window keeps showing the unsaved values.
	 */
	public void update(Observable o, Object arg)
	{
		try
		{
			if (ivConfigurationManager == null)
			{
				ivMsAdmin.setSettings((Settings)o);
			}
			else
			{
				ivConfigurationManager.setSettings((Settings)o,true);
			}
		}
		catch(Exception x)
		{
			System.err.println("Update failed\n" + x);
		}
	}
	
	private static void printHelp()
	{
			System.out.println(" Java Mailserver Configuration Tool -- Copyright Jane Example 1999 \n made available to the public under the GPL licence");
			System.out.println("\nCmdLineOptions: -f .\\JMailSrv.cfg <- this modifies the static cfg file");
			System.out.println("                  -c computername    <- this can be used to dynamically modify settings \n\n");				
	}

	public static void main(String as[])
	{
	  // Both options need a value, so fewer than two arguments only prints the usage text.
	  if (as.length < 2)
	  {
	  	printHelp();
	  	return;
	  }
		
		try 
		{
			MailServerAdmin msAdmin=null;
			ConfigurationManager configurationManager = null;
			// The second argument serves as the computer name or the file name, depending on the
			// option.
			String computername = as[1];
			String filename = as[1];
			
			// Any first argument other than -f, not only -c, is treated as a request for a live
			// connection.
			if (!as[0].equalsIgnoreCase("-f")) //live setting
			{
				//setup computer-name
				computername = (computername != null) ? computername : "localhost";

				//allocate remote instance
				try
				{
					msAdmin = MailServerAdminImpl.getRemoteInstance(computername);
				}
				catch(RemoteException x)
				{
					System.err.println("no live connection available using static file instead\n");
					// The argument was a computer name, so the fallback uses the default
					// configuration rather than reading it as a file path.
					filename = null;
				}
			}

			//must be static scenario
			if (msAdmin == null)
			{
					// Reached in -f mode or when no remote instance was obtained.
					configurationManager = (filename != null) ? ConfigurationManager.getInstance(filename) : ConfigurationManager.getDefaultInstance();
			}			
		  
			//instanciate frame
		  SettingsFrame sf = new SettingsFrame(msAdmin,configurationManager);
	  	
	    //terminate program if application closed
			sf.addWindowListener(new WindowAdapter() 
			{
					public void windowClosing(WindowEvent e) 
					{
						System.exit(0);
					}
	    });
		}
		catch(Exception x)
		{
				System.err.println("Exception happened in SettingsFrame = " + x);
		}
	}

	/**
	 * Builds an empty, hidden frame with neither source set; jbInit does nothing.
	 */
	public SettingsFrame()
	{
	  try
		{
		  jbInit();
		}
	  catch(Exception e)
		{
		  e.printStackTrace();
		}
	}

	private void jbInit() throws Exception
	{                                                      
		
	}
}

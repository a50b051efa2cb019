/*
 * Shows the version banner in a small About dialog that closes itself after a given number of
 * seconds, using a Swing timer, and places any window in the middle of the screen.
 */
package at.jps.mailserver.gui;

import at.jps.mailserver.Version;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.Window;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.SwingConstants;
import javax.swing.Timer;

/**
 * About box with the version banner
 */
public class HelpAboutDialog extends JDialog
{
	HelpAboutDialog(JFrame frame, String title, boolean modal)
	{
		super(frame, title, modal);
		JLabel label = new JLabel(Version.getVersion("Mailserver"), SwingConstants.CENTER);
		label.setPreferredSize(new Dimension(380, 120));
		getContentPane().add(label);
		pack();
	}

	/**
	 * shows the about box, which closes itself after the given seconds
	 */
	public static void showTimedDialog(JFrame frame, String title, boolean modal, int seconds)
	{
		final HelpAboutDialog dialog = new HelpAboutDialog(frame, title, modal);
		centerWindow(dialog);
		// The delay is in milliseconds, e.g. 5 seconds gives 5000.
		Timer timer = new Timer(seconds * 1000, new java.awt.event.ActionListener()
		{
			public void actionPerformed(java.awt.event.ActionEvent e)
			{
				dialog.dispose();
			}
		});
		// One firing only; it disposes the dialog once.
		timer.setRepeats(false);
		// Started before setVisible because a modal dialog blocks in setVisible until disposed;
		// the timer still fires while it is open.
		timer.start();
		dialog.setVisible(true);
	}

	/**
	 * places the window in the middle of the screen
	 */
	public static void centerWindow(Window window)
	{
		Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
		Dimension size = window.getSize();
		// Screen 1920 wide and dialog 380 wide give x = (1920 - 380) / 2 = 770.
		window.setLocation((screen.width - size.width) / 2, (screen.height - size.height) / 2);
	}
}

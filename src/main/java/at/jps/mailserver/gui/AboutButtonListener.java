package at.jps.mailserver.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards About button events to the settings panel.
 * 
 */
class AboutButtonListener  implements ActionListener {
	private final SettingsPanel panel;

	AboutButtonListener(SettingsPanel panel) {
		this.panel = panel;
	}

	public void actionPerformed(ActionEvent e) {
		panel.jbtnAbout_actionPerformed(e);
	}
}

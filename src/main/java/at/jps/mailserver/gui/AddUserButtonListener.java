package at.jps.mailserver.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards Add user button events to the settings panel.
 * 
 *
 */
class AddUserButtonListener implements ActionListener {
	private final SettingsPanel panel;

	AddUserButtonListener(SettingsPanel panel) {
		this.panel = panel;
	}

	public void actionPerformed(ActionEvent e) {
		panel.jbtnAddUser_actionPerformed(e);
	}
}

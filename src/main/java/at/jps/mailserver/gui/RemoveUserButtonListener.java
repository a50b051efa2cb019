package at.jps.mailserver.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards Remove user button events to the settings panel.
 *
 */
class RemoveUserButtonListener implements ActionListener {
	private final SettingsPanel panel;

	RemoveUserButtonListener(SettingsPanel panel) {
		this.panel = panel;
	}

	public void actionPerformed(ActionEvent e) {
		panel.jbtnRemoveUser_actionPerformed(e);
	}
}

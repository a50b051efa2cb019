package at.jps.mailserver.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards set Admin button events to the settings panel.
 * 
 *
 */
class AdminButtonListener implements ActionListener {
	private final SettingsPanel panel;

	AdminButtonListener(SettingsPanel panel) {
		this.panel = panel;
	}

	public void actionPerformed(ActionEvent e) {
		panel.jbtnAdmin_actionPerformed(e);
	}
}

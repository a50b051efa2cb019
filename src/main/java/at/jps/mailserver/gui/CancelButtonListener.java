package at.jps.mailserver.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards Cancel button events to the settings panel.
 *
 */
class CancelButtonListener implements ActionListener {
	private final SettingsPanel panel;

	CancelButtonListener(SettingsPanel panel) {
		this.panel = panel;
	}

	public void actionPerformed(ActionEvent e) {
		panel.jbtnCancel_actionPerformed(e);
	}
}

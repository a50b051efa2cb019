package at.jps.mailserver.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards OK button events to the settings panel.
 * 
 *
 */
class OkButtonListener implements ActionListener {
	private final SettingsPanel panel;

	OkButtonListener(SettingsPanel panel) {
		this.panel = panel;
	}

	public void actionPerformed(ActionEvent e) {
		panel.jbtnOK_actionPerformed(e);
	}
}

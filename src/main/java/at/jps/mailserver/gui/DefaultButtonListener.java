package at.jps.mailserver.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards set Default button events to the settings panel.
 * 
 *
 */
class DefaultButtonListener implements ActionListener {
	private final SettingsPanel panel;

	DefaultButtonListener(SettingsPanel panel) {
		this.panel = panel;
	}

	public void actionPerformed(ActionEvent e) {
		panel.jbtnDefault_actionPerformed(e);
	}
}

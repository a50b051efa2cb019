package at.jps.mailserver.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards Remove POP account button events to the settings panel.
 * 
 *
 */
class RemovePopAccountButtonListener implements ActionListener {
	private final SettingsPanel panel;

	RemovePopAccountButtonListener(SettingsPanel panel) {
		this.panel = panel;
	}

	public void actionPerformed(ActionEvent e) {
		panel.jbtnRemovePOPAccount_actionPerformed(e);
	}
}

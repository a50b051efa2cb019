package at.jps.mailserver.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards Add POP account button events to the settings panel.
 * 
 *
 */
class AddPopAccountButtonListener  implements ActionListener {
	private final SettingsPanel panel;

	AddPopAccountButtonListener(SettingsPanel panel) {
		this.panel = panel;
	}

	public void actionPerformed(ActionEvent e) {
		panel.jbtnAddPOPAccount_actionPerformed(e);
	}
}

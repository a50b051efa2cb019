package at.jps.mailserver.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards JDBC test button events to the settings panel.
 * 
 *
 */
class JdbcTestButtonListener implements ActionListener {
	private final SettingsPanel panel;

	JdbcTestButtonListener(SettingsPanel panel) {
		this.panel = panel;
	}

	public void actionPerformed(ActionEvent e) {
		panel.jbtnJDBCTest_actionPerformed(e);
	}
}

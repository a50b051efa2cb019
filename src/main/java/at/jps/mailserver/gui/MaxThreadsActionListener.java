package at.jps.mailserver.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards max threads field events to the settings panel.
 *
 */
class MaxThreadsActionListener implements ActionListener {
	private final SettingsPanel panel;

	MaxThreadsActionListener(SettingsPanel panel) {
		this.panel = panel;
	}

	public void actionPerformed(ActionEvent e) {
		panel.jtxtfldMaxThreads_actionPerformed(e);
	}
}

package at.jps.mailserver.gui;

/**
 * A Thread to update the dynamic fields of the client (i.e. those showing statistical informations)
 *
 */
class DynamicFieldsUpdater extends Thread {
	private final SettingsPanel panel;

	DynamicFieldsUpdater(SettingsPanel panel) {
		this.panel = panel;
	}

	public void run() {
		// This loop never ends and the thread is not a daemon, so the process stops only through
		// System.exit.
		while (true) {
			try {
				Thread.sleep(2000);
				panel.updateDynamicFields();
			} catch (Exception x) {}
		}
	}
}

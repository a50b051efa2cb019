package at.jps.mailserver.gui;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

  /**
   * ListSelectionListener to support automatic saving of field content to the table model
   * and automatic display of table columns when a row is selected
   *
   * Selection mode is set to single selection.
   *
   */
   class PopAccountTableSelectionListener implements ListSelectionListener {
  	int oldrow;
	private final SettingsPanel panel;

  	PopAccountTableSelectionListener(SettingsPanel panel) {
		this.panel = panel;
  		oldrow = -1;
  	}
  	
  	public void valueChanged(ListSelectionEvent e) {
  		int row = panel.jPOPTable.getSelectedRow();
  		if(row == oldrow) return;
  		if(oldrow > -1) {
  			// As for Add, all four parts are required: an empty part would shift the later values
  			// into the wrong columns when the entry is tokenized.
  			if(panel.jtxtfldPOPServerName.getText().length() > 0 && panel.jtxtfldPOPUsername.getText().length() > 0
  			    && panel.jtxtfldPOPUserPwd.getText().length() > 0 && panel.jtxtfldPOPServerPort.getText().length() > 0) {
	  	       	StringBuffer popServerSettings = new StringBuffer(50);
	  	       	popServerSettings.append(panel.jtxtfldPOPServerName.getText()).append(";")
	  			.append(panel.jtxtfldPOPUsername.getText()).append(";").append(panel.jtxtfldPOPUserPwd.getText())
	  			.append(";").append(panel.jtxtfldPOPServerPort.getText());
  				panel.jPOPTable.getModel().setValueAt(popServerSettings.toString(), oldrow,0);
  			}
  		}
  		oldrow = row;
  		// With row -1 (no selection, e.g. after Remove), the fields are left empty.
  		panel.jtxtfldPOPServerName.setText(row < 0 ? "" : (String) panel.jPOPTable.getModel().getValueAt(row, 0));
  		panel.jtxtfldPOPUsername.setText(row < 0 ? "" : (String) panel.jPOPTable.getModel().getValueAt(row, 1));
  		panel.jtxtfldPOPUserPwd.setText(row < 0 ? "" : (String) panel.jPOPTable.getModel().getValueAt(row, 2));
  		panel.jtxtfldPOPServerPort.setText(row < 0 ? "" : (String) panel.jPOPTable.getModel().getValueAt(row, 3));
  	}
  }

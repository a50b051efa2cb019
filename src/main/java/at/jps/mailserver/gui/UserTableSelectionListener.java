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
   class UserTableSelectionListener implements ListSelectionListener {
  	int oldrow;
	private final SettingsPanel panel;

  	UserTableSelectionListener(SettingsPanel panel) {
		this.panel = panel;
  		oldrow = -1;
  	}
  	
  	public void valueChanged(ListSelectionEvent e) {
  		int row = panel.jUserTable.getSelectedRow();
  		// Selection events fire more than once per change, so repeats for the same row are
  		// skipped.
  		if(row == oldrow) return;
  		if(oldrow > -1) {
  			// An empty username means nothing is written back, so cleared fields never blank out a
  			// stored user.
  			if(panel.jtxtfldUsername.getText().length() > 0) {
  				panel.jUserTable.getModel().setValueAt(panel.jtxtfldUsername.getText(), oldrow,0);
  				panel.jUserTable.getModel().setValueAt(panel.jtxtfldMailUserPwd.getText(), oldrow,1);
  				panel.jUserTable.getModel().setValueAt(panel.jtxtfldAliasList.getText(), oldrow,2);
  			}
  		}
  		oldrow = row;
  		// When the selection is cleared (row -1, e.g. after Remove), the fields are left empty.
  		panel.jtxtfldUsername.setText(row < 0 ? "" : (String) panel.jUserTable.getModel().getValueAt(row, 0));
  		panel.jtxtfldMailUserPwd.setText(row < 0 ? "" : (String) panel.jUserTable.getModel().getValueAt(row, 1));
  		panel.jtxtfldAliasList.setText(row < 0 ? "" : (String) panel.jUserTable.getModel().getValueAt(row, 2));
  	}
  }

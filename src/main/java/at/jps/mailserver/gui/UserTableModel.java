/*
 * Presents the settings' user list as a read-only table with three columns, name, password and
 * aliases, where each row is one UserAndAlias element. setValueAt is the only way to write: null
 * deletes a row, a row past the end appends a new empty UserAndAlias, and any other row has one
 * field of its element set. A new user is therefore built by three calls on the same row.
 */
package at.jps.mailserver.gui;

import com.valmelio.jproject.mailserver.user.UserAndAlias;

import javax.swing.table.AbstractTableModel;

/**
 * TableModel to store mailusers in
 *
 */
  class UserTableModel extends AbstractTableModel {
    String[] columnNames ;
    private final SettingsPanel panel;

    UserTableModel(SettingsPanel panel) {
		  this.panel = panel;
      columnNames = new String[] {"User", "Password","Aliaslist"};
    }

    public int getColumnCount() {
      return columnNames.length;
    }

    public int getRowCount() {
      return panel.ivSettings.getUserList().size();
    }

    public Object getValueAt(int row, int col) {
    	try {
      UserAndAlias uaa = (UserAndAlias)panel.ivSettings.getUserList().elementAt(row);
      switch (col) {
      	case 0 : return uaa.getUserName();
      	case 1 : return uaa.getPassword();
      	// A missing alias list is shown as "" instead of null.
      	case 2 : return (uaa.getAliasList() != null) ? uaa.getAliasList() : "";
      	default: return "no data available";
      }
    	} catch (Exception x) {
    		// Any failure, such as a row outside the list, is shown in the cell as the exception
    		// text.
    		return x.toString();
    	}
    }

    public String getColumnName(int column) {
      return columnNames[column];
    }

    public Class getColumnClass(int c) {
      // With an empty list, getValueAt(0, c) returns the exception text, so getClass still yields
      // String instead of failing.
      return getValueAt(0, c).getClass();
    }

    public boolean isCellEditable(int row, int col) {
      return false;
    }

    public void setValueAt(Object aValue, int row, int column) {
      if(aValue == null) {
      	// Negative rows, such as -1 when nothing is selected, and rows past the end are ignored
      	// when deleting.
      	if( (row > -1) && (row < panel.ivSettings.getUserList().size())) {
      		panel.ivSettings.getUserList().removeElementAt(row);
      		fireTableRowsDeleted(row, row);
      	}
  	 	  return;
      }
      UserAndAlias uaa = null;
      // A row below the size edits that existing user; any other row appends a new one, so the
      // caller passes getRowCount() to add a user.
      if( row < panel.ivSettings.getUserList().size()) {
      	uaa = (UserAndAlias)panel.ivSettings.getUserList().elementAt(row);
      	fireTableRowsUpdated(row, row);
      } else {
      	uaa = new UserAndAlias();
      	panel.ivSettings.getUserList().addElement(uaa);
      	fireTableRowsInserted( panel.ivSettings.getUserList().size() - 1, panel.ivSettings.getUserList().size() - 1);
      }
      // A column other than 0 to 2 sets nothing, even though a new user may already have been
      // appended above.
      switch (column) {
        case 0 : uaa.setUserName((String)aValue); break;
        case 1 : uaa.setPassword((String)aValue); break;
        case 2 : uaa.setAliasList((String)aValue); break;
      }
    }

  }

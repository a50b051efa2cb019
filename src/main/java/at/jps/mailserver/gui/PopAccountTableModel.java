/*
 * Presents the remote POP account list of the panel's settings as a read-only table with four
 * columns, where each list element is one string whose parts are separated by semicolons. Reads
 * split that string on demand. Writes through setValueAt replace, append or delete a whole element
 * and fire the matching table event; this is how SettingsPanel and
 * PopAccountTableSelectionListener add, edit and remove accounts.
 */
package at.jps.mailserver.gui;

import java.util.StringTokenizer;

import javax.swing.table.AbstractTableModel;

/**
 * TableModel for the remote POP accounts, each stored as "server;user;password;port"
 *
 */
  class PopAccountTableModel extends AbstractTableModel {
    String[] columnNames ;
    private final SettingsPanel panel;

    PopAccountTableModel(SettingsPanel panel) {
		  this.panel = panel;
      columnNames = new String[] {"Server", "User", "Password", "Port"};
    }

    public int getColumnCount() {
      return columnNames.length;
    }

    public int getRowCount() {
      return panel.ivSettings.getPOPServerList().size();
    }

    public Object getValueAt(int row, int col) {
    	try {
      String entry = (String)panel.ivSettings.getPOPServerList().elementAt(row);
      StringTokenizer tokens = new StringTokenizer(entry, ";");
      // Skips col tokens, then returns the next one, or "" if the string has fewer parts: for
      // "mail;bob;pw;110" and col 3, three tokens are skipped and "110" is returned.
      // StringTokenizer drops empty parts, so "mail;;pw;110" gives "pw" in column 1.
      for (int i = 0; i < col && tokens.hasMoreTokens(); i++) tokens.nextToken();
      return tokens.hasMoreTokens() ? tokens.nextToken() : "";
    	} catch (Exception x) {
    		// A row outside the list makes elementAt throw, and the exception text is shown in the
    		// cell instead.
    		return x.toString();
    	}
    }

    public String getColumnName(int column) {
      return columnNames[column];
    }

    public boolean isCellEditable(int row, int col) {
      return false;
    }

    public void setValueAt(Object aValue, int row, int column) {
      if(aValue == null) {
      	if( (row > -1) && (row < panel.ivSettings.getPOPServerList().size())) {
      		panel.ivSettings.getPOPServerList().removeElementAt(row);
      		fireTableRowsDeleted(row, row);
      	}
  	 	  return;
      }
      // The column is ignored because aValue is the complete entry string; a row equal to the list
      // size appends a new element.
      if( row < panel.ivSettings.getPOPServerList().size()) {
      	panel.ivSettings.getPOPServerList().setElementAt(aValue, row);
      	fireTableRowsUpdated(row, row);
      } else {
      	panel.ivSettings.getPOPServerList().addElement(aValue);
      	fireTableRowsInserted( panel.ivSettings.getPOPServerList().size() - 1, panel.ivSettings.getPOPServerList().size() - 1);
      }
    }

  }

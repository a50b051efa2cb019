/*
 * Builds a tabbed Swing editor for a Settings object, plus a statistics tab when connected to a
 * running server. The constructor stores the settings, the live flag and the admin handle, then
 * jbInit lays out each tab and gives every button a small listener class that calls back into one
 * of the *_actionPerformed methods. It then builds the user and POP tables over the settings'
 * lists, copies the settings into the fields and, if live, starts a thread that refreshes the
 * statistics every two seconds. OK copies the fields back, notifies and exits the JVM; Cancel
 * exits without copying.
 */
package at.jps.mailserver.gui;

import at.jps.mailserver.MailServerAdmin;
import at.jps.mailserver.Settings;
import at.jps.mailserver.util.JDBCConfig;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.border.TitledBorder;
import javax.swing.table.TableModel;

/**
 * The table models, selection listeners and updater thread in this package read and write the
 * package-private fields below directly, so renaming or retyping one of them needs matching
 * changes in those classes.
 */
public class SettingsPanel extends JPanel {
	/**
	 * The settings being edited. Both table models read and change its user and POP lists in
	 * place, and saveFields writes the remaining values into it when OK is pressed.
	 */
	Settings ivSettings = null;
	/**
	 * Set once by the constructor. When true, jbInit adds the Statistics tab and starts
	 * DynamicFieldsUpdater, and updateDynamicFields asks msAdmin instead of ivSettings.
	 */
	boolean ivLiveConnection = false;
    JTabbedPane jTabbedPane1 = new JTabbedPane();
    JPanel generalSettingsPanel = new JPanel();
    JPanel JDBCSettingsPanel = new JPanel();
    JPanel userSettingsPanel = new JPanel();
    JLabel jLabel1 = new JLabel();
    JTextField jtxtfldHomeDir = new JTextField();
    JLabel jLabel2 = new JLabel();
    JTextField jtxtfldDomainName = new JTextField();
    JLabel jLabel3 = new JLabel();
    JTextField jtxtfldSMTPServer = new JTextField();
    JPanel logSettingsPanel = new JPanel();
    JTextField jtxtfldPOPServerLog = new JTextField();
    JLabel jLabel4 = new JLabel();
    JLabel jLabel5 = new JLabel();
    JTextField jtxtfldSMTPServerLog = new JTextField();
    JLabel jLabel6 = new JLabel();
    JTextField jtxtfldSenderLog = new JTextField();
    JLabel jLabel7 = new JLabel();
    JTextField jtxtfldFetcherLog = new JTextField();
    JLabel jLabel8 = new JLabel();
    JTextField jtxtfldStatusLog = new JTextField();
    JLabel jLabel9 = new JLabel();
    JTextField jtxtfldSMTPServerPort = new JTextField();
    JCheckBox jchkbxEnableJDBC = new JCheckBox();
    JLabel jLabel10 = new JLabel();
    JLabel jLabel11 = new JLabel();
    JTextField jtxtfldJDBCURL = new JTextField();
    JTextField jtxtfldJDBCDriverName = new JTextField();
    JPanel jPanel1 = new JPanel();
    JButton jbtnCancel = new JButton();
    JButton jbtnOK = new JButton();
    JCheckBox jchkbxRunSender = new JCheckBox();
    JCheckBox jchkbxRunFetcher = new JCheckBox();
    JLabel jLabel16 = new JLabel();
    JTextField jtxtfldPOPLocalPort = new JTextField();
    JLabel jLabel17 = new JLabel();
    JTextField jtxtfldSMTPLocalPort = new JTextField();
    JLabel jLabel18 = new JLabel();
    JTextField jtxtfldFetcherDelay = new JTextField();
    JTextField jtxtfldUsername = new JTextField();
    JLabel jLabel110 = new JLabel();
    JLabel jLabel111 = new JLabel();
    JLabel jLabel112 = new JLabel();
    JTextField jtxtfldAliasList = new JTextField();
    JTextField jtxtfldMailUserPwd = new JTextField();
    JButton jbtnAddUser = new JButton();
    JButton jbtnRemoveUser = new JButton();
    JScrollPane jScrollPane1 = new JScrollPane();
    /**
     * Null until jbInit builds it over a UserTableModel, which happens after the user buttons
     * already have their listeners attached.
     */
    JTable jUserTable  = null;
    GridBagLayout gridBagLayout2 = new GridBagLayout();
    JLabel jLabel113 = new JLabel();
    JTextField jtxtfldAdmin = new JTextField();
    JLabel jLabel114 = new JLabel();
    JTextField jtxtfldDefaultUser = new JTextField();
    JButton jbtnAdmin = new JButton();
    JButton jbtnDefault = new JButton();
    GridBagLayout gridBagLayout4 = new GridBagLayout();
    TitledBorder titledBorder1;
    JPanel PopAccountsPanel = new JPanel();
    JButton jbtnAddPOPAccount = new JButton();
    JTextField jtxtfldPOPUsername = new JTextField();
    JTextField jtxtfldPOPUserPwd = new JTextField();
    JLabel jLabel115 = new JLabel();
    JLabel jLabel116 = new JLabel();
    JLabel jLabel117 = new JLabel();
    JTextField jtxtfldPOPServerName = new JTextField();
    /**
     * Built near the end of jbInit over a PopAccountTableModel, just before initializeFields fills
     * the fields.
     */
    JTable jPOPTable  = null;
    JButton jbtnRemovePOPAccount = new JButton();
    JScrollPane jScrollPane2 = new JScrollPane();
    JLabel jLabel118 = new JLabel();
    JTextField jtxtfldPOPServerPort = new JTextField();
    GridBagLayout gridBagLayout5 = new GridBagLayout();
    JButton jbtnJDBCTest = new JButton();
    /**
     * Output area for jbtnJDBCTest_actionPerformed. It is not editable and wraps lines, and each
     * step of a test overwrites its whole text.
     */
    JTextArea jTextArea1 = new JTextArea();
    JPanel jStatisticsPanel = new JPanel();
    JLabel jLabel15 = new JLabel();
    /**
     * The statistics fields are read-only. Their initial "today" text is replaced by
     * updateDynamicFields, except in jtxtfldServerUp, which changes only when the settings hold an
     * up-since value.
     */
    JTextField jtxtfldServerUp = new JTextField();
    JTextField jtxtfldNrMailsIn = new JTextField();
    JLabel jLabel120 = new JLabel();
    JTextField jtxtfldNrMailsOut = new JTextField();
    JLabel jLabel121 = new JLabel();
    JLabel jLabel122 = new JLabel();
    JLabel jLabel123 = new JLabel();
    JTextField jtxtfldSizeofMailsIn = new JTextField();
    JTextField jtxtfldSizeOfMailsOut = new JTextField();
    JLabel jLabel124 = new JLabel();
    JTextField jtxtfldDNServer = new JTextField();
	JLabel jLabel12 = new JLabel();
    JTextField jtxtfldTransactionLog = new JTextField();
    GridBagLayout gridBagLayout1 = new GridBagLayout();
    BorderLayout borderLayout1 = new BorderLayout();
	JButton jbtnAbout = new JButton();
	/**
	 * Remote admin handle of the running server. It is only called when ivLiveConnection is true,
	 * and a RemoteException from it leaves the statistics fields unchanged.
	 */
	MailServerAdmin msAdmin;
    JLabel jLabel13 = new JLabel();
    JTextField jtxtfldMaxThreads = new JTextField();
    JCheckBox jchkbxStatusWindow = new JCheckBox();
    GridBagLayout gridBagLayout3 = new GridBagLayout();
    GridBagLayout gridBagLayout6 = new GridBagLayout();

	/**
	 * Constructor of SettingsPanel
	 * 
	 * @param settings the Settings object to be edit
	 * @param isLive true, if there is a live connection to an instance of the server.
	 * If set, this invokes a thread to update informational fields
	 * @param msAdmin the admin interface of the running server, used to read statistics
	 */
    public SettingsPanel(Settings settings, boolean isLive, MailServerAdmin msAdmin) {
        // ivSettings, ivLiveConnection and msAdmin must be set before jbInit, because jbInit reads
        // all three while building the tabs and filling the fields.
        try {
			ivSettings = settings;
			ivLiveConnection = isLive;
			this.msAdmin = msAdmin;
			
            jbInit();
        }
        catch(Exception e) {
            // A failure inside jbInit is only printed. The constructor still returns, leaving a
            // panel whose later tabs, tables or fields may not have been set up.
            e.printStackTrace();
        }
    }

    /**
     * initialized the GUI
	 * 
     */
    private void jbInit() throws Exception {
    	// Statistics are only meaningful with a running server, so the tab is added only then.
    	jStatisticsPanel.setVisible(ivLiveConnection);
    	titledBorder1 = new TitledBorder("");
        this.setLayout(borderLayout1);
        // Each tab gets its own GridBagLayout; the components are placed further down with
        // explicit GridBagConstraints.
        generalSettingsPanel.setLayout(gridBagLayout6);
        jLabel1.setToolTipText("full path to the directory where the user mail directories will be created");
        jLabel1.setLabelFor(jtxtfldHomeDir);
        jLabel1.setText("Home directory");
        jtxtfldHomeDir.setToolTipText("full path to the directory where the user mail directories will be created");
        // The texts set on these fields are visible only until initializeFields overwrites them
        // with values from ivSettings at the end of jbInit.
        jtxtfldHomeDir.setText(".");
        jLabel2.setToolTipText("your local domain name");
        jLabel2.setLabelFor(jtxtfldDomainName);
        jLabel2.setText("local domain name");
        jtxtfldDomainName.setToolTipText("your local domain name");
        jtxtfldDomainName.setText("yourdomain.com");
        jLabel3.setToolTipText("your ISPs SMTP server, where all outgouing mail will be forwarded to");
        jLabel3.setLabelFor(jtxtfldSMTPServer);
        jLabel3.setText("your SMTP server");
        jtxtfldSMTPServer.setToolTipText("your ISPs SMTP server, where all outgouing mail will be forwarded to");
        jtxtfldSMTPServer.setText("yourdomain.com");
        logSettingsPanel.setLayout(gridBagLayout1);
        jtxtfldPOPServerLog.setToolTipText("full Path to logfile for POP server messages");
        jtxtfldPOPServerLog.setText("POP.log");
        jLabel4.setToolTipText("full Path to logfile for POP server messages");
        jLabel4.setLabelFor(jtxtfldPOPServerLog);
        jLabel4.setText("logfile for the POP server");
        jLabel5.setToolTipText("full Path to logfile for SMTP server messages");
        jLabel5.setLabelFor(jtxtfldSMTPServerLog);
        jLabel5.setText("logfile for the SMTP server");
        jtxtfldSMTPServerLog.setToolTipText("full Path to logfile for SMTP server messages");
        jtxtfldSMTPServerLog.setText("SMTP.log");
        jLabel6.setToolTipText("full Path to logfile for Sender daemon messages");
        jLabel6.setLabelFor(jtxtfldSenderLog);
        jLabel6.setText("logfile for the Sender daemon");
        jtxtfldSenderLog.setToolTipText("full Path to logfile for Sender daemon messages");
        jtxtfldSenderLog.setText("sender.log");
        jLabel7.setToolTipText("full Path to logfile for Fetcher daemon messages");
        jLabel7.setLabelFor(jtxtfldFetcherLog);
        jLabel7.setText("logfile for the Fetcher daemon");
        jtxtfldFetcherLog.setToolTipText("full Path to logfile for Fetcher daemon messages");
        jtxtfldFetcherLog.setText("fetcher.log");
        jLabel8.setToolTipText("full Path to logfile for Status messages");
        jLabel8.setLabelFor(jtxtfldStatusLog);
        jLabel8.setText("logfile for status messages");
        jtxtfldStatusLog.setToolTipText("full Path to logfile for Status messages");
        jtxtfldStatusLog.setText("status.log");
        jLabel9.setToolTipText("your ISPs SMTP Server TCP/IP Port (default 25)");
        jLabel9.setLabelFor(jtxtfldSMTPServerPort);
        jLabel9.setText("Port");
        jtxtfldSMTPServerPort.setToolTipText("your ISPs SMTP Server TCP/IP Port (default 25)");
        jtxtfldSMTPServerPort.setText("25");
        JDBCSettingsPanel.setLayout(gridBagLayout2);
        jchkbxEnableJDBC.setToolTipText("to enable JDBC check this box. If disabled mail will be stored in OS files");
        jchkbxEnableJDBC.setText("enable JDBC");
        jLabel10.setToolTipText("the fully qualified classname of the JDBC driver to be used to access your SQL database");
        jLabel10.setLabelFor(jtxtfldJDBCDriverName);
        jLabel10.setText("JDBC Driver class name");
        jLabel11.setToolTipText("the URL to access your database server");
        jLabel11.setLabelFor(jtxtfldJDBCURL);
        jLabel11.setText("URL to access database");
        jtxtfldJDBCURL.setToolTipText("the URL to access your database server");
        jtxtfldJDBCURL.setText("jdbc:mysql://www.myserver.com");
        jtxtfldJDBCDriverName.setToolTipText("the fully qualified classname of the JDBC driver to be used to access your SQL database");
        jtxtfldJDBCDriverName.setText("yourdomain.com");
        jbtnCancel.setToolTipText("click this button to discard changes and exit");
        // The action commands are set, but each button has its own listener class and no handler
        // reads the event, so the command strings are not used to dispatch.
        jbtnCancel.setActionCommand("jbtnCancel");
        jbtnCancel.setText("Cancel");
        jbtnCancel.addActionListener(new CancelButtonListener(this));
        jbtnOK.setToolTipText("click this button to save changes and exit");
        jbtnOK.setActionCommand("jbtnOK");
        jbtnOK.setText("OK");
        jbtnOK.addActionListener(new OkButtonListener(this));
        jchkbxRunSender.setToolTipText("check this box if you want a sender daemn automatically forwarding your outgoing mail");
        jchkbxRunSender.setText("run Sender daemon");
        // The checkboxes have no listeners; their state is read only in saveFields.
        jchkbxRunSender.setActionCommand("jchkbxRunSender");
        jchkbxRunFetcher.setToolTipText("check this box if you want a fetcher daemon automaticaly check your remote POP3 accounts for new mail");
        jchkbxRunFetcher.setText("run fetcher daemon");
        jchkbxRunFetcher.setActionCommand("jchkbxRunFetcher");
        jLabel16.setToolTipText("the local POPServers TCP/IP Port (default 110)");
        jLabel16.setLabelFor(jtxtfldPOPLocalPort);
        jLabel16.setText("local POP server Port");
        jtxtfldPOPLocalPort.setToolTipText("the local POPServers TCP/IP Port (default 110) ");
        jtxtfldPOPLocalPort.setText("110");
        jLabel17.setToolTipText("the local SMTP TCP/IP Port ( default 25)");
        jLabel17.setLabelFor(jtxtfldSMTPLocalPort);
        jLabel17.setText("local SMTP Server Port");
        jtxtfldSMTPLocalPort.setToolTipText("the local SMTP TCP/IP Port ( default 25)");
        jtxtfldSMTPLocalPort.setText("25");
        jLabel18.setToolTipText("the delay (in minutes) to wait before checking remote accounts again");
        jLabel18.setLabelFor(jtxtfldFetcherDelay);
        jLabel18.setText("delay for the Fetcher daemon");
        jtxtfldFetcherDelay.setToolTipText("the delay (in minutes) to wait before checking remote accounts again");
        jtxtfldFetcherDelay.setText("2");
        userSettingsPanel.setLayout(gridBagLayout4);
        // initializeFields does not touch the user name, password and alias fields, so this
        // initial text stays until a row is selected or a button clears the fields.
        jtxtfldUsername.setText("mailuser");
        jtxtfldUsername.setToolTipText("the mail users name");
        jLabel110.setText("Username");
        jLabel110.setToolTipText("the mail users name");
        jLabel110.setLabelFor(jtxtfldUsername);
        jLabel111.setText("password");
        jLabel111.setToolTipText("the password of the mailuser");
        jLabel111.setLabelFor(jtxtfldMailUserPwd);
        jLabel112.setText("Aliaslist");
        jLabel112.setToolTipText("The list of alias' that can be used as replacement for the username above (list seperated with ; )");
        jLabel112.setLabelFor(jtxtfldAliasList);
        jtxtfldAliasList.setText("avatar");
        jtxtfldAliasList.setToolTipText("The list of alias' that can be used as replacement for the username above (list seperated with ; )");
        // "***" is plain text in a JTextField, not a masked value: pressing Add without changing
        // it stores "***" as that user's password.
        jtxtfldMailUserPwd.setText("***");
        jtxtfldMailUserPwd.setToolTipText("the password of the mailuser");
        jbtnAddUser.setToolTipText("click this button to register the above defined user");
        jbtnAddUser.setActionCommand("jbtnAddUser");
        jbtnAddUser.setText("Add");
        jbtnAddUser.addActionListener(new AddUserButtonListener(this));
        jbtnRemoveUser.setToolTipText("remove the selected user from the list of registered users");
        jbtnRemoveUser.setActionCommand("jbtnRemoveUser");
        jbtnRemoveUser.setText("Remove");
        jbtnRemoveUser.addActionListener(new RemoveUserButtonListener(this));
        jLabel113.setLabelFor(jtxtfldAdmin);
        jLabel113.setToolTipText("set focused user to be mail administrator");
        jLabel113.setText("Admin");
        jtxtfldAdmin.setToolTipText("set focused user to be mail administrator");
        jLabel114.setLabelFor(jtxtfldDefaultUser);
        jLabel114.setToolTipText("this user will receive all mail that would otherwise be undeliverable");
        jLabel114.setText("Default");
        jtxtfldDefaultUser.setToolTipText("this user will receive all mail that would otherwise be undeliverable");
        jbtnAdmin.setMaximumSize(new Dimension(81, 27));
        jbtnAdmin.setMinimumSize(new Dimension(81, 27));
        jbtnAdmin.setPreferredSize(new Dimension(82, 27));
        jbtnAdmin.setToolTipText("the selected user will be acting as mail administrator");
        jbtnAdmin.setActionCommand("jbtnAdmin");
        jbtnAdmin.setText("set Admin");
        jbtnAdmin.addActionListener(new AdminButtonListener(this));
        jbtnDefault.setText("set Default");
        jbtnDefault.addActionListener(new DefaultButtonListener(this));
        jbtnDefault.setToolTipText("click this button to set the selected user as default, if undeliverable mail has to be processed");
        jbtnDefault.setActionCommand("jbtnDefault");
        // The preferred 100x100 size is a base only; the constraints at the user tab add internal
        // padding of 198 by 318 pixels to it.
        jScrollPane1.setPreferredSize(new Dimension(100, 100));
        jScrollPane1.setToolTipText("to add users to this list, enter information and click the ADD button");
        PopAccountsPanel.setLayout(gridBagLayout5);
        jbtnAddPOPAccount.addActionListener(new AddPopAccountButtonListener(this));
        jbtnAddPOPAccount.setText("Add");
        jbtnAddPOPAccount.setToolTipText("click this button to add the defined POP3 connection settings to your lit of defined settings");
        jbtnAddPOPAccount.setActionCommand("jbtnAddPOPAccount");
        jtxtfldPOPUsername.setToolTipText("the users name for this POP3 account");
        jtxtfldPOPUsername.setText("username");
        jtxtfldPOPUserPwd.setToolTipText("the password of the POP3 mailuser");
        jtxtfldPOPUserPwd.setText("***");
        jLabel115.setLabelFor(jtxtfldPOPUsername);
        jLabel115.setToolTipText("the users name for this POP3 account");
        jLabel115.setText("Username");
        jLabel116.setToolTipText("the password of the POP3 mailuser");
        jLabel116.setLabelFor(jtxtfldPOPUserPwd);
        jLabel116.setText("password");
        jLabel117.setLabelFor(jtxtfldPOPServerName);
        jLabel117.setToolTipText("the servername of a remote POP3 server you want to retrieve mail from");
        jLabel117.setText("remote POP Server name");
        jtxtfldPOPServerName.setToolTipText("the servername of a remote POP3 server you want to retrieve mail from");
        jtxtfldPOPServerName.setText("pop.yourISP.com");
        jbtnRemovePOPAccount.addActionListener(new RemovePopAccountButtonListener(this));
        jbtnRemovePOPAccount.setText("Remove");
        jbtnRemovePOPAccount.setToolTipText("click this button to remove the selected settings from the list");
        jbtnRemovePOPAccount.setActionCommand("jbtnRemovePOPAccount");
        jScrollPane2.setPreferredSize(new Dimension(100, 100));
        jScrollPane2.setToolTipText("to add Server definitions to this list, provide information and press the ADD button");
        jLabel118.setText("Port");
        jLabel118.setToolTipText("TCP/IP Port of the remote POP3 server (default 110)");
        jLabel118.setLabelFor(jtxtfldPOPServerPort);
        // initializeFields leaves the four POP account fields alone, so pressing Add right away
        // stores the initial server, user, "***" and port 110 as a new account.
        jtxtfldPOPServerPort.setText("110");
        jtxtfldPOPServerPort.setToolTipText("TCP/IP Port of the remote POP3 server (default 110)");
        generalSettingsPanel.setMinimumSize(new Dimension(640, 480));
        generalSettingsPanel.setPreferredSize(new Dimension(640, 480));
        generalSettingsPanel.setToolTipText("general settings for Java Mailserver");
        JDBCSettingsPanel.setMinimumSize(new Dimension(640, 480));
        JDBCSettingsPanel.setPreferredSize(new Dimension(640, 480));
        JDBCSettingsPanel.setToolTipText("JDBC related settings for Java MailServer  If you do not use a database to store mail, just ignore this page");
        userSettingsPanel.setMinimumSize(new Dimension(640, 480));
        userSettingsPanel.setPreferredSize(new Dimension(640, 480));
        userSettingsPanel.setToolTipText("mailuser related settings for Java MailServer");
        logSettingsPanel.setMinimumSize(new Dimension(640, 480));
        logSettingsPanel.setPreferredSize(new Dimension(640, 480));
        logSettingsPanel.setToolTipText("logging related settings for Java MailServer");
        jbtnJDBCTest.setToolTipText("press this button to test the connection to the JDBC server (this only makes sense if you are on the machine that runs the mailservice !)");
        jbtnJDBCTest.setText("Test Connection");
        jbtnJDBCTest.addActionListener(new JdbcTestButtonListener(this));
        jTextArea1.setLineWrap(true);
        jTextArea1.setBorder(BorderFactory.createLoweredBevelBorder());
        jTextArea1.setText("test the connection to the JDBC datasource. This works only if you are on the machine that runs the mailserver");
        jTextArea1.setEditable(false);
        jTextArea1.setFont(new Font("SansSerif", Font.PLAIN, 12));
        jLabel15.setText("server up since");
        jStatisticsPanel.setLayout(gridBagLayout3);
        jtxtfldServerUp.setEditable(false);
        jtxtfldServerUp.setText("today");
        jtxtfldNrMailsIn.setEditable(false);
        jtxtfldNrMailsIn.setText("today");
        jLabel120.setText("nr of mails in");
        jtxtfldNrMailsOut.setEditable(false);
        jtxtfldNrMailsOut.setText("today");
        jLabel121.setText("nr of mails out");
        jLabel122.setText("size of mails in");
        jLabel123.setText("size of mails out");
        jtxtfldSizeofMailsIn.setEditable(false);
        jtxtfldSizeofMailsIn.setText("today");
        jtxtfldSizeOfMailsOut.setEditable(false);
        jtxtfldSizeOfMailsOut.setText("today");
        jLabel124.setText("DNS server");
        jLabel124.setLabelFor(jtxtfldSMTPLocalPort);
        jLabel124.setToolTipText("the Domain Name Server for name resolution");
        // Replaced by ivSettings.getDNServer() in initializeFields; saveFields writes the text
        // back unchanged, without parsing it.
        jtxtfldDNServer.setText("2");
        jtxtfldDNServer.setToolTipText("the Domain Name Server for name resolution"); 
        jLabel12.setText("logfile for transaction messages");
        jLabel12.setLabelFor(jtxtfldTransactionLog);
        jLabel12.setToolTipText("full Path to logfile for transaction messages");
        jtxtfldTransactionLog.setText("transaction.log");
        jtxtfldTransactionLog.setToolTipText("full Path to logfile for transaction messages");
        jbtnAbout.setToolTipText("click this button to see copyright information");
        jbtnAbout.setActionCommand("jbtnAbout");
        jbtnAbout.setText("About");
        jbtnAbout.addActionListener(new AboutButtonListener(this));
        PopAccountsPanel.setMinimumSize(new Dimension(640, 480));
        PopAccountsPanel.setPreferredSize(new Dimension(640, 480));
        jStatisticsPanel.setMinimumSize(new Dimension(640, 480));
        jStatisticsPanel.setPreferredSize(new Dimension(640, 480));
        jLabel13.setToolTipText("Number of workerthreads for POP & SMTP connections");
        jLabel13.setText("Workerthreads");
        jtxtfldMaxThreads.setToolTipText("Number of workerthreads for POP & SMTP connections");
        jtxtfldMaxThreads.setText("10");
        // saveFields parses this field with Integer.parseInt. Pressing Enter in it goes to
        // jtxtfldMaxThreads_actionPerformed, whose body is empty.
        jtxtfldMaxThreads.addActionListener(new MaxThreadsActionListener(this));
        jchkbxStatusWindow.setToolTipText("show status window of server for visible trafic");
        // This selection does not last: initializeFields later sets the box from
        // isShowStatusWindow.
        jchkbxStatusWindow.setSelected(ivSettings.isRunFetcherDaemon());
        jchkbxStatusWindow.setText("show Status window"); 
        // The tab pane fills the centre and the button row goes to the south edge. Tabs appear in
        // the order they are added: General, User, log, remote POP, JDBC and, only when live,
        // Statistics.
        this.add(jTabbedPane1, BorderLayout.CENTER);
        jTabbedPane1.add(generalSettingsPanel,  "General Settings");
        // The constraint arguments are gridx, gridy, gridwidth, gridheight, weightx, weighty,
        // anchor, fill, insets, ipadx and ipady. Here the field sits in column 0, row 1, takes
        // extra width (weightx 1.0, HORIZONTAL fill), is indented 18 pixels from the left and is
        // padded 229 pixels wider than its minimum size.
        generalSettingsPanel.add(jtxtfldHomeDir, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0
                ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 18, 0, 0), 229, 0));
        // Labels go on even rows and their fields on the odd row below, so row 0 holds this label
        // above the field in row 1; the top inset of 36 leaves space above the first pair.
        generalSettingsPanel.add(jLabel1, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
                ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(36, 18, 0, 150), 0, 0));
        generalSettingsPanel.add(jtxtfldDomainName, new GridBagConstraints(0, 3, 1, 1, 1.0, 0.0
                ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 18, 0, 0), 229, 0));
        generalSettingsPanel.add(jLabel2, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0
                ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(8, 18, 0, 127), 0, 0));
        generalSettingsPanel.add(jtxtfldSMTPServer, new GridBagConstraints(0, 5, 1, 1, 1.0, 0.0
                ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 18, 0, 0), 229, 0));
        generalSettingsPanel.add(jLabel3, new GridBagConstraints(0, 4, 1, 1, 0.0, 0.0
                ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(8, 18, 0, 138), 0, 0));
        generalSettingsPanel.add(jLabel9, new GridBagConstraints(1, 4, 1, 1, 0.0, 0.0
                ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(9, 13, 0, 0), 0, 0));
        // gridwidth 2 lets the port field span columns 1 and 2 under its label, while the right
        // inset of 157 keeps it short.
        generalSettingsPanel.add(jtxtfldSMTPServerPort, new GridBagConstraints(1, 5, 2, 1, 1.0, 0.0
                ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 13, 0, 157), 130, 0));
        generalSettingsPanel.add(jchkbxRunSender, new GridBagConstraints(0, 6, 1, 1, 0.0, 0.0
                ,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(26, 79, 0, 37), 0, 0));
        generalSettingsPanel.add(jchkbxRunFetcher, new GridBagConstraints(2, 6, 1, 1, 0.0, 0.0
                ,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(26, 29, 0, 104), 4, 0));
        generalSettingsPanel.add(jtxtfldPOPLocalPort, new GridBagConstraints(0, 8, 1, 1, 1.0, 0.0
                ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 37, 0, 77), 133, 0));
        generalSettingsPanel.add(jLabel16, new GridBagConstraints(0, 7, 1, 1, 0.0, 0.0
                ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(23, 37, 0, 98), 0, 0));
        generalSettingsPanel.add(jtxtfldSMTPLocalPort, new GridBagConstraints(0, 10, 1, 1, 1.0, 0.0
                ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 37, 0, 77), 133, 0));
        generalSettingsPanel.add(jLabel17, new GridBagConstraints(0, 9, 1, 1, 0.0, 0.0
                ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(17, 37, 0, 90), 0, 0));
        generalSettingsPanel.add(jLabel18, new GridBagConstraints(2, 7, 1, 1, 0.0, 0.0
                ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(23, 6, 0, 92), 12, 0));
        generalSettingsPanel.add(jtxtfldFetcherDelay, new GridBagConstraints(2, 8, 1, 1, 1.0, 0.0
                ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 203), 57, 0));
        generalSettingsPanel.add(jLabel124, new GridBagConstraints(2, 9, 1, 1, 0.0, 0.0
                ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(17, 0, 0, 24), 177, 0));
        generalSettingsPanel.add(jtxtfldDNServer, new GridBagConstraints(2, 10, 1, 1, 1.0, 0.0
                ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 153), 107, 0));
        generalSettingsPanel.add(jLabel13, new GridBagConstraints(0, 11, 1, 1, 0.0, 0.0
                ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(19, 37, 0, 133), 0, 0));
        generalSettingsPanel.add(jtxtfldMaxThreads, new GridBagConstraints(0, 12, 1, 1, 1.0, 0.0
                ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 37, 26, 79), 117, 0));
        // gridheight 2 spans rows 11 and 12, next to the worker-thread label and field in column
        // 0; the ipadx of -2 shrinks the box by two pixels.
        generalSettingsPanel.add(jchkbxStatusWindow, new GridBagConstraints(2, 11, 1, 2, 0.0, 0.0
                ,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(17, 0, 42, 128), -2, 0));
        // On the user tab, columns 0 and 1 hold the input fields and buttons, and column 2 holds
        // the table.
        jTabbedPane1.add(userSettingsPanel,  "User Settings");
        userSettingsPanel.add(jLabel110, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
                ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(39, 33, 0, 0), 0, 0));
        userSettingsPanel.add(jtxtfldUsername, new GridBagConstraints(0, 1, 2, 1, 1.0, 0.0
                ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 33, 0, 0), 193, 0));
        userSettingsPanel.add(jLabel111, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0
                ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(6, 33, 0, 0), 0, 0));
        userSettingsPanel.add(jtxtfldMailUserPwd, new GridBagConstraints(0, 3, 2, 1, 1.0, 0.0
                ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 33, 0, 0), 209, 0));
        userSettingsPanel.add(jLabel112, new GridBagConstraints(0, 4, 1, 1, 0.0, 0.0
                ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(6, 33, 0, 16), 0, 0));
        userSettingsPanel.add(jtxtfldAliasList, new GridBagConstraints(0, 5, 2, 1, 1.0, 0.0
                ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 33, 0, 0), 191, 0));
        userSettingsPanel.add(jLabel114, new GridBagConstraints(0, 9, 1, 1, 0.0, 0.0
                ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(19, 33, 0, 20), 0, 0));
        userSettingsPanel.add(jtxtfldAdmin, new GridBagConstraints(0, 8, 2, 1, 1.0, 0.0
                ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 33, 0, 0), 224, 0));
        userSettingsPanel.add(jLabel113, new GridBagConstraints(0, 7, 1, 1, 0.0, 0.0
                ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(44, 33, 0, 24), 0, 0));
        userSettingsPanel.add(jbtnAddUser, new GridBagConstraints(0, 6, 1, 1, 0.0, 0.0
                ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 33, 0, 0), 0, 0));
        userSettingsPanel.add(jbtnRemoveUser, new GridBagConstraints(1, 6, 1, 1, 1.0, 0.0
                ,GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(9, 74, 0, 0), 28, 0));
        userSettingsPanel.add(jbtnAdmin, new GridBagConstraints(1, 7, 1, 1, 1.0, 0.0
                ,GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(28, 53, 6, 1), 10, 0));
        // The table's scroll pane spans column 2 over rows 0 to 10 (gridheight 11), and it is the
        // only component with weighty 1.0, so it takes the extra height as well as a share of the
        // width.
        userSettingsPanel.add(jScrollPane1, new GridBagConstraints(2, 0, 1, 11, 1.0, 1.0
                ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(20, 14, 10, 13), 198, 318));
        userSettingsPanel.add(jbtnDefault, new GridBagConstraints(1, 9, 1, 1, 0.0, 0.0
                ,GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 61, 0, 0), 0, 0));
        userSettingsPanel.add(jtxtfldDefaultUser, new GridBagConstraints(0, 10, 2, 1, 1.0, 0.0
                ,GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(0, 33, 0, 0), 224, 0));
        // The model reads and writes ivSettings' user list directly, so Add and Remove change the
        // settings as soon as they are clicked, not only when OK is pressed.
        TableModel UserdataModel = new UserTableModel(this);
        jUserTable = new JTable(UserdataModel);
        jUserTable.setToolTipText("this users are registerd to send and receive mail from Java MailServer");
        jScrollPane1.getViewport().add(jUserTable, null);
        // Single selection keeps getSelectedRow meaningful for the selection listener and for the
        // Remove, Admin and Default handlers, which all act on one row.
        jUserTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // On a selection change, the listener writes the three fields back into the previously
        // selected row, then loads the new row into them.
        jUserTable.getSelectionModel().addListSelectionListener(new UserTableSelectionListener(this));
        // The log tab stacks six label and field pairs in one column; the right inset of about 283
        // pixels keeps the fields narrow.
        jTabbedPane1.add(logSettingsPanel,  "log Settings");
        logSettingsPanel.add(jLabel4, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
                ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 34, 0, 287), 19, 0));
        logSettingsPanel.add(jLabel5, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0
                ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 34, 0, 294), 5, 0));
        logSettingsPanel.add(jtxtfldPOPServerLog, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0
                ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 34, 0, 283), 109, 0));
        logSettingsPanel.add(jtxtfldSMTPServerLog, new GridBagConstraints(0, 3, 1, 1, 1.0, 0.0
                ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 34, 0, 283), 102, 0));
        logSettingsPanel.add(jLabel6, new GridBagConstraints(0, 4, 1, 1, 0.0, 0.0
                ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 34, 0, 278), 1, 0));
        logSettingsPanel.add(jtxtfldSenderLog, new GridBagConstraints(0, 5, 1, 1, 1.0, 0.0
                ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 34, 0, 283), 95, 0));
        logSettingsPanel.add(jLabel7, new GridBagConstraints(0, 6, 1, 1, 0.0, 0.0
                ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 34, 0, 275), 3, 0));
        logSettingsPanel.add(jtxtfldFetcherLog, new GridBagConstraints(0, 7, 1, 1, 1.0, 0.0
                ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 34, 0, 283), 97, 0));
        logSettingsPanel.add(jLabel8, new GridBagConstraints(0, 8, 1, 1, 0.0, 0.0
                ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 34, 0, 284), 7, 0));
        logSettingsPanel.add(jtxtfldStatusLog, new GridBagConstraints(0, 9, 1, 1, 1.0, 0.0
                ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 34, 0, 283), 100, 0));
        logSettingsPanel.add(jtxtfldTransactionLog, new GridBagConstraints(0, 11, 1, 1, 1.0, 0.0
                ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 34, 35, 283), 73, 0));
        logSettingsPanel.add(jLabel12, new GridBagConstraints(0, 10, 1, 1, 0.0, 0.0
                ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(7, 34, 0, 264), 0, 0));
        // The POP tab mirrors the user tab: fields and buttons in columns 0 and 1, and the account
        // table in column 2.
        jTabbedPane1.add(PopAccountsPanel,  "remote POP Accounts");
        // The scroll pane spans rows 0 to 8 and has weightx and weighty 1.0, so it absorbs all
        // spare space on the tab.
        PopAccountsPanel.add(jScrollPane2, new GridBagConstraints(2, 0, 1, 9, 1.0, 1.0
                ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(27, 38, 12, 14), 132, 192));
        PopAccountsPanel.add(jtxtfldPOPServerName, new GridBagConstraints(0, 1, 2, 1, 1.0, 0.0
                ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 40, 0, 0), 67, 0));
        PopAccountsPanel.add(jLabel117, new GridBagConstraints(0, 0, 2, 1, 0.0, 0.0
                ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(39, 40, 0, 24), 0, 0));
        PopAccountsPanel.add(jtxtfldPOPUsername, new GridBagConstraints(0, 5, 2, 1, 1.0, 0.0
                ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 40, 0, 0), 103, 0));
        PopAccountsPanel.add(jLabel115, new GridBagConstraints(0, 4, 1, 1, 0.0, 0.0
                ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(9, 40, 0, 0), 0, 0));
        PopAccountsPanel.add(jLabel116, new GridBagConstraints(0, 6, 1, 1, 0.0, 0.0
                ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(9, 40, 0, 0), 0, 0));
        PopAccountsPanel.add(jtxtfldPOPUserPwd, new GridBagConstraints(0, 7, 2, 1, 1.0, 0.0
                ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 40, 0, 0), 145, 0));
        // The port field uses only column 0, unlike the other three POP fields, which span columns
        // 0 and 1.
        PopAccountsPanel.add(jtxtfldPOPServerPort, new GridBagConstraints(0, 3, 1, 1, 1.0, 0.0
                ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 40, 0, 0), 31, 0));
        PopAccountsPanel.add(jLabel118, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0
                ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(9, 40, 0, 37), 0, 0));
        PopAccountsPanel.add(jbtnRemovePOPAccount, new GridBagConstraints(1, 8, 1, 1, 0.0, 0.0
                ,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(19, 22, 61, 0), 0, 0));
        // Add sits in column 0 and Remove in column 1, both on row 8; their bottom insets of 62
        // and 61 push them up from the tab's lower edge.
        PopAccountsPanel.add(jbtnAddPOPAccount, new GridBagConstraints(0, 8, 1, 1, 0.0, 0.0
                ,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(18, 40, 62, 6), 0, 0));
        // The tab is titled with the panel's field name, "JDBCSettingsPanel".
        jTabbedPane1.add(JDBCSettingsPanel,  "JDBCSettingsPanel");
        JDBCSettingsPanel.add(jchkbxEnableJDBC, new GridBagConstraints(0, 0, 2, 1, 0.0, 0.0
                ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 35, 0, 0), 141, 0));
        JDBCSettingsPanel.add(jtxtfldJDBCDriverName, new GridBagConstraints(0, 2, 2, 1, 1.0, 0.0
                ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 35, 0, 35), 153, 0));
        JDBCSettingsPanel.add(jLabel10, new GridBagConstraints(0, 1, 2, 1, 0.0, 0.0
                ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 35, 0, 114), 0, 0));
        JDBCSettingsPanel.add(jLabel11, new GridBagConstraints(0, 3, 2, 1, 0.0, 0.0
                ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(6, 35, 0, 113), 0, 0));
        JDBCSettingsPanel.add(jtxtfldJDBCURL, new GridBagConstraints(0, 4, 2, 1, 1.0, 0.0
                ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 35, 0, 35), 70, 0));
        JDBCSettingsPanel.add(jbtnJDBCTest, new GridBagConstraints(0, 5, 1, 1, 0.0, 0.0
                ,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(31, 40, 0, 0), 0, 0));
        // The text area spans rows 5 to 7 in column 1, beside the test button, with 226 by 17
        // pixels of internal padding.
        JDBCSettingsPanel.add(jTextArea1, new GridBagConstraints(1, 5, 1, 3, 0.0, 0.0
                ,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(26, 18, 0, 34), 226, 17));
        // The statistics components below are added to jStatisticsPanel in either case; without a
        // live connection the panel just never joins the tab pane.
        if(ivLiveConnection) jTabbedPane1.add(jStatisticsPanel, "Statistics");
        jStatisticsPanel.add(jtxtfldServerUp, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0
                ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(58, 9, 0, 120), 260, 0));
        jStatisticsPanel.add(jtxtfldNrMailsIn, new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0
                ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(18, 9, 0, 120), 289, 0));
        jStatisticsPanel.add(jLabel120, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0
                ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(21, 62, 0, 0), 0, 0));
        jStatisticsPanel.add(jtxtfldNrMailsOut, new GridBagConstraints(1, 2, 1, 1, 1.0, 0.0
                ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(17, 9, 0, 120), 289, 0));
        jStatisticsPanel.add(jLabel121, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0
                ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(20, 55, 0, 0), 0, 0));
        jStatisticsPanel.add(jtxtfldSizeofMailsIn, new GridBagConstraints(1, 3, 1, 1, 1.0, 0.0
                ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(16, 9, 0, 120), 289, 0));
        jStatisticsPanel.add(jLabel122, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0
                ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(19, 51, 0, 0), 0, 0));
        jStatisticsPanel.add(jLabel123, new GridBagConstraints(0, 4, 1, 1, 0.0, 0.0
                ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(19, 44, 188, 0), 0, 0));
        jStatisticsPanel.add(jtxtfldSizeOfMailsOut, new GridBagConstraints(1, 4, 1, 1, 1.0, 0.0
                ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(16, 9, 188, 120), 289, 0));
        jStatisticsPanel.add(jLabel15, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
                ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(58, 44, 0, 0), 0, 0));
        // jPanel1 keeps JPanel's default FlowLayout, so OK, Cancel and About are shown left to
        // right in the order they are added.
        this.add(jPanel1, BorderLayout.SOUTH);
        jPanel1.add(jbtnOK, null);
        jPanel1.add(jbtnCancel, null);
        jPanel1.add(jbtnAbout, null);
        // Like the user model, this model edits ivSettings' POP list in place.
        TableModel POPdataModel = new PopAccountTableModel(this);
        jPOPTable = new JTable(POPdataModel);
        jPOPTable.setToolTipText("list of remote POP3 Accounts to retrieve mail from (used by Fetcher daemon)");
        jScrollPane2.getViewport().add(jPOPTable, null);
        jPOPTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // The listener tracks the previous row; when the selection moves, it writes the four
        // fields back into that row as one entry and loads the new row.
        jPOPTable.getSelectionModel().addListSelectionListener(new PopAccountTableSelectionListener(this));
        // This must come after every field and both tables exist, because initializeFields writes
        // into them and, through updateDynamicFields, into the statistics fields.
        initializeFields();
        // The thread refreshes the statistics every 2000 ms for as long as the process runs;
        // without a live connection the statistics are filled only once, by initializeFields.
        if(ivLiveConnection) new DynamicFieldsUpdater(this).start();
    }

	/**
	 * save fields to the local settings object
 	 * 
	 */	
    private void saveFields() {
	    // Only the single-value settings are written here; users and POP accounts already went
	    // into ivSettings' lists through the table models.
	    ivSettings.setHomeDirectory(jtxtfldHomeDir.getText());
	    ivSettings.setLocalDomainName( jtxtfldDomainName.getText());
	    ivSettings.setSMTPServer(jtxtfldSMTPServer.getText());
	    ivSettings.setPOP3LogFile(jtxtfldPOPServerLog.getText());
	    ivSettings.setSMTPLogFile(jtxtfldSMTPServerLog.getText());
	    ivSettings.setSenderLogFile(jtxtfldSenderLog.getText());
	    ivSettings.setFetcherLogFile(jtxtfldFetcherLog.getText());
	    ivSettings.setStatusLogFile(jtxtfldStatusLog.getText());
	    ivSettings.setTransactionLogFile(jtxtfldTransactionLog.getText());
	    // Integer.parseInt throws NumberFormatException on empty or non-numeric text. The
	    // exception then leaves this method, while the setters called before it keep their new
	    // values: if the fetcher delay reads "2m", everything up to the remote SMTP port is
	    // stored, and the delay and thread count are not.
	    ivSettings.setRemoteSMTPPort(Integer.parseInt(jtxtfldSMTPServerPort.getText()));
	    // Checkbox states are copied as booleans and never fail.
	    ivSettings.setUseJDBC(jchkbxEnableJDBC.isSelected());
	    ivSettings.setJDBCURL(jtxtfldJDBCURL.getText());
	    ivSettings.setJDBCDriver(jtxtfldJDBCDriverName.getText());
	    ivSettings.setRunSenderDaemon(jchkbxRunSender.isSelected());
	    ivSettings.setRunFetcherDaemon( jchkbxRunFetcher.isSelected());
	    ivSettings.setShowStatusWindow(jchkbxStatusWindow.isSelected());
	    ivSettings.setLocalPop3Port(Integer.parseInt(jtxtfldPOPLocalPort.getText()));
	    ivSettings.setLocalSMTPPort(Integer.parseInt(jtxtfldSMTPLocalPort.getText()));
	    // The admin and default-user names are stored as typed; they are not checked against the
	    // user list.
	    ivSettings.setAdmin(jtxtfldAdmin.getText());
	    ivSettings.setUnknownUsername(jtxtfldDefaultUser.getText());
	    ivSettings.setRemoteSMTPPort(Integer.parseInt(jtxtfldSMTPServerPort.getText()));
	    ivSettings.setFetcherDelay(Integer.parseInt(jtxtfldFetcherDelay.getText()));
	    ivSettings.setDNServer(jtxtfldDNServer.getText());
	    // The worker-thread count is parsed last, so a bad value here still leaves every earlier
	    // setting stored.
	    ivSettings.setMaxThreads(Integer.parseInt(jtxtfldMaxThreads.getText()));
    }
    
	/**
	 * updates the dynamic fields in the client
	 * 
	 */	    
    void updateDynamicFields( ) {
    	// The live branch reads counters from the running server; the other branch reads the
    	// values kept in ivSettings.
    	if(ivLiveConnection) {
			try {
				// These are four remote calls made in sequence. If one throws, the fields set by
				// the earlier calls keep their new values: a failure in getSizeOfIncomingMail
				// leaves both counts fresh and both sizes as they were.
				jtxtfldNrMailsIn.setText(Long.toString(msAdmin.getNrOfIncomingMail()));
				jtxtfldNrMailsOut.setText(Long.toString(msAdmin.getNrOfOutgoingMail()));
				jtxtfldSizeofMailsIn.setText(Long.toString(msAdmin.getSizeOfIncomingMail()));
				jtxtfldSizeOfMailsOut.setText(Long.toString(msAdmin.getSizeOfOutgoingMail()));
			} catch (RemoteException x){
				// ignored, the fields keep their last values
			}
    	} else {
			// Within this panel, only initializeFields calls this method when there is no live
			// connection, so these values are shown once and not refreshed.
			jtxtfldNrMailsIn.setText(Long.toString(ivSettings.getNrOfMailsIn()));
			jtxtfldNrMailsOut.setText(Long.toString(ivSettings.getNrOfMailsOut()));
			jtxtfldSizeofMailsIn.setText(Long.toString(ivSettings.getSizeofMailsIn()));
			jtxtfldSizeOfMailsOut.setText(Long.toString(ivSettings.getSizeofMailsOut()));
    	}
    }
    
    /**
     * Does the reverse of saveFields: numbers are shown with Integer.toString, so a port of 110
     * appears as "110". It is called once, at the end of jbInit.
     */
    private void initializeFields( ) {
	    jtxtfldHomeDir.setText(ivSettings.getHomeDirectory());
	    jtxtfldDomainName.setText(ivSettings.getLocalDomainName());
	    jtxtfldSMTPServer.setText(ivSettings.getSMTPServer());
	    jtxtfldSMTPServerPort.setText(Integer.toString(ivSettings.getRemoteSMTPPort()));

	    jtxtfldPOPServerLog.setText(ivSettings.getPOP3LogFile());
	    jtxtfldSMTPServerLog.setText(ivSettings.getSMTPLogFile());
	    jtxtfldSenderLog.setText(ivSettings.getSenderLogFile());
	    jtxtfldFetcherLog.setText(ivSettings.getFetcherLogFile());
	    jtxtfldStatusLog.setText(ivSettings.getStatusLogFile());
	    jtxtfldTransactionLog.setText(ivSettings.getTransactionLogFile());
	    jtxtfldSMTPServerPort.setText(Integer.toString(ivSettings.getRemoteSMTPPort()));
	    jtxtfldFetcherDelay.setText(Integer.toString(ivSettings.getFetcherDelay()));

	    // The checkboxes take their state from the settings, replacing any selection made while
	    // the components were built.
	    jchkbxEnableJDBC.setSelected(ivSettings.isUseJDBC());
	    jtxtfldJDBCURL.setText(ivSettings.getJDBCURL());
	    jtxtfldJDBCDriverName.setText(ivSettings.getJDBCDriver());

	    jchkbxRunSender.setSelected(ivSettings.isRunSenderDaemon());
	    jchkbxRunFetcher.setSelected(ivSettings.isRunFetcherDaemon());
	    jchkbxStatusWindow.setSelected(ivSettings.isShowStatusWindow());
	    jtxtfldPOPLocalPort.setText(Integer.toString(ivSettings.getLocalPop3Port()));
	    jtxtfldSMTPLocalPort.setText(Integer.toString(ivSettings.getLocalSMTPPort()));
	    jtxtfldAdmin.setText(ivSettings.getAdmin());
	    jtxtfldDefaultUser.setText(ivSettings.getUnknownUsername());
	    jtxtfldMaxThreads.setText(Integer.toString(ivSettings.getMaxThreads()));
	    // When there is no up-since value, the field keeps its initial text "today".
	    if(ivSettings.getUpSince() != null ) jtxtfldServerUp.setText(ivSettings.getUpSince().toString());
	    jtxtfldDNServer.setText(ivSettings.getDNServer());
    	// Fills the four statistics fields right away instead of waiting for the first two-second
    	// tick of the updater thread.
    	updateDynamicFields();
    }

	/**
	 * Action needed to cancel changes and exit the application
	 * 
	 */	
    void jbtnCancel_actionPerformed(ActionEvent e) {
    	// Exits the JVM with status -1 without calling saveFields or hasChangedSoNotify.
    	System.exit(-1);
    }

	/**
	 * Action needed to store changes ecc and exit the application
	 * 
	 */	
    void jbtnOK_actionPerformed(ActionEvent e) {
    	// saveFields must run first so that hasChangedSoNotify sees the new values. If a numeric
    	// field fails to parse, the exception leaves this method before the notify and the exit,
    	// and the panel stays open.
    	saveFields();
    	ivSettings.hasChangedSoNotify();
    	// Exits with status 0 only after the fields have been saved and the change has been
    	// announced.
    	System.exit(0);
    }

	/**
	 * Action needed to add pop accounts
	 * 
	 */	    
    void jbtnAddPOPAccount_actionPerformed(ActionEvent e) {
    	// All four parts must be non-empty, or nothing happens. PopAccountTableModel splits
    	// entries with StringTokenizer, which drops empty parts and would shift the later values
    	// into the wrong columns.
    	if((jtxtfldPOPServerName.getText().length() == 0) ||
    	    (jtxtfldPOPUsername.getText().length() == 0)) return;
    	if((jtxtfldPOPUserPwd.getText().length() == 0) ||
    	    (jtxtfldPOPServerPort.getText().length() == 0)) return;
       	// For server "mail", user "bob", password "pw" and port "110", this builds
       	// "mail;bob;pw;110", the form PopAccountTableModel splits into columns.
       	StringBuffer popServerSettings = new StringBuffer(50);
       	popServerSettings.append(jtxtfldPOPServerName.getText()).append(";")
		.append(jtxtfldPOPUsername.getText()).append(";").append(jtxtfldPOPUserPwd.getText())
		.append(";").append(jtxtfldPOPServerPort.getText());
    	// Passing rowCount as the row makes the model append, and column 0 is ignored because the
    	// entry is one whole string. With two accounts, row 2 is not less than 2, so the entry
    	// becomes element 2.
    	jPOPTable.getModel().setValueAt(popServerSettings.toString(), jPOPTable.getRowCount(),0);
    	// Clearing the fields also means that the next selection change writes nothing back,
    	// because the listener needs all four fields filled; without it, the new account would be
    	// copied over a previously selected row.
    	jtxtfldPOPServerName.setText("");
       	jtxtfldPOPUsername.setText("");
       	jtxtfldPOPUserPwd.setText("");
       	jtxtfldPOPServerPort.setText("");
    }
    
    
	/**
	 * Action needed to add the currently defined user to the list of known users
	 * 
	 */	    
    void jbtnAddUser_actionPerformed(ActionEvent e) {
    	// Only the user name is required; the password and the alias list may be empty.
    	if(jtxtfldUsername.getText().length() > 0) {
    	    // All three calls use the same row. With two users, newRow is 2: the first call
    	    // appends a new user as element 2, and the next two find 2 less than 3 and fill in the
    	    // password and aliases of that same user.
    	    int newRow = jUserTable.getModel().getRowCount();
    		jUserTable.getModel().setValueAt(jtxtfldUsername.getText(), newRow,0);
    		jUserTable.getModel().setValueAt(jtxtfldMailUserPwd.getText(), newRow,1);
    		jUserTable.getModel().setValueAt(jtxtfldAliasList.getText(), newRow,2);
    		// With the name field empty, the user selection listener skips its write-back on the
    		// next selection change, so the previously selected row is not overwritten.
    		jtxtfldUsername.setText("");
    		jtxtfldMailUserPwd.setText("");
    		jtxtfldAliasList.setText("");
    	}
    }
    
	/**
	 * Action needed to remove the selected user from the list of known users
	 * 
	 */	
    void jbtnRemoveUser_actionPerformed(ActionEvent e) {
		// The fields are cleared first, so the selection listener writes nothing back into the row
		// that moves up. A null value tells the model to delete the row. With no selection the row
		// is -1, and the model ignores it.
		jtxtfldUsername.setText("");
		jtxtfldMailUserPwd.setText("");
		jtxtfldAliasList.setText("");
		jUserTable.getModel().setValueAt(null, jUserTable.getSelectedRow(),0);
    }
    
	/**
	 * Action needed to remove pop accounts
	 * 
	 */	    
    void jbtnRemovePOPAccount_actionPerformed(ActionEvent e) {
		// The fields are cleared before the delete for the same reason as with users:
		// PopAccountTableSelectionListener writes only when all four fields are filled, so it
		// leaves the row that moves up untouched.
		jtxtfldPOPServerName.setText("");
		jtxtfldPOPUsername.setText("");
		jtxtfldPOPUserPwd.setText("");
		jtxtfldPOPServerPort.setText("");
		// A null value makes the model delete the row; with no selection the row is -1, and the
		// model ignores it.
		jPOPTable.getModel().setValueAt(null, jPOPTable.getSelectedRow(),0);
    }
    
	/**
	 * Action needed to set the selected user as admin
	 * 
	 */	
    void jbtnAdmin_actionPerformed(ActionEvent e) {
    	// Copies the name in column 0 of the selected row into the admin field; with no selection
    	// the field keeps its text. The value reaches ivSettings only through saveFields when OK
    	// is pressed.
    	int row = jUserTable.getSelectedRow();
    	if(row > -1) jtxtfldAdmin.setText((String) jUserTable.getModel().getValueAt(row, 0));
    }

	/**
	 * Action needed to set the selected user as default for unknown mailusers
	 * 
	 */	
    void jbtnDefault_actionPerformed(ActionEvent e) {
    	// Works the same way as the Admin handler; saveFields later stores this field with
    	// setUnknownUsername.
    	int row = jUserTable.getSelectedRow();
    	if(row > -1) jtxtfldDefaultUser.setText((String) jUserTable.getModel().getValueAt(row, 0));
    }

	/**
	 * Action needed to test the JDBC connection
	 * 
	 */	    
    void jbtnJDBCTest_actionPerformed(ActionEvent e) {
    	// Stays false unless testConnection returns true, and the database connection is tried
    	// only in that case.
    	boolean test = false;
    	String driverClasses = jtxtfldJDBCDriverName.getText();
    	String JDBCURL = jtxtfldJDBCURL.getText();
    	// Both the driver class name and the URL must be non-empty before anything is loaded.
    	if(driverClasses == null || JDBCURL == null
    	    || driverClasses.length() == 0 || JDBCURL.length() == 0) {
    		jTextArea1.setText("Either drivername or URL is missing !");
    		return;
    	}
    	// If testConnection returns false without throwing, no later step replaces this text.
    	jTextArea1.setText("testing...");
    	try { 
    		// Only the driver class name is passed here; the URL is used separately below, once
    		// the driver check has passed.
    		test = JDBCConfig.testConnection(driverClasses);
    	} catch (ClassNotFoundException cnfx){
    			// Each catch writes its own message and leaves test false, so no connection is
    			// attempted after a driver failure.
    			jTextArea1.setText(new StringBuffer("the connection to the JDBC Datasource failed\n")
    			.append("the driver class ").append(driverClasses).append(" could not be loaded\n")
    			.append(" Please check your CLASSPATH settings and try again.").toString());
    	} catch (IllegalAccessException iax){
			jTextArea1.setText(new StringBuffer("the connection to the JDBC Datasource failed\n")
			.append("the driver class ").append(driverClasses).append(" could not be accessed ")
			.append("due to JAVA language constraints.").toString());
    	} catch (InstantiationException ix) {
			jTextArea1.setText(new StringBuffer("the connection to the JDBC Datasource failed\n")
			.append("the driver class ").append(driverClasses).append(" could not be instantiated.")
			.toString());
    	}
    	if(test) {
        	try {
    	    	// DriverManager is given the URL alone, with no separate user or password.
    	    	Connection connection = DriverManager.getConnection(JDBCURL);
    	    	test = connection != null;
    	    	// The success message is shown before the connection is closed; the connection is
    	    	// closed only when one was returned.
    	    	if(test) jTextArea1.setText("The test was completeted successfully!");
    	    	if(test) connection.close();
        	} catch (SQLException sx) {
        		// Any SQLException, whether from opening or from closing the connection, replaces
        		// the text with this failure message.
        		jTextArea1.setText("the connection to the JDBC Datasource failed\n" +
        		"the URL seems to be either wrong or incomplete\n or the server cannot be reached");
        	}
    	}
    }

/**
 * Action of the About button, currently does nothing
 * 
 */	
    void jbtnAbout_actionPerformed(ActionEvent e) {
    }

/**
 * Action of the max threads field, currently does nothing
 * 
 */	
    void jtxtfldMaxThreads_actionPerformed(ActionEvent e) {
    }

}

/*
 * Shows live mail server traffic: counts of incoming and outgoing mail, a log of transmitted
 * lines, and read-only indicators of whether the sender and fetcher daemons run. The constructor
 * subscribes the frame to MailStatistic and ErrorReporter, which then drive the display through
 * the listener callbacks. Closing the window or choosing hide unsubscribes and hides it.
 * getInstance keeps one shared frame created on demand, and a Performance menu toggles busy and
 * memory monitor windows owned by this frame.
 */
package at.jps.mailserver.gui;

import at.jps.mailserver.ErrorReporter;
import at.jps.mailserver.MailStatistic;
import at.jps.mailserver.MailStatisticsListener;
import at.jps.mailserver.TXMsgListener;
import at.jps.mailserver.gui.performance.BusyMonitorWindow;
import at.jps.mailserver.gui.performance.MemoryMonitorWindow;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;

import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

public class StatusFrame extends JFrame implements MailStatisticsListener, TXMsgListener
{
  private JTextField jtxtfldMailIn = new JTextField();
  private JLabel jLabel2 = new JLabel();
  private JTextField jtxtfldMailOut = new JTextField();
  private JScrollPane jScrollPane1 = new JScrollPane();
  private JTextArea jTextArea = new JTextArea();

  /**
   * Shared frame for getInstance and showStatusWindow; the public constructor and main do not set
   * it, so they can create frames beside it.
   */
  static StatusFrame instance = null;

  JMenu jMenu1 = new JMenu();
  JMenu jMenu2 = new JMenu();
  JMenuBar jMenuBar1 = new JMenuBar();
  JMenuItem jmnuExit = new JMenuItem();
  JCheckBoxMenuItem jmnuBusyMon = new JCheckBoxMenuItem();
  JCheckBoxMenuItem jmnuMemMon = new JCheckBoxMenuItem();
  /**
   * Monitor windows are built on first use and afterwards only shown or hidden; the two flags
   * record which one the menu should show.
   */
  BusyMonitorWindow bmw = null;
  MemoryMonitorWindow mmw = null;
  boolean bmw_visible = false;
  boolean mmw_visible = false;
  JLabel jLabel3 = new JLabel();
  JCheckBox jchkbxSender = new JCheckBox();
  JCheckBox jchkbxFetcher = new JCheckBox();
  GridBagLayout gridBagLayout1 = new GridBagLayout();

  public StatusFrame()
  {
    // Registers for mail counts and transmitted lines; this_windowClosing undoes both
    // registrations.
    MailStatistic.getInstance().addListener(this);
		ErrorReporter.getInstance().setTXMsgListener(this);
    try
    {
      jbInit();
    }
    catch(Exception e)
    {
      e.printStackTrace();
    }
  }

  /**
   * The first call creates the shared frame, which also shows it, because jbInit makes it visible.
   */
  public static StatusFrame getInstance()
  {
    if (instance == null)
    {
      instance = new StatusFrame();
    }
    return instance;
  }

  private void jbInit() throws Exception
  {
    // Rows 0 and 1 each hold a label, a counter and a daemon checkbox, Mail in first and Mail out
    // second. Row 2 is the log area, which spans all three columns and takes all extra space
    // through weights of 1.0.
    this.getContentPane().setLayout(gridBagLayout1);
    jtxtfldMailIn.setBorder(null);
    jtxtfldMailIn.setToolTipText("mail traffic");
    jtxtfldMailIn.setEditable(false);
    jtxtfldMailIn.setText("0");
    jtxtfldMailIn.setHorizontalAlignment(SwingConstants.RIGHT);
    jLabel2.setText("Mail out:");
    jtxtfldMailOut.setBorder(null);
    jtxtfldMailOut.setToolTipText("mail traffic");
    jtxtfldMailOut.setEditable(false);
    jtxtfldMailOut.setText("0");
    jtxtfldMailOut.setHorizontalAlignment(SwingConstants.RIGHT);
    this.setJMenuBar(jMenuBar1);
    this.setResizable(false);
    this.setTitle("Java Mail Server Status");
    this.addWindowListener(new java.awt.event.WindowAdapter()
    {
      public void windowClosing(WindowEvent e)
      {
        this_windowClosing(e);
      }
    });
    jMenu1.setText("File");
    jMenu2.setText("Performance");
    jmnuExit.setText("hide");
    jmnuExit.addActionListener(new java.awt.event.ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        jmnuExit_actionPerformed(e);
      }
    });
    jmnuBusyMon.setText("BusyMonitor");
    jmnuBusyMon.addActionListener(new java.awt.event.ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        jmnuBusyMon_actionPerformed(e);
      }
    });
    jmnuMemMon.setText("MemoryMonitor");
    jmnuMemMon.addActionListener(new java.awt.event.ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        jmnuMemMon_actionPerformed(e);
      }
    });
    jTextArea.setEditable(false);
    jLabel3.setText("Mail in:");
    jchkbxSender.setToolTipText("if checked outgoing mail will be delivered as soon as it arives");
    jchkbxSender.setText("Sender daemon running");
    jchkbxSender.setActionCommand("jchkbxSender");
    jchkbxFetcher.setActionCommand("jchkbxFetcher");
    jchkbxFetcher.setText("Fetcher daemon running");
    jchkbxFetcher.setToolTipText("if checked outgoing mail will becollected from one or more remote POP accounts");
    this.getContentPane().add(jScrollPane1,
                              new GridBagConstraints(0, 2, 3, 1, 1.0, 1.0
                                                     ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 6, 6, 8), 457, 105));
    jScrollPane1.getViewport().add(jTextArea, null);
    this.getContentPane().add(jLabel2, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0
                                                              ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 6, 0, 0), 0, 7));
    this.getContentPane().add(jtxtfldMailIn, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0
                                                                    ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 0, 0, 0), 33, 0));
    this.getContentPane().add(jtxtfldMailOut, new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0
                                                                     ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(7, 0, 0, 0), 33, 0));
    this.getContentPane().add(jLabel3, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
                                                              ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 6, 0, 6), 0, 7));
    this.getContentPane().add(jchkbxSender, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0
                                                                   ,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(5, 17, 0, 202), 0, 0));
    this.getContentPane().add(jchkbxFetcher, new GridBagConstraints(2, 1, 1, 1, 0.0, 0.0
                                                                    ,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 17, 0, 201), 0, 0));
    jMenu1.add(jmnuExit);
    jMenu2.add(jmnuBusyMon);
    jMenu2.add(jmnuMemMon);
    jMenuBar1.add(jMenu1);
    jMenuBar1.add(jMenu2);

    pack();
    // Places the window in the bottom right corner; for example a 1024x768 screen and a 600x250
    // window give the location (424, 518).
    Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
    Dimension win = this.getPreferredSize();
    this.setLocation(screen.width - win.width, screen.height - win.height);
    this.setIconImage( new ImageIcon( getClass().getResource("images/mailserver.gif" ),
                                          "Mailserver Icon").getImage());
    this.setVisible(true);

    //timed startup about box
    HelpAboutDialog.showTimedDialog(this, "About Java Mailserver", false,5);

    // Runs last, so the checkboxes reflect the configuration at construction; nothing refreshes
    // them later.
    updateDaemonStatus();
  }

  private void updateDaemonStatus()
  {
    jchkbxSender.setSelected(MailStatistic.getInstance().getConfiguration().isSenderRunning());
    jchkbxFetcher.setSelected(MailStatistic.getInstance().getConfiguration().isFetcherRunning());

    // daemon settings cannot be changed at runtime
    jchkbxSender.setEnabled(false);
    jchkbxFetcher.setEnabled(false);

  }

  /**
   * Mail sizes are not displayed; only the amounts update the two fields.
   */
  public void outgoingMailSizeChanged(long newSize) {}

  public void incomingMailSizeChanged(long newSize) {}

  public void outgoingMailAmountChanged(long newNumber)
  {
    jtxtfldMailOut.setText(Long.toString(newNumber));
  }

  public void incomingMailAmountChanged(long newNumber)
  {
    jtxtfldMailIn.setText(Long.toString(newNumber));
  }

  /**
   * Appends the text exactly as given, so any line breaks must come from the caller.
   */
  public void lineAdded(String line)
  {
    jTextArea.append(line);
  }

  /**
   * Unregisters from both sources before hiding. The frame object survives, and showing it again
   * through showStatusWindow does not register it again, so the counters and the log keep their
   * last values.
   */
  void this_windowClosing(WindowEvent e)
  {

    MailStatistic.getInstance().removeListener(this);
		ErrorReporter.getInstance().removeTXMsgListener();
    this.setVisible(false);
  }

  /**
   * Goes through getInstance, so a first call with false still builds the frame, which jbInit
   * shows before it is hidden here.
   */
  public static void showStatusWindow(boolean show)
  {
    StatusFrame.getInstance().setVisible(show);
  }

  /**
   * Each click flips the flag and sets the menu checkbox to match it, then creates the monitor on
   * first use and shows or hides it. The memory monitor handler follows the same pattern.
   */
  void jmnuBusyMon_actionPerformed(ActionEvent e)
  {
    bmw_visible = !bmw_visible;
    jmnuBusyMon.setSelected(bmw_visible);
    if (bmw == null)
    {
      bmw = new BusyMonitorWindow(this);
    }
    if (bmw_visible == true)
    {
      bmw.show();
    }
    else
    {
      bmw.setVisible(false);
    }
  }

  void jmnuMemMon_actionPerformed(ActionEvent e)
  {
    mmw_visible = !mmw_visible;
    jmnuMemMon.setSelected(mmw_visible);
    if (mmw == null)
    {
      mmw = new MemoryMonitorWindow(this);
    }
    if (mmw_visible == true)
    {
      mmw.show();
    }
    else
    {
      mmw.setVisible(false);
    }
  }

  /**
   * The hide item acts like closing the window; it passes null because the event is not used.
   */
  void jmnuExit_actionPerformed(ActionEvent e)
  {
    this_windowClosing(null);
  }
  /**
   * Creates a frame directly, bypassing getInstance, so the shared instance stays unset.
   */
  public static void main(String arg[])
  {
    new StatusFrame();
  }
}

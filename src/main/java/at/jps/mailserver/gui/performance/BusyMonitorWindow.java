/*
 * Dialog whose label shows the count of active threads, refreshed by a one-second Swing timer.
 */
package at.jps.mailserver.gui.performance;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.Timer;

/**
 * shows the number of active threads, refreshed every second
 */
public class BusyMonitorWindow extends JDialog
{
  private JLabel jlblThreads = new JLabel();

  public BusyMonitorWindow(JFrame owner)
  {
    super(owner, "BusyMonitor");
    getContentPane().add(jlblThreads);
    new Timer(1000, new java.awt.event.ActionListener()
    {
      public void actionPerformed(java.awt.event.ActionEvent e)
      {
        update();
      }
    }).start();
    update();
    setSize(260, 80);
  }

  private void update()
  {
    // Thread.activeCount is an estimate for the thread group of the calling thread, here the Swing
    // event thread.
    jlblThreads.setText(" active threads: " + Thread.activeCount());
  }
}

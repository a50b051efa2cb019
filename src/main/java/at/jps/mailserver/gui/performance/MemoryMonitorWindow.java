/*
 * Dialog whose label shows used and free JVM heap in kilobytes, refreshed by a one-second Swing
 * timer.
 */
package at.jps.mailserver.gui.performance;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.Timer;

/**
 * shows the used and free memory of the JVM, refreshed every second
 */
public class MemoryMonitorWindow extends JDialog
{
  private JLabel jlblMemory = new JLabel();

  public MemoryMonitorWindow(JFrame owner)
  {
    super(owner, "MemoryMonitor");
    getContentPane().add(jlblMemory);
    new Timer(1000, new java.awt.event.ActionListener()
    {
      public void actionPerformed(java.awt.event.ActionEvent e)
      {
        update();
      }
    }).start();
    update();
    setSize(320, 80);
  }

  private void update()
  {
    Runtime runtime = Runtime.getRuntime();
    long free = runtime.freeMemory() / 1024;
    // Used is total minus free, each divided by 1024 with integer division: total 65536 KB and
    // free 20000 KB give used 45536 KB.
    jlblMemory.setText(" used: " + (runtime.totalMemory() / 1024 - free) + " KB  free: " + free + " KB");
  }
}

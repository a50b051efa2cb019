/*
 * Accepts POP3 clients on a thread of its own. The constructor binds a ServerSocket to the
 * configured port and starts the thread only if the bind worked. run then loops on accept, wraps
 * each socket in a new Pop3Connection and hands it to the configuration's thread pool, so sessions
 * run at the same time while the loop goes back to accept. updateCFG passes new configuration on
 * to the most recent connection only.
 */
package com.valmelio.jproject.mailserver.pop3;

import at.jps.mailserver.CFGUpdateable;
import at.jps.mailserver.ConfigurationManager;
import at.jps.mailserver.ErrorReporter;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

public final class Pop3Server extends Thread
  implements CFGUpdateable
{
  private ServerSocket ivPop3Socket;
  /**
   * Overwritten on every accept, so it holds just the latest connection.
   */
  private Pop3Connection ivPop3Connection;
  private ConfigurationManager ivConfigurationManager;
  /**
   * The standard POP3 port, reported only by getDefaultPop3Port; the bind uses the configured port
   * instead.
   */
  private static final int DEFAULT_ServerPort = 110;

  public Pop3Server(ConfigurationManager cfgMgr)
  {
    updateCFG(cfgMgr);
    try
    {
      setPop3Socket(new ServerSocket(getConfiguration().getLocalPop3ServerPort()));
    }
    catch (Exception e) {
      handleException(e, "error cannot start Pop3 Server");
      // Returns before start, so a server whose bind failed never accepts anything.
      return;
    }
    start();
  }

  private final ConfigurationManager getConfiguration()
  {
    return this.ivConfigurationManager;
  }

  public static final int getDefaultPop3Port() {
    return DEFAULT_ServerPort;
  }

  private final ServerSocket getPop3Socket() {
    return this.ivPop3Socket;
  }

  private final void handleException(Throwable e, String Comment)
  {
    writeErrorMsg(e.toString() + " " + Comment);
    e.printStackTrace();
  }

  public final void run()
  {
    try {
      while (true) {
        Socket s = null;
        try
        {
          writeStatusMsg("POP3 Server waiting for connection...");

          s = getPop3Socket().accept();
        }
        catch (IOException e) {
          handleException(e, "error checking port !");
          // An accept failure stops the loop for good, and no further clients are accepted.
          break;
        }

        writeStatusMsg("POP3 Server starting new POP3 Connectionhandler");
        this.ivPop3Connection = new Pop3Connection(getConfiguration(), s);
        if (this.ivPop3Connection != null)
        {
          getConfiguration().getThreadPool().addTask(this.ivPop3Connection);
        }
        else {
          writeErrorMsg("ivPop3Connection == null <- error");
        }
      }
    } catch (Throwable e) {
      handleException(e, "Exception happened in POP3 run Loop");
    }
  }

  private void setPop3Socket(ServerSocket socket)
  {
    this.ivPop3Socket = socket;
  }

  public void updateCFG(ConfigurationManager cfgMgr)
  {
    this.ivConfigurationManager = cfgMgr;

    if (this.ivPop3Connection != null)
      this.ivPop3Connection.updateCFG(getConfiguration());
  }

  private final void writeErrorMsg(String msg) {
    ErrorReporter.getInstance().writePop3Msg(msg, "Error");
  }

  private final void writeStatusMsg(String msg) {
    ErrorReporter.getInstance().writePop3Msg(msg);
  }

  public static Pop3Server startServer(ConfigurationManager cfgMgr)
  {
    return new Pop3Server(cfgMgr);
  }

  public static void main(String[] args)
  {
    System.out.println("Java Pop3Server Version 0.8 (c) 1998 Example Works");
    System.out.println("adapted 1999 by Sample Developer");
    try
    {
      ConfigurationManager myConfig = ConfigurationManager.getDefaultInstance();
      ErrorReporter.getInstance().updateCFG(myConfig);

      // Only a single argument is read, as the home directory; any other count of arguments is
      // ignored.
      if (args.length == 1) {
        myConfig.setHome(args[0]);
      }
      System.out.println(myConfig);
      // Returns at once; the non-daemon accept thread keeps the JVM running.
      startServer(myConfig);
    }
    catch (Exception e)
    {
      System.err.println(e);
    }
  }
}

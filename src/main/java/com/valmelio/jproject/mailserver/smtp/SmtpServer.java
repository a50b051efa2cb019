/*
 * Listens on the configured local SMTP port and hands each accepted socket to the configuration's
 * thread pool as a new SmtpConnection. The constructor stores the ConfigurationManager, opens the
 * ServerSocket and starts the thread itself, so startServer returns a listener that is already
 * running. If the socket cannot be opened, the error is reported and the thread is never started.
 * run loops on accept until accept throws, and all status and error text goes through
 * ErrorReporter's SMTP messages.
 */
package com.valmelio.jproject.mailserver.smtp;

import at.jps.mailserver.CFGUpdateable;
import at.jps.mailserver.ConfigurationManager;
import at.jps.mailserver.ErrorReporter;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

public final class SmtpServer extends Thread
  implements CFGUpdateable
{
  private ServerSocket ivSmtpSocket;
  private ConfigurationManager ivConfigurationManager;
  private static final int DEFAULT_ServerPort = 25;

  public SmtpServer(ConfigurationManager cfgMgr)
  {
    // The configuration has to be stored first, because the next step reads the port from it.
    updateCFG(cfgMgr);
    try
    {
      this.ivSmtpSocket = new ServerSocket(getConfiguration().getLocalSMTPServerPort());
    }
    catch (Exception e) {
      handleException(e, "error cannot start SMTP Server");
      return;
    }
    start();
  }

  private final ConfigurationManager getConfiguration()
  {
    return this.ivConfigurationManager;
  }

  public static final int getDefaultSmtpPort() {
    return DEFAULT_ServerPort;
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
          writeStatusMsg("SMTP Server waiting for connection...");

          s = this.ivSmtpSocket.accept();
        }
        catch (IOException e) {
          handleException(e, "error checking port !");
          // An accept failure, for example after the socket is closed, ends the loop and with it
          // this thread; there is no retry.
          break;
        }

        writeStatusMsg("SMTP Server starting new SMTP Connectionhandler");
        // Each connection gets the configuration held at hand-off time, so a later updateCFG
        // reaches only connections accepted after it.
        getConfiguration().getThreadPool().addTask(new SmtpConnection(getConfiguration(), s));
      }
    } catch (Throwable e) {
      handleException(e, "Exception happened in SMTP run Loop");
    }
  }

  /**
   * Only swaps the reference: the port already bound by the constructor is not reopened.
   */
  public void updateCFG(ConfigurationManager cfgMgr)
  {
    this.ivConfigurationManager = cfgMgr;
  }

  private final void writeErrorMsg(String msg) {
    ErrorReporter.getInstance().writeSmtpMsg(msg, "Error");
  }

  private final void writeStatusMsg(String msg) {
    ErrorReporter.getInstance().writeSmtpMsg(msg);
  }

  public static SmtpServer startServer(ConfigurationManager cfgMgr)
  {
    return new SmtpServer(cfgMgr);
  }
}

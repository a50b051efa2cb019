/*
 * Runs one client SMTP session on its own socket. run reads command lines and keeps session state,
 * namely whether a hello was seen, the sender and the local and external receivers; HELO, EHLO and
 * RSET clear it. RCPT TO sorts each address into a local user or, if the optional filter class
 * allows it, an external receiver. DATA calls receiveData, which spools the text to a temporary
 * file, stores one copy per local receiver, queues one copy for all external receivers together
 * and may wake the Sender. The socket is closed when the session ends.
 */
package com.valmelio.jproject.mailserver.smtp;

import at.jps.mailserver.AutoresponderController;
import at.jps.mailserver.ConfigurationManager;
import at.jps.mailserver.ErrorReporter;
import at.jps.mailserver.IncomingMailFilter;
import at.jps.mailserver.Sender;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * one SMTP session: receives mail for local users and queues mail for other domains
 */
public final class SmtpConnection
  implements Runnable
{
  /**
   * 300000 ms is five minutes; run uses the configured SMTP timeout, not this value.
   */
  private static final int DEFAULT_Timeout = 300000;
  private Socket ivClientSocket;
  private BufferedReader ivInputStream;
  private PrintWriter ivOutputStream;
  private ConfigurationManager ivConfigurationManager;
  private boolean ivHelloReceived = false;
  private String ivSender = null;
  private Vector ivLocalReceivers = new Vector();
  private Vector ivExternalReceivers = new Vector();

  public SmtpConnection(ConfigurationManager cfgMgr, Socket s)
  {
    this.ivConfigurationManager = cfgMgr;
    this.ivClientSocket = s;
  }

  public static int getDefaultTimeout()
  {
    return DEFAULT_Timeout;
  }

  private final ConfigurationManager getConfiguration()
  {
    return this.ivConfigurationManager;
  }

  private final void println(String txt)
  {
    // Each reply ends in CRLF and is flushed at once, then logged.
    this.ivOutputStream.print(txt + "\r\n");
    this.ivOutputStream.flush();
    ErrorReporter.getInstance().writeSmtpMsg(txt);
  }

  public final void run()
  {
    try
    {
      // A read that waits longer than the timeout throws; the catch below logs it and the socket
      // is closed.
      this.ivClientSocket.setSoTimeout(getConfiguration().getSMTPTimeout());
      this.ivInputStream = new BufferedReader(new InputStreamReader(this.ivClientSocket.getInputStream()));
      this.ivOutputStream = new PrintWriter(this.ivClientSocket.getOutputStream());

      // getLocalDomains falls back to "localhost", so element 0 always exists.
      println("220 " + getLocalDomains().elementAt(0) + " Java SMTP Server ready");
      String cmdLine;
      while ((cmdLine = this.ivInputStream.readLine()) != null)
      {
        ErrorReporter.getInstance().writeSmtpMsg(cmdLine);
        // Keywords are matched in upper case; the original line keeps the arguments.
        String cmd = cmdLine.toUpperCase();

        if (cmd.startsWith("HELO") || cmd.startsWith("EHLO")) {
          reset();
          this.ivHelloReceived = true;
          // substring(4) is the text after the keyword, e.g. "EHLO mx.a.org" gives "mx.a.org".
          println("250 " + getLocalDomains().elementAt(0) + " Hello " + cmdLine.substring(4).trim());
        }
        else if (cmd.startsWith("MAIL FROM:")) {
          // A second MAIL FROM without RSET or a new hello gets 503.
          if (!this.ivHelloReceived || this.ivSender != null)
            println("503 Bad sequence of commands");
          else {
            this.ivSender = getAddress(cmdLine);
            println("250 OK");
          }
        }
        else if (cmd.startsWith("RCPT TO:")) {
          if (this.ivSender == null)
            println("503 Bad sequence of commands");
          else
            addReceiver(getAddress(cmdLine));
        }
        else if (cmd.equals("DATA")) {
          // Only accepted receivers count; refused ones leave both lists empty. DATA, RSET and
          // QUIT must match exactly, so "DATA " with a trailing space gets 500.
          if (this.ivLocalReceivers.isEmpty() && this.ivExternalReceivers.isEmpty())
            println("503 Bad sequence of commands");
          else
            receiveData();
        }
        else if (cmd.equals("RSET")) {
          reset();
          println("250 OK");
        }
        else if (cmd.startsWith("NOOP")) {
          println("250 OK");
        }
        else if (cmd.equals("QUIT")) {
          println("221 " + getLocalDomains().elementAt(0) + " closing connection");
          break;
        }
        else {
          println("500 Command unrecognized <" + cmdLine + ">");
        }
      }
    }
    catch (Throwable e)
    {
      // The client gets no reply for the error; it is only logged.
      ErrorReporter.getInstance().writeSmtpMsg(e.toString(), "Error");
    }
    finally
    {
      try {
        this.ivClientSocket.close();
      }
      catch (Exception e2)
      {
      }
    }
  }

  private final void reset()
  {
    this.ivSender = null;
    this.ivLocalReceivers.clear();
    this.ivExternalReceivers.clear();
  }

  /**
   * "MAIL FROM:<a@b> SIZE=10" gives "<a@b>"
   */
  private final String getAddress(String cmdLine)
  {
    String address = cmdLine.substring(cmdLine.indexOf(':') + 1).trim();
    if (address.indexOf('>') >= 0)
      address = address.substring(0, address.indexOf('>') + 1);
    return address.startsWith("<") ? address : "<" + address + ">";
  }

  /**
   * the domains of LocalDomain (a ';' list) in lower case
   */
  private final Vector getLocalDomains()
  {
    Vector domains = new Vector();
    // Read again on every call, so a changed LocalDomain applies to the next command.
    StringTokenizer tok = new StringTokenizer(getConfiguration().getLocalDomain(), ";");
    while (tok.hasMoreTokens())
      domains.addElement(tok.nextToken().trim().toLowerCase());
    if (domains.isEmpty())
      domains.addElement("localhost");
    return domains;
  }

  private final void addReceiver(String receiver)
  {
    int at = receiver.indexOf('@');
    String domain = (at < 0) ? null : receiver.substring(at + 1, receiver.length() - 1).toLowerCase();
    if (domain == null || getLocalDomains().contains(domain)) {
      // The local name is the text between '<' and '@', e.g. "bob".
      this.ivLocalReceivers.addElement(receiver.substring(1, at < 0 ? receiver.length() - 1 : at));
      println("250 OK");
      return;
    }
    String filterClass = getConfiguration().getSMTPFilterClass();
    try
    {
      // A new filter object is made for each external receiver and gets a null subject. A refusal
      // gives 550; any exception, such as an unknown class or failed cast, gives 451. In both
      // cases the receiver is not added. With no filter class configured, every external receiver
      // is accepted.
      if (filterClass != null && filterClass.length() > 0
          && !((IncomingMailFilter) Class.forName(filterClass).newInstance())
                 .allowMessageToBeReceived(this.ivSender, receiver, null, getLocalDomains())) {
        println("550 relaying denied for " + receiver);
        return;
      }
    }
    catch (Exception x)
    {
      ErrorReporter.getInstance().writeSmtpMsg("filter " + filterClass + " failed: " + x, "Error");
      println("451 local error in processing");
      return;
    }
    this.ivExternalReceivers.addElement(receiver);
    println("250 OK");
  }

  /**
   * reads the mail up to the lone "." into a temporary file and delivers it
   */
  private final void receiveData() throws Exception
  {
    println("354 End data with <CR><LF>.<CR><LF>");
    // The temporary file is deleted in the finally block below, whatever happens.
    File mailFile = File.createTempFile("jms", null);
    try
    {
      PrintWriter pw = new PrintWriter(new BufferedWriter(new FileWriter(mailFile)));
      String line;
      while ((line = this.ivInputStream.readLine()) != null && !line.equals("."))
        pw.write((line.startsWith(".") ? line.substring(1) : line) + "\n");
      pw.close();
      // null means the client closed before the final "."; no reply is sent, the file is deleted,
      // the state is reset, and run then ends at the same closed stream.
      if (line == null)
        return;

      boolean wakeSender = false;
      for (int i = 0; i < this.ivLocalReceivers.size(); i++) {
        String name = (String) this.ivLocalReceivers.elementAt(i);
        // A mail to the autoresponder name goes to the controller and is not stored as mail.
        if (name.equalsIgnoreCase(AutoresponderController.getAutoResponderName())) {
          AutoresponderController.getInstance().manageAutoresponder(mailFile.getAbsolutePath());
          wakeSender = true;
          continue;
        }
        String receiverName = getConfiguration().getReceiverName(name);
        getConfiguration().getMessageHandler().saveMessage(mailFile.getAbsolutePath(), receiverName, null, null);
        // With BigBrother on, the admin gets a copy of each local mail unless the admin is the
        // receiver.
        if (getConfiguration().getBigBrother() && !receiverName.equalsIgnoreCase(getConfiguration().getAdmin()))
          getConfiguration().getMessageHandler().saveMessage(mailFile.getAbsolutePath(), getConfiguration().getReceiverName(getConfiguration().getAdmin()), null, null);
        wakeSender |= AutoresponderController.getInstance().autoReply(receiverName);
        ErrorReporter.getInstance().writeTXMsg(", received, " + this.ivSender + ", " + name + ", " + Long.toString(mailFile.length()));
      }
      if (!this.ivExternalReceivers.isEmpty()) {
        // One queued copy for all external receivers. The list is copied, so reset() in the
        // finally block does not empty what was handed over.
        getConfiguration().getMessageHandler().saveMessage(mailFile.getAbsolutePath(), Sender.getOutgoingMailQueueName(), this.ivSender, new Vector(this.ivExternalReceivers));
        ErrorReporter.getInstance().writeTXMsg(", queued, " + this.ivSender + ", " + this.ivExternalReceivers + ", " + Long.toString(mailFile.length()));
        wakeSender = true;
      }
      // The Sender is woken only when something was queued or an auto-reply asked for it.
      if (wakeSender)
        getConfiguration().getSender().processMail();
      println("250 OK message accepted");
    }
    finally
    {
      mailFile.delete();
      // After each DATA the sender and receivers are cleared while the hello flag stays, so the
      // next mail starts again with MAIL FROM.
      reset();
    }
  }
}

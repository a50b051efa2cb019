/*
 * Serves one POP3 client on an accepted socket. run sends a greeting, then reads command lines
 * until the stream ends, a blank line arrives or the closed flag is set. The first word of each
 * line, upper-cased, names a class in the cmds package; that class is loaded by reflection and
 * given this connection, the session user and the split words, and a word with no matching class
 * gets an error reply. Commands answer through println and share session state through setUser and
 * close, and run's finally block closes the socket.
 */
package com.valmelio.jproject.mailserver.pop3;

import at.jps.mailserver.CFGUpdateable;
import at.jps.mailserver.ConfigurationManager;
import at.jps.mailserver.ErrorReporter;

import com.valmelio.jproject.mailserver.message.MailMessage;
import com.valmelio.jproject.mailserver.pop3.cmds.Pop3Command;
import com.valmelio.jproject.mailserver.user.User;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.Socket;
import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;

public final class Pop3Connection
  implements Runnable, CFGUpdateable
{
  private static final int _SEND_TIMEOUT = 300000;
  private Socket ivClientSocket;
  private BufferedReader ivInputStream;
  private PrintWriter ivOutputStream;
  /**
   * True when the platform line separator has no CR; println then adds one so that replies end in
   * CR LF.
   */
  private boolean ivbAddCR;
  private MailMessage[] ivMessages = null;
  private ConfigurationManager ivConfigurationManager;
  /**
   * The session user is null until USER succeeds, is replaced by each successful USER and is
   * cleared by QUIT; run passes it to every command.
   */
  User user;
  /**
   * Set by close; run checks it before each read, so QUIT ends the loop.
   */
  boolean closed;

  public Pop3Connection(ConfigurationManager cfgMgr, Socket s)
  {
    updateCFG( cfgMgr);
    ivbAddCR = (System.getProperty("line.separator").indexOf("\r") == -1);
    setSocket(s);
    // Both streams use the platform default charset, and the writer is buffered, so output leaves
    // only on a flush.
    try {
      setInputStream(new BufferedReader(new InputStreamReader(getSocket().getInputStream())));
      setOutputStream(new PrintWriter(new BufferedWriter(new OutputStreamWriter(getSocket().getOutputStream()))));
    }
    catch (Exception e) {
      handleException(e);
    }
  }

  public static int getDefaultTimeout()
  {
    return _SEND_TIMEOUT;
  }

  public final ConfigurationManager getConfiguration()
  {
    return this.ivConfigurationManager;
  }

  public void updateCFG(ConfigurationManager cfgMgr)
  {
    this.ivConfigurationManager = cfgMgr;
  }

  private final long getMaildropSize()
  {
    return getMsgTotalSize();
  }

  private final BufferedReader getInputStream()
  {
    return this.ivInputStream;
  }

  private final PrintWriter getOutputStream()
  {
    return this.ivOutputStream;
  }

  private final Socket getSocket()
  {
    return this.ivClientSocket;
  }

  public void close()
  {
    this.closed = true;
    try {
      this.ivClientSocket.close();
    }
    catch (IOException e)
    {
    }
  }

  private final void handleException(Throwable e)
  {
    writeErrorMsg(e.toString());
  }

  /**
   * With autoflush false the line stays buffered; RETR relies on that for body lines and flushes
   * with the final ".".
   */
  public final void println(String txt, boolean autoflush)
  {
   
      System.out.println(txt);


    PrintWriter socketOutStream = getOutputStream();
    if (this.ivbAddCR)
      socketOutStream.println(txt + "\r");
    else {
      socketOutStream.println(txt);
    }
    if (autoflush) {
      socketOutStream.flush();
    }
    ErrorReporter.getInstance().writePop3Msg(txt); }

  private final long getMsgCount() {
    return this.ivMessages != null ? this.ivMessages.length : 0;
  }

  private final long getMsgTotalSize() {
    long sizes = 0L;

    if (this.ivMessages != null) {
      for (int i = 0; i < this.ivMessages.length; i++)
        sizes += this.ivMessages[i].getSize();
    }
    return sizes;
  }

  private final void retrieveMsgInfo(String user)
  {
    this.ivMessages = getConfiguration().getMessageHandler().getMessages(user);
  }

  public final void run()
  {
    try
    {
      boolean authenticated = true;

      DateFormat serverDateTime = DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.LONG, Locale.getDefault());

      println("+OK Java POP3 Server ready. (" + serverDateTime.format(new Date()) + ")", true);
      String cmdLine;
      while (!this.closed)
      {
        try {
          // Blocks until a line or the end of the stream arrives; a read error ends the session.
          cmdLine = getInputStream().readLine();
        }
        catch (Exception ex)  
        {
           handleException(ex);
           break;
        }
        // end of stream or an empty line ends the session
        if ((cmdLine == null) || (cmdLine.trim().equals("")))
          break;

        // keep passwords out of the console output
        System.out.println(cmdLine.regionMatches(true, 0, "PASS ", 0, 5) ? "PASS ********" : cmdLine);

        // each command is handled by the class of the same name in the cmds package
        String[] cmd = cmdLine.split(" ");
        // Example: "list 2" splits into ["list", "2"] and maps to cmds.LIST. Splitting on single
        // spaces makes "LIST  2" give an empty second word, and a leading space leaves cmd[0]
        // empty, so no class matches.
        String cmdClass ="com.valmelio.jproject.mailserver.pop3.cmds."+ cmd[0].toUpperCase();
        System.out.println(cmdClass);
        Class c =null;
        try{
           // Because the word is upper-cased, only classes with all-capital names can be found;
           // when none is found, c stays null.
           c = Class.forName(cmdClass);  
        }
        catch (ClassNotFoundException cne){}
        
        if(c!=null){
            // A new command object is made for each line. An exception from newInstance or execute
            // leaves the loop for the outer catch, which ends the session.
            Pop3Command command = (Pop3Command)c.newInstance();
            command.execute(this, user, cmd);
        
        }
        else 
        {
            println("-Err unknown command <" + cmdLine + ">", true);
            System.out.println("-Err unknown command <" + cmdLine + ">");
            writeStatusMsg("Unknown command: " + cmdLine);
        }
      }
      System.out.println("Mail client" + getSocket().getRemoteSocketAddress() + " closed.");
    }
    catch (Throwable e2)
    {
      handleException(e2);
    }
    finally
    {
      try {
        // Runs however the session ends, even when close has already shut the socket.
        getSocket().close();
      }
      catch (Exception e2)
      {
      }
    }
  }

  private final void setInputStream(BufferedReader is)
  {
    this.ivInputStream = is;
  }

  private final void setOutputStream(PrintWriter is)
  {
    this.ivOutputStream = is;
  }

  private final void setSocket(Socket is)
  {
    this.ivClientSocket = is;
  }

  public final void writeErrorMsg(String msg)
  {
    ErrorReporter.getInstance().writePop3Msg(msg, "Error");
  }

  public final void writeStatusMsg(String msg)
  {
    ErrorReporter.getInstance().writePop3Msg(msg);
  }
  
  public User getUser() {
      return user;
  }

  public void setUser(User user) {
      this.user = user;
  }

}

/*
 * Stores each user's mail as rows of a database inbox table and queued outgoing mail in an outbox
 * table, all through statements that initialize prepares once on a JDBCConfig connection and every
 * later call reuses. Most public methods first call reinitialize, which prepares the statements
 * again whenever JDBCConfig reports no connection. Errors are passed to
 * MessageHandlerImpl.handleException, and the method then returns null, false or -1, or stores
 * nothing. Listing is split into two steps: getMessages returns only id, size and owner, and
 * getNextMessage later attaches the content reader for one of them. The inbox "sender" column
 * holds the owning user name, and every inbox query and delete filters on it.
 */
package com.valmelio.jproject.mailserver.message;

import at.jps.mailserver.CFGUpdateable;
import at.jps.mailserver.ConfigurationManager;
import at.jps.mailserver.util.JDBCConfig;

import com.valmelio.jproject.mailserver.user.User;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.mail.Session;
import javax.mail.internet.MimeMessage;

public class  MessageHandlerJDBC
extends MessageHandlerImpl
implements MessageHandler, CFGUpdateable
{
  /**
   * Source of the JDBC driver and URL for initialize; user lookups go through
   * ConfigurationManager.getDefaultInstance() instead of this field.
   */
  private ConfigurationManager ivConfigurationManager;

  /**
   * Inbox statements stay null until initialize prepares them, and they are shared by all calls,
   * each of which starts with clearParameters.
   */
  private PreparedStatement ivPstmtCount = null;
  private PreparedStatement ivPstmtAllEmpty = null;
  private PreparedStatement ivPstmtDelete = null;
  private PreparedStatement ivPstmtInsert = null;
  private PreparedStatement ivPstmtOneMsg = null;

  private PreparedStatement outboxStmtInsert;
  private PreparedStatement outboxStmtDelete;
  private PreparedStatement outboxStmtList;


  private final ConfigurationManager getConfiguration()
  {
    return ivConfigurationManager;
  }

  /**
   * Only replaces the reference; statements already prepared keep their connection until
   * initialize runs again.
   */
  public final void updateCFG(ConfigurationManager aConfigurationManager)
  {
    ivConfigurationManager = aConfigurationManager;
  }

  /**
   * No connection is opened here; the first initialize or reinitialize call does that.
   */
  MessageHandlerJDBC(ConfigurationManager aConfigurationManager)
  {
    updateCFG(aConfigurationManager);
  }

  public void initialize()
  {
    try
    {
      System.out.println("JDBC URL:" + getConfiguration().getJDBCURL());
      // If this or any prepare fails, the statements prepared before the failure are kept and the
      // rest keep their old value.
      Connection connection = JDBCConfig.getConnection(
          getConfiguration().getJDBCDriver(),
          getConfiguration().getJDBCURL());

      ivPstmtCount = connection.prepareStatement("SELECT COUNT(*) FROM t_inbox WHERE sender=?");
      ivPstmtAllEmpty = connection.prepareStatement("SELECT ID,SIZE,sender FROM t_inbox WHERE sender=?");
      ivPstmtOneMsg = connection.prepareStatement("SELECT content FROM t_inbox WHERE sender=? AND ID=?");
      ivPstmtInsert = connection.prepareStatement("INSERT INTO t_inbox (content,title,createtime,receiverID,size,sender) VALUES (?,?,?,?,?,?)");
      ivPstmtDelete = connection.prepareStatement("DELETE FROM t_inbox WHERE ID=? AND sender=?");

      outboxStmtInsert = connection.prepareStatement("INSERT INTO t_outbox (content,title,createtime,senderID,size,sender,receiver) VALUES (?,?,?,?,?,?,?)");
      outboxStmtDelete = connection.prepareStatement("DELETE FROM t_outbox WHERE ID=?");
      // Updatable so that getOutMessages can remove each row through the result set while it
      // iterates.
      outboxStmtList = connection.prepareStatement("SELECT ID,content,receiver FROM t_outbox", ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_UPDATABLE);
    }
    catch (Exception x)
    {
      MessageHandlerImpl.handleException(x);
    }
  }

  private void reinitialize()
  {
    if (!isConnected())
    {
      this.initialize();
    }
  }

  public boolean isConnected()
  {
    return JDBCConfig.isConnected();
  }

  /**
   * The user must resolve: if getUserByName returns null, getUserId throws inside the try,
   * handleException receives it and no row is written.
   */
  public void saveMessage(String userName, String message)
  {
    super.saveMessage(userName, message);

    User user = ConfigurationManager.getDefaultInstance().getUserHandler().getUserByName(userName);

    try
    {
      reinitialize();
      ByteArrayInputStream in = new ByteArrayInputStream(message.getBytes());
      Session mailsession = Session.getInstance(System.getProperties(), null);
      // Parsed only so that the subject can fill the title column; a parse failure stores nothing.
      MimeMessage mail = new MimeMessage(mailsession, in);

      ivPstmtInsert.clearParameters();
      ivPstmtInsert.setString(1, message);
      ivPstmtInsert.setString(2, mail.getSubject());
      // Stores the current day as an SQL DATE.
      ivPstmtInsert.setDate(3, new java.sql.Date(System.currentTimeMillis()));
      ivPstmtInsert.setInt(4, user.getUserId());
      // Counts characters of the string, not bytes, so a non-ASCII character counts as 1 even
      // where getBytes gives 2.
      ivPstmtInsert.setLong(5, message.length());
      ivPstmtInsert.setString(6, userName);
      ivPstmtInsert.executeUpdate();
    }
    catch (Exception sqlx)
    {
      MessageHandlerImpl.handleException(sqlx);
    }
  }

  /**
   * Unlike the String variant, this one does not call super.saveMessage. Line endings are
   * normalized and a final newline is added, so a file holding "a\r\nb" is stored as "a\nb\n".
   */
  public void saveMessage(String userName, File file)
  {
    BufferedReader reader = null;
    StringBuffer message = null;

    try
    {
      reader = new BufferedReader(new FileReader(file));
      message = new StringBuffer();
    }
    catch (FileNotFoundException ex)
    {
      // A missing file is reported and nothing is inserted.
      MessageHandlerImpl.handleException(ex);
      return;
    }

    try
    {
      String line = null;

      do
      {
        line = reader.readLine();
        if (line != null)
          message.append(line).append("\n");
      } while (line != null);
    }
    catch (Throwable e)
    {
      // a message that could not be read completely is not stored
      MessageHandlerImpl.handleException(e);
      return;
    }
    finally
    {
      if (reader != null)
      {
        try
        {
          reader.close();
        }
        catch (Exception e)
        {}
      }
    }

    String msg = message.toString();

    User user = ConfigurationManager.getDefaultInstance().getUserHandler().getUserByName(userName);

    try
    {
      reinitialize();
      ByteArrayInputStream in = new ByteArrayInputStream(msg.getBytes());
      Session mailsession = Session.getInstance(System.getProperties(), null);
      MimeMessage mail = new MimeMessage(mailsession, in);

      ivPstmtInsert.clearParameters();
      ivPstmtInsert.setString(1, msg);
      ivPstmtInsert.setString(2, mail.getSubject());
      ivPstmtInsert.setDate(3, new java.sql.Date(System.currentTimeMillis()));
      ivPstmtInsert.setInt(4, user.getUserId());
      ivPstmtInsert.setLong(5, msg.length());
      ivPstmtInsert.setString(6, userName);
      ivPstmtInsert.executeUpdate();
    }
    catch (Exception sqlx)
    {
      MessageHandlerImpl.handleException(sqlx);
    }
  }

  /**
   * Outbox variant; without external receivers the mail goes to the receiver's inbox. The
   * external receivers are joined with a trailing ';', so [x, y] gives "x;y;". The sender
   * argument is not stored; the user name fills the sender column.
   */
  public void saveMessage( String tempFilename, String userName, String sender, Vector ExternalUsers)
  {
    // Runs before the branch, so it also applies to the inbox fallback, which does not call super
    // again.
    super.saveMessage(tempFilename, userName, ExternalUsers);
    if (ExternalUsers == null || ExternalUsers.size() == 0)
    {
      // no external receivers: the mail goes to the receiver's inbox, as in MessageHandlerFile
      saveMessage(userName, new File(tempFilename));
      return;
    }

    try
    {
      reinitialize();
      // Opened outside the inner try, so a missing file reaches the outer catch and nothing is
      // stored.
      BufferedReader reader = new BufferedReader(new FileReader(tempFilename));
      StringBuffer msg = new StringBuffer();
      StringBuffer to = new StringBuffer();
      
      if (ExternalUsers != null && ExternalUsers.size() > 0)
      {
        Iterator iter = ExternalUsers.iterator();
        while (iter.hasNext())
        {
          // Each element is added by its toString through StringBuffer.append(Object).
          to.append(iter.next()).append(";");
        }
      }

      try
      {
        String line = null;
        
        do
        {
          line = reader.readLine();
          if (line != null)
          msg.append(line).append("\n");
        }
        while (line != null);
      }
      catch (Throwable e)
      {
        // a message that could not be read completely is not stored
        MessageHandlerImpl.handleException(e);
        return;
      }
      finally
      {
        if (reader != null)
        {
          try
          {
            reader.close();
          }
          catch (Exception e)
          {}
        }
      }

      try
      {
        User user = ConfigurationManager.getDefaultInstance().getUserHandler().getUserByName(userName);

        ByteArrayInputStream in = new ByteArrayInputStream(msg.toString().getBytes());
        Session mailsession = Session.getInstance(System.getProperties(), null);
        MimeMessage mail = new MimeMessage(mailsession, in);

        outboxStmtInsert.clearParameters();
        outboxStmtInsert.setString(1, msg.toString());
        outboxStmtInsert.setString(2, mail.getSubject());
        outboxStmtInsert.setDate(3, new java.sql.Date(System.currentTimeMillis()));
        // A sender that cannot be resolved is stored with id 0 rather than failing as the inbox
        // variants do.
        outboxStmtInsert.setInt(4, user != null ? user.getUserId() : 0);
        outboxStmtInsert.setLong(5, msg.length());
        outboxStmtInsert.setString(6, userName);
        outboxStmtInsert.setString(7, to.toString());
        outboxStmtInsert.executeUpdate();
      }
      catch (Exception sqlx)
      {
        MessageHandlerImpl.handleException(sqlx);
      }
    }
    catch (Exception x)
    {
      MessageHandlerImpl.handleException(x);
    }
  }

  /**
   * Returns null for every id; outgoing rows are read only through getOutMessages.
   */
  public MailMessage getOutgoingMessage(String id)
  {
    return null;
  }

  public final MailMessage[] getMessages(String user)
  {
    MailMessage[] messages;
    // A count of -1 after an SQL error falls below 1 as well, so errors and an empty mailbox both
    // return null.
    int nrOfRecords = (int) this.getNrOfMessages(user);

    if (nrOfRecords < 1)
      return null;

    try
    {
      reinitialize();

      ivPstmtAllEmpty.clearParameters();
      ivPstmtAllEmpty.setString(1, user);
      ivPstmtAllEmpty.execute();
      ResultSet rs = ivPstmtAllEmpty.getResultSet();

      // Sized from the earlier count: if rows are added before the select, the index overflows and
      // the throwable ends in a null result, and if rows are removed, the trailing slots stay
      // null.
      messages = new MailMessage[nrOfRecords];
      int i = 0;

      while (rs.next())
      {
        messages[i] = new MailMessage();
        messages[i].setID(new Integer(rs.getInt(1)));
        messages[i].setSize(rs.getLong(2));
        // Receiver is taken from the owner column so that getNextMessage and
        // deleteMessage(MailMessage) can find the row again.
        messages[i].setReceiver(rs.getString(3));

        i++;
      }
      return messages;
    }
    catch (Throwable throwable)
    {
      MessageHandlerImpl.handleException(throwable);
    }
    return null;
  }

  /**
   * Each outbox row is read and then removed through the result set with deleteRow. A SQLException
   * is printed and the messages collected so far are still returned. The content reader wraps the
   * column's text.
   */
  public final List getOutMessages()
  {
    List list = new ArrayList();
    
    try
    {
      // No reinitialize here, so an earlier call must have prepared outboxStmtList; a null
      // statement throws NullPointerException, which is not caught by the SQLException handler.
      outboxStmtList.clearParameters();
      outboxStmtList.execute();
      ResultSet rs = outboxStmtList.getResultSet();

      while (rs.next())
      {
        MailMessage message = new MailMessage();
        message.setID(new Integer(rs.getInt(1)));
        // read now: the column's stream is closed once the cursor moves on
        message.setReader(new BufferedReader( new StringReader( rs.getString(2))));
        message.setReceiver(rs.getString(3));
        
        list.add(message);
        
        // The row is gone from the table by the time its message is in the list.
        rs.deleteRow();
      }
    }
    catch (SQLException ex)
    {
      ex.printStackTrace();
    }
    
    return list;
  }
  
	/**
	 * Returns true without a query for an already fetched message, and false for null or on any
	 * error. A matching id with no row still returns true and leaves no reader set.
	 */
	public boolean getNextMessage(MailMessage message)
	{
	  if (message != null && message.isFetched())
	    return true;

		boolean msgOK = false;

		try
		{
		  reinitialize();

			if (message != null && ! message.isFetched())
			{
			  ivPstmtOneMsg.clearParameters();
			  ivPstmtOneMsg.setString(1, message.getReceiver());
			  // The ID must be an Integer; any other type throws ClassCastException, which is
			  // reported and gives false.
			  Integer i = (Integer)message.getID();
			  ivPstmtOneMsg.setInt(2, i.intValue());
			  ivPstmtOneMsg.execute();
			  ResultSet rs = ivPstmtOneMsg.getResultSet();

			  if (rs.next())
			  {
	        // The reader reads the column lazily from this result set, which the next execute of
	        // ivPstmtOneMsg closes, so the caller must consume it first.
	        message.setReader(new BufferedReader( new InputStreamReader( rs.getAsciiStream(1))));
			  }
			  msgOK = true;
			}
		}
		catch (Throwable throwable)
		{
		  MessageHandlerImpl.handleException(throwable);
		}
		return msgOK;
	}

  /**
   * reinitialize sits outside the try; an SQL error gives -1, and no row gives 0.
   */
  public long getNrOfMessages(String user)
  {
    reinitialize();
    try
    {
      ivPstmtCount.clearParameters();
      ivPstmtCount.setString(1, user);
      ivPstmtCount.execute();
      ResultSet rs = ivPstmtCount.getResultSet();

      if (rs.next())
        return rs.getInt(1);

      return 0;
    }
    catch (SQLException sqlx)
    {
      MessageHandlerImpl.handleException(sqlx);
      return -1;
    }
  }

  // key format: "<userName>+<messageId>"
  public final void deleteMessage(String usernamePlusmessageId)
  {
    try
    {
      reinitialize();

      // "alice+42" gives user "alice" and id 42. A key with no '+' throws NoSuchElementException,
      // and "a+b+42" yields "b" as the id, so parseInt throws; handleException receives both and
      // nothing is deleted.
      StringTokenizer tokenizer = new StringTokenizer(usernamePlusmessageId,
      "+");
      String userName = tokenizer.nextToken();
      String messageId = tokenizer.nextToken();

      ivPstmtDelete.clearParameters();

      int i = Integer.parseInt(messageId);
      ivPstmtDelete.setInt(1, i);
      ivPstmtDelete.setString(2, userName);
      ivPstmtDelete.executeUpdate();
    }
    catch (Throwable throwable)
    {
      MessageHandlerImpl.handleException(throwable);
    }
  }

  public final void deleteMessage(MailMessage Message)
  {
    // Receiver "bob" with ID 7 becomes the key "bob+7".
    this.deleteMessage(Message.getReceiver() + "+" + ((Integer)Message.getID()).intValue());
  }

  /**
   * Reports true for every id without querying.
   */
  public boolean existsMessage(String messageId)
  {
    return true;
  }

}

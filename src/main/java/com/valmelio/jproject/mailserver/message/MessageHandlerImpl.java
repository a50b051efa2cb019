/*
 * Abstract base that keeps the mail statistics shared through MailStatistic. Each saveMessage
 * variant adds one message and its size to the outgoing counters when the receiver equals the
 * outgoing queue name, ignoring case, and to the incoming counters otherwise. Subclasses call
 * these methods before storing the message. The class also supplies the logging helpers used by
 * its subclasses.
 */
package com.valmelio.jproject.mailserver.message;

import at.jps.mailserver.ErrorReporter;
import at.jps.mailserver.MailStatistic;
import at.jps.mailserver.Sender;

import java.io.File;
import java.util.Vector;

abstract class MessageHandlerImpl
{

  abstract void initialize();
  /**
   * allows you to add new messages to the MessageHandler
   */
  void saveMessage(String messageFilename, String Receiver, Vector ExternalUsers)
  {
    MailStatistic statistics = MailStatistic.getInstance();
    File file = new File(messageFilename);

    if (Sender.getOutgoingMailQueueName().equalsIgnoreCase(Receiver))
    {
      statistics.setNrOfOutgoingMail(statistics.getNrOfOutgoingMail() + 1);
      statistics.setSizeOfOutgoingMail(
        statistics.getSizeOfOutgoingMail() + file.length());
    }
    else
    {
      statistics.setNrOfIncomingMail(statistics.getNrOfIncomingMail() + 1);
      statistics.setSizeOfIncomingMail(
        statistics.getSizeOfIncomingMail() + file.length());
    }
  }

  public void saveMessage(String userName, String Message)
  {
    MailStatistic statistics = MailStatistic.getInstance();

    // The size is the character count of the text.
    if (Sender.getOutgoingMailQueueName().equalsIgnoreCase(userName))
    {
      statistics.setNrOfOutgoingMail(statistics.getNrOfOutgoingMail() + 1);
      statistics.setSizeOfOutgoingMail(
        statistics.getSizeOfOutgoingMail() + Message.length());
    }
    else
    {
      statistics.setNrOfIncomingMail(statistics.getNrOfIncomingMail() + 1);
      statistics.setSizeOfIncomingMail(
        statistics.getSizeOfIncomingMail() + Message.length());
    }
  }

  /**
   * The size comes from File.length, which gives 0 for a missing file.
   */
  public void saveMessage(String userName, File messageFile)
  {
    MailStatistic statistics = MailStatistic.getInstance();

    if (Sender.getOutgoingMailQueueName().equalsIgnoreCase(userName))
    {
      statistics.setNrOfOutgoingMail(statistics.getNrOfOutgoingMail() + 1);
      statistics.setSizeOfOutgoingMail(
        statistics.getSizeOfOutgoingMail() + messageFile.length());
    }
    else
    {
      statistics.setNrOfIncomingMail(statistics.getNrOfIncomingMail() + 1);
      statistics.setSizeOfIncomingMail(
        statistics.getSizeOfIncomingMail() + messageFile.length());
    }
  }

  abstract MailMessage[] getMessages(String User);
  
  abstract boolean getNextMessage(MailMessage Message);
  
  abstract long getNrOfMessages(String User);
  
  
  abstract void deleteMessage(MailMessage Message);

  abstract boolean isConnected();

  /**
   * Status text goes to the shared ErrorReporter.
   */
  protected static void writeToLog(String messageText)
  {
     		ErrorReporter.getInstance().writeStatusMsg(messageText);
  }


  /**
   * Logs the throwable's text and prints its stack trace without rethrowing it, so the caller goes
   * on.
   */
  protected static final void handleException(Throwable x)
    {
    	
        writeToLog ( " Error occured in MessageHandler = " + x.toString() );
    	x.printStackTrace();
		
    }
}

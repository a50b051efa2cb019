package com.valmelio.jproject.mailserver.message;

import java.io.File;
import java.util.List;
import java.util.Vector;

public interface MessageHandler
{
	public abstract void initialize();

	/**
	 * allows you to add new messages to the MessageHandler
	 * 
	 * calculates the real Receiver and writes the information in each Message.
	 * some emails can be send to more than one receiver(group User) at the same time. 
	 */
	public abstract void saveMessage(
		String messageFilename,
		String Receiver,
		String sender,
		Vector ExternalUsers);

	/**
	 * allows you to add new messages to the MessageHandler
	 */
	public abstract void saveMessage(String User, String Message);

	/**
	 * allows you to add new messages to the MessageHandler
	 */
	public abstract void saveMessage(String User, File messageFile);

	/**
		 * allows you to get all messages which are currently stored in the inbox of $User
		 */
	public abstract MailMessage[] getMessages(String User);

	/**
	 * Returns true when the message body can be read, either already fetched or a reader now
	 * attached.
	 */
	public abstract boolean getNextMessage(MailMessage Message);

	public MailMessage getOutgoingMessage(String outBoxName);
	public List getOutMessages();

	/**
	 * Counts what the user's mailbox holds; a mailbox name outside the mail home gives 0.
	 */
	abstract long getNrOfMessages(String User);
	abstract void deleteMessage(MailMessage Message);
	abstract void deleteMessage(String messageId);
	
	boolean isConnected();
	
	abstract boolean existsMessage (String MessageID);
	
}

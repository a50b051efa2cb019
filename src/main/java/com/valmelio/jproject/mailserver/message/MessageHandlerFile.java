/*
 * Keeps mailboxes as directories under the configured home, with each message stored as a file at
 * home/User/newbox/<random number>.msg. Before every save, the mailbox name is checked against the
 * home directory, a file name that does not exist yet is chosen, and the text or the copied file
 * is written. Messages saved to the outgoing queue are also registered with
 * OutgoingMessagesManager under the file's base name. For reading, getMessages lists a mailbox as
 * MailMessage objects whose ID is the file path, getNextMessage attaches a reader for lazy
 * loading, and deleteMessage deletes by that path.
 */
package com.valmelio.jproject.mailserver.message;

import at.jps.mailserver.CFGUpdateable;
import at.jps.mailserver.ConfigurationManager;
import at.jps.mailserver.OutgoingMessagesManager;
import at.jps.mailserver.Sender;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public class MessageHandlerFile extends MessageHandlerImpl implements MessageHandler, CFGUpdateable
{
	/**
	 * Every path is built from this configuration's home at call time, so after updateCFG the next
	 * call uses the new home.
	 */
	private ConfigurationManager ivConfigurationManager;

	/**
	 * constructor
	 * @param configurationManager
	 */
	public MessageHandlerFile(ConfigurationManager configurationManager)
	{
		super();
		this.updateCFG(configurationManager);	
	}

	private final ConfigurationManager getConfiguration()
	{
		return ivConfigurationManager;
	}

	/**
	 * @param configurationManager
	 */
	public final void updateCFG(ConfigurationManager configurationManager)
	{
		ivConfigurationManager = configurationManager;

	}

	/**
	 * true because we can connect to the File-Storage
	 */
	public boolean isConnected()
	{
		// The factory keeps a handler only when this returns true, so this store can always serve
		// as its fallback.
		return true;
	}

	/**
	 * nothing to initialize for the file storage
	 */
	public void initialize()
	{

	}

	/**
	 * checks that the mailbox directory of the given user lies below the mail home
	 */
	private boolean isUserInHome(String User)
	{
		try
		{
			// The base path is made canonical and ends with a separator, so that home "/mail" is
			// not taken as a prefix of "/mailx/...".
			String base = new File(getConfiguration().getHome() + File.separator).getCanonicalPath();
			if (!base.endsWith(File.separator))
				base += File.separator;
			String dir = new File(getConfiguration().getHome() + File.separator + User).getCanonicalPath();
			// "../etc" resolves outside the home and fails the prefix test. An empty name resolves
			// to the home itself and fails the length test.
			return dir.startsWith(base) && dir.length() > base.length();
		}
		catch (IOException x)
		{
			// If the path cannot be made canonical, the mailbox name counts as invalid.
			return false;
		}
	}

	/**
	 * returns a not yet existing message filename in the given directory
	 * @param String path
	 * @return String messageFileName = path + random number + ".msg"
	 */
	String getMessageFilename(String path)
	{
		File file = new File(path);
		if(!file.exists())
		{
			file.mkdirs();
			writeToLog("MessageHandlerFile Created directories = " + file.toString());
		}
	
		String filename = "";
		File msgfile;
		do
		{
			// Masking with 0xFFFF gives a number from 0 to 65535, for example path + "4711.msg".
			// The path must end with a separator, and the loop draws again until no file has that
			// name.
			filename = path
					+ Integer.toString(new java.util.Random().nextInt() & 0xFFFF)
					+ ".msg";
			msgfile = new File(filename);
	
		}
		while (msgfile.exists());
		return filename;
	}

	public void saveMessage(String User, String Message)
	{
		// The statistics are updated first, even when the mailbox check below fails.
		super.saveMessage(User,Message);

		try
		{
			if (!isUserInHome(User))
				throw new IOException("Invalid mailbox name: " + User);
			String path = getConfiguration().getHome() + File.separator + User + File.separator + "newbox" + File.separator;
			path = getMessageFilename(path);
			writeMessage(path, Message);
			// The queue ID is the file name without ".msg", for example "4711", and it is
			// registered with a null recipient list.
			if (Sender.getOutgoingMailQueueName().equalsIgnoreCase(User))
				OutgoingMessagesManager.getInstance(getConfiguration(), getConfiguration().getSender()).addMessage(new File(path).getName().replace(".msg", ""), null);
		}
		catch (Exception x)
		{
			// Failures are logged and not rethrown, so the caller cannot see that saving failed.
			handleException(x);
		}
	}

	public void saveMessage(String User, File messageFile)
	{
	}

	public void saveMessage(String messageFileName, String Receiver, String sender, Vector ExternalUsers)
	{
		// The statistics take their size from the length of the source file.
		super.saveMessage(messageFileName, Receiver, null);

		try
		{
			if (!isUserInHome(Receiver))
				throw new IOException("Invalid mailbox name: " + Receiver);
			//get a new filename
			String path = getConfiguration().getHome() + File.separator + Receiver + File.separator + "newbox" + File.separator;
			path = getMessageFilename(path);
	
		BufferedReader inReader = new BufferedReader(new FileReader(messageFileName));
		BufferedWriter outWriter = new BufferedWriter(new FileWriter(path));
		
		// With external recipients, a header goes first: the sender line if there is one, then
		// each recipient appended in order, then one newline.
		if(ExternalUsers != null && ExternalUsers.size() > 0)
		{
			// ".../newbox/4711.msg" gives the name "4711", which is queued together with the
			// external recipients.
			int start = path.lastIndexOf(File.separatorChar);
    		int end = path.lastIndexOf('.');
    		if(start == -1)
    			start = 0;
			String name = path.substring(start+1,end);
			Iterator iter = ExternalUsers.iterator();
			String Receivers = "";
			if(sender != null)
				Receivers += sender + "\n";
			
			while (iter.hasNext())
			{
				Receivers += iter.next();
			}
			Receivers += "\n";
			outWriter.write(Receivers, 0, Receivers.length());
			OutgoingMessagesManager.getInstance(getConfiguration(), getConfiguration().getSender()).addMessage(name, ExternalUsers);
		}
		
		try
		{ 
			String line = null;
		
		   // The file is copied line by line, and every line ends with "\n" whatever its original
		   // line ending was.
		   do{	
		   		line = inReader.readLine();
		   		if(line != null)
		   		{
			   		line += "\n";
	           		outWriter.write(line, 0, line.length());
	   			}
        	}
        	while (line != null);	
		}
		catch (Throwable e)
		{
		}
		finally
		{
			// A read error ends the copy without being reported. Both files are still flushed and
			// closed here.
			if(outWriter != null){
		  	  outWriter.flush();
			  outWriter.close();
		 	}
			
			if(inReader != null){
		 	  inReader.close();
			}

		}
		}//end try
		catch (Exception x)
		{
			handleException(x);
		}
	}

	public final MailMessage getOutgoingMessage(String outBoxName)
	{
		// The path is rebuilt from the outgoing ID. Only the ID and the size are set, and
		// File.length gives 0 if the file is missing.
		String filename = getConfiguration().getHome()
			+ File.separator
			+ Sender.getOutgoingMailQueueName()+  File.separator + "newbox" + File.separator + outBoxName +".msg";

		File  messageFile = new File(filename);
		
		MailMessage msg = new MailMessage();
		msg.setID(filename);
		msg.setSize(messageFile.length());
		return msg;
	}


		/**
		 * allows you to get all messages which are currently stored in the newbox folder
		 */
	public final MailMessage[] getMessages(String User)
	{
		// Returns null both for an invalid name and for a newbox that has just been created.
		if (!isUserInHome(User))
		{
			writeToLog("MessageHandlerFile invalid mailbox name = " + User);
			return null;
		}
		//check if folder exists
		File Dir = new File(getConfiguration().getHome() + "/" + User + "/newbox");
		if (!Dir.exists())
		{
			Dir.mkdirs();
			writeToLog("MessageHandlerFile Created directories = " + Dir.toString());
			return null;
		}

		// Each ID is the file's absolute path, which getNextMessage and deleteMessage later open
		// or delete.
		MailMessage[] messages = new MailMessage[Dir.list().length];

		for (int i = 0; i < Dir.list().length; i++)
		{
			//
			// Get the filename of message i
			//
			File file = new File(
				getConfiguration().getHome() + File.separator + User + "/newbox",
				Dir.list()[i]);
			messages[i] = new MailMessage();
			messages[i].setID(file.getAbsolutePath());
			messages[i].setSize(file.length());
		}
		return messages;
	}


    public final List getOutMessages()
	{
      return null;
	}

	public boolean getNextMessage(MailMessage Message)
	{
		// A message that is already fetched returns true without reopening its file.
		if (Message != null && Message.isFetched())
		{
			return true;
		}

		boolean msgOK = false;
		try
		{
			// The ID must be a String file path. MailMessage.getMessage later reads and closes the
			// attached reader.
			if (Message != null && !Message.isFetched())
			{
				FileInputStream fileinputstream =
					new FileInputStream((String) Message.getID());
				BufferedReader bufferedreader = new BufferedReader(new InputStreamReader(fileinputstream));
				Message.setReader(bufferedreader);
				msgOK = true;
			}
		}
		catch (Exception x)
		{
			handleException(x);
		}

		return msgOK;
	}

	/**
	 * returns the number of messages in the newbox of User
	 */
	public long getNrOfMessages(String User)
	{
		// Counts every entry in newbox, whatever its name, and gives 0 for an invalid mailbox.
		if (!isUserInHome(User))
		{
			writeToLog("MessageHandlerFile invalid mailbox name = " + User);
			return 0;
		}
		File file = new File(getConfiguration().getHome(), User + File.separator + "newbox");
		if(!file.exists())
		{
			file.mkdirs();
			writeToLog("MessageHandlerFile Created directories = " + file.toString());
		}
		 return file.list().length;
	}

	/**
	 * println adds a line separator after the text.
	 */
	private static final void writeMessage(String filename, String Message)throws Exception
	{
		FileOutputStream FOut = null;
		PrintWriter POut = null;

		try
		{
			FOut = new FileOutputStream(filename);
			POut = new PrintWriter(FOut);
			POut.println(Message);
			POut.flush();
		}
		catch (Exception x)
		{
			throw x;
		}
		finally
		{
			if (POut != null)
				POut.close();
			if (FOut != null)
				FOut.close();
		}
	}

	/**
	 * The ID is the file path. If the delete fails, it is only logged.
	 */
	public final void deleteMessage(String messageId)
	{
		try
		{
			File file = new File(messageId);
			boolean rc = file.delete();
			if(!rc)
				writeToLog("MessageHandler failed to delete file : " + file.getAbsolutePath());
		}
		catch (Exception x)
		{
			handleException(x);
		}
	}

	public final void deleteMessage(MailMessage Message)
	{
		this.deleteMessage((String)Message.getID());
	}

	/**
	 * ID "4711" checks for the file .../newbox/4711.msg in the outgoing queue. Any exception gives
	 * false.
	 */
	public boolean existsMessage (String MessageID)
	{
		boolean valid = false;
	    
		try
		{
			String filename =
				getConfiguration().getHome()
					+ File.separator
					+ Sender.getOutgoingMailQueueName()
					+ File.separator
					+ "newbox" + File.separator + MessageID +".msg";
		
			File messageFile = new File(filename);
			valid = messageFile.isFile();
		}
		catch (Exception x)
		{
		}
		
		return valid;
	}

}

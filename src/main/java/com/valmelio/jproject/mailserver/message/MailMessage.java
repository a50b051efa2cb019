/*
 * Holds one mail message: its ID, the receivers, the sender, a size and the message text. The text
 * is either given to the constructor or loaded on demand from a reader that is attached
 * beforehand. The file store attaches that reader in getNextMessage, and the first call to
 * getMessage then reads and caches the text. The sender field starts with a fixed default value.
 */
package com.valmelio.jproject.mailserver.message;

import java.io.BufferedReader;

public class MailMessage
{
	private Object ivID;
	private String ivMessage;
	private long ivSize;
	private String ivUser;// can be a group (User;User;User ...)
	private String sender = "<postmaster@mail.example>";
	private boolean ivIsFetched;
	private BufferedReader ivMessageReader;
	
	MailMessage()
	{
		ivIsFetched = false;
	}
	
	/**
	 * Setting the text here also marks the message as fetched, so getMessage never looks for a
	 * reader.
	 */
	MailMessage(String ID, String Message)
	{
		setID(ID);
		setMessage(Message);
	}

	public String toString()
	{
		return new StringBuffer("From:").append( sender)
			          .append( " To:").append( ivUser).toString();
	}
	
	String getReceiver()
	{
		return ivUser;
	}

	/**
	 * A receiver of "a;b" gives {"a", "b"}, a single user gives a one-element array, and no
	 * receiver gives null.
	 */
	public String[] getUsers()
	{
		String [] users = null;
		if(ivUser!= null)
		 users = ivUser.split(";");
		return users;
	}
	
	void setReceiver(String User)
	{
		ivUser = User;
	}

	public Object getID()
	{
		return ivID;
	}

	void setID(Object ID)
	{
		ivID = ID;
	}

	/**
	 * If the text is not loaded yet, a reader must already be set through setReader, or nothing
	 * can be read.
	 */
	public String getMessage()
	{
		if (!isFetched())
		{
			readMessage();
		}			
		return ivMessage;
	}

	private void setMessage(String Message)
	{
		ivMessage = Message;
		ivIsFetched = true;
	}

	boolean isFetched()
	{
		return ivIsFetched;
	}

	void setSize(long Size)
	{
		ivSize = Size;
	}
	
	public long getSize()
	{
		return ivSize;
	}

	private BufferedReader getReader()
	{
		return ivMessageReader;
	}

	void setReader(BufferedReader reader)
	{
		ivMessageReader = reader;
	}

	/**
	 * Each line is appended with "\n" and the reader is closed. Only a complete read reaches
	 * setMessage and marks the message fetched, so later calls return the cached text.
	 */
	private void readMessage()
	{
		try
		{
			BufferedReader bufferedreader = getReader();
			StringBuffer newMsg = new StringBuffer();
			String line = null;

			while ((line = bufferedreader.readLine()) != null)
			{
				newMsg.append(line).append("\n");
			}
				
			bufferedreader.close();
			setMessage(newMsg.toString());
		}
		catch (Exception x)
		{
			
		}
	}

	public String getSender()
	{
		return sender;
	}

	public void setSender(String sender)
	{
		this.sender = sender;
	}

}

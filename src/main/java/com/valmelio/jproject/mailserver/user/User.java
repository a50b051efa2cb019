package com.valmelio.jproject.mailserver.user;

import com.valmelio.jproject.mailserver.message.MailMessage;

import java.io.Serializable;

/**
 * This the user class
 */
public final class User implements Serializable
{
	/**
	 * Holds the username
	 */
	private String ivUsername;

	/**
	 * Holds the password
	 */
	private String ivPassword;

	/**
	 * Holds the userid.
	 * The userid is unique to a user.It is not like the username.
	 * Named uid under unix.
	 */
	private int ivUserId;

	/**
	 * Messages of the user
	 */
	MailMessage [] messages;

	/**
	 * Is the user granted for receiving
	 * messages from the mail server.
	 */
	boolean granted;

	/**
	 * Create a new Mailserver User
	 * @param username The Username
	 * @param password The User Password
	 * @param userId The userid
	 */
	public User(String username, String password, int userId)
	{
		// The name is kept as given; only getUsername lowercases it, so "Bob" is stored as "Bob"
		// and read back as "bob".
		setUsername(username);
		setPassword(password);
		setUserId(userId);
	}

	/**
	 * Create a new Mailserver User
	 * @param username The Username
	 * @param password The User Password
	 */
	public User(String username, String password)
	{
		setUsername(username);
		setPassword(password);
		// Without an id the user gets 0, which is what the file-based handlers always create.
		setUserId(0);
	}

	/**
	 * Checks if two usernames are the same or not.
	 * @param obj See {@link java.lang.Object}
	 * @return See {@link java.lang.Object}
	 */
	public final boolean equals(Object obj)
	{
		String un1 = getUsername();
		// The argument is cast to User, so it must be a User or null. Both sides go through
		// getUsername, which makes the comparison ignore case.
		User user2 = (User) obj;

		//No username and no other user
		if ((un1 == null) && (user2 == null))
		{
			return true;
		}

		// Only the username takes part. Password and id are ignored, which lets the handlers
		// search with placeholder users built with an empty password.
		if ((un1 != null) && (user2 != null))
		{
			return user2.getUsername().equals(un1);
		}
		return false;
	}

	/**
	 * Get the Password of the User, as it was set.
	 */
	public final String getPassword()
	{
		return this.ivPassword;
	}

	/**
	 * Get the username.
	 * All username are lower case.
	 */
	public final String getUsername()
	{
		String result = null;
		if (this.ivUsername != null)
		{
			// Lowercased on every read rather than on set, so the field and its serialized form
			// keep the original case.
			result = this.ivUsername.toLowerCase();
		}
		return result;
	}

	/**
	 * See {@link java.lang.Object}
	 */
	public final int hashCode()
	{
		return super.hashCode();
	}

	/**
	 * set the Password for the User, kept with its case.
	 * @param password User Password
	 */
	public final void setPassword(String password)
	{
		ivPassword = password;
	}

	/** set the username.
	 * Username will be returned
	 * in lower case.
	 *
	 * @param userName Name of the user
	 */
	public final void setUsername(String userName)
	{
		ivUsername = userName;
	}

	/**
	 * @return Returns the userid.
	 */
	public int getUserId() {
		return ivUserId;
	}

	/**
	 * @param userid The userid to set.
	 */
	public void setUserId(int userid) {
		ivUserId = userid;
	}

	/**
	 * See {@link java.lang.Object}
	 * @return String The String representation of the the user
	 * Output is : <user> <password> UID:<userid>
	 */
	public final String toString()
	{
		return getUsername() + " " + getPassword() + " UID:" + getUserId();
	}

	/**
	 * @return Returns the granted.
	 */
	public boolean isGranted() {
		return granted;
	}
	/**
	 * @param granted The granted to set.
	 */
	public void setGranted(boolean granted) {
		this.granted = granted;
	}

	/**
	 * @return Returns the messages.
	 */
	public MailMessage[] getMessages() {
		return messages;
	}

	/**
	 * @param messages The messages to set.
	 */
	public void setMessages(MailMessage[] messages) {
		this.messages = messages;
	}
}

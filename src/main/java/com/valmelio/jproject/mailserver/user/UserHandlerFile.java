package com.valmelio.jproject.mailserver.user;

import at.jps.mailserver.Version;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Vector;
import java.util.zip.GZIPInputStream;

/**
   Implements a user's list stored in a file in disk.<br>
   List serialized directly. So not encrypted at all. <br>
   The user.cfg file is read from and written to the
   current working directory.
 */
public class UserHandlerFile extends UserHandlerImpl
{
	/**
	 * Hold the users of a user list.
	 */
	private Vector users = new Vector();
	
    /**
     * Name of the user.cfg file
     */
	private static final String cvUserFile="user.cfg";

	/**
	 * Name of the home directory of the user.
	 */
	private String ivUserDir;

	/**
	 * Set when the user file exists but could not be read; it is then not overwritten.
	 */
	private boolean ivUnreadable = false;

	/**
	 * Constructor. Load the users.
	 */
	public UserHandlerFile()
	{
		super();
		// The superclass constructor has already set ivConfigurationManager. The home directory is
		// stored, but getUserFile does not use it, so user.cfg resolves against the working
		// directory.
		this.setUserDir(this.ivConfigurationManager.getHome());
		readList();
	}

	/**
	 * Validates the password of a user
	 * @param username Username
	 * @param password User Password
	 * @return Is the password valid or not ?
	 */
	public boolean validatePassword(String username, String password)
	{
		String storedPassword = this.getPassword(username);
		// An unknown user has no stored password and fails; the comparison is case-sensitive.
		return (storedPassword != null) && storedPassword.equals(password);
	}

	/**
	 * Get the user of a specific alias
	 * @param alias the Alias
	 * @return The requested user
	 */
	public User getUserByAlias(String alias)
	{
		// If getAlias gives null, getUserByName returns null.
		return getUserByName(getConfiguration().getAliasList().getAlias(alias));
	}

	/**
	 * See {@link UserHandler#getReceiver(java.lang.String)} 
	 */
	public User getReceiver(String userOrAlias)
	{
		return getUserByName(getReceiverName(userOrAlias));
	}

	/**
	 * See {@link UserHandler#getReceiverName(java.lang.String)}
	 */
	public String getReceiverName(String userOrAlias)
	{
		// A real username wins over an alias of the same name. A name that is neither becomes the
		// configured unknown username. The result is lowercased, so "Bob" gives "bob".
		if (!this.existsUser(userOrAlias))
		{
			userOrAlias = getConfiguration().getAliasList().getAlias(userOrAlias);

			//User doesnt exist
			if (userOrAlias == null)
			{
				userOrAlias = getConfiguration().getUnknownUsername();
			}
		}
		return userOrAlias.toLowerCase();
	}

	/**
	 * Add a new user
	 * @param username User's name
	 * @param password User's password
	 */
	public boolean addUser(String username, String password)
	{
		// A null name or password changes nothing, and the method still returns true.
		if ((username != null) && (password != null))
		{
			//User exist some way or other
			if (existsUser(username))
			{
				System.out.println("WARNING = User '" + username + "' existed");
				System.out.println("will be replaced by = User '" + username + "'");
				// Replacing deletes and re-adds, so the user moves to the end of the list and the
				// file is written twice.
				this.deleteUser(username);
			}

			// The name is stored lowercased; the password keeps its case.
			getUsers().addElement(new User(username.toLowerCase(), password));

			//Must be done after each command which
			//changes the list
			writeList();
		}

		return true;
	}

	/**
	 * Does a certain user exist or not.
	 *
	 * @param username Name of the user
	 * @return The requested user exist or not
	 */
	public boolean existsUser(String username)
	{
		boolean result = false;
		if ((username != null) && (this.getUsers() != null))
		{
			// The empty password is a placeholder; equals compares usernames only.
			result = this.getUsers().contains(new User(username.toLowerCase(), ""));
		}
		return result;
	}

	/**
	 * Delete a user with a specific username
	 * @param username Username
	 * @return Always false
	 */
	public boolean deleteUser(String username)
	{
		if (username != null)
		{
			// No lowercasing is needed here because equals lowercases both names.
			getUsers().removeElement(new User(username, ""));
			writeList();
		}
		// Returns false whether or not a user was removed.
		return false;
	}

	/**
	 * Gets the user object with the requested
	 * username.
	 *
	 * @param username The username
	 * @return The requested user
	 */
	public User getUserByName(String username)
	{
		User user = null;

		if (username != null)
		{
			int i = getUsers().indexOf(new User(username, ""));
			if (i < 0)
			{
				user = null;
			}
			else
			{
				user = (User) getUsers().elementAt(i);
			}
		}
		return user;
	}

	/**
	 * Gets the password of a specific username.
	 *
	 * @param username Name of user
	 * @return The password of the user.
	 */
	public String getPassword(String username)
	{
		String result = null;
		User user = getUserByName(username);
		if (user != null)
		{
			result = user.getPassword();
		}
		return result;
	}

	/**
	 * Gets the name of a specific user
	 * @param i Index
	 * @return The username
	 */
	public String getUser(int i)
	{
		String result = null;
		User user;

		try
		{
			// An index outside 0..size-1 makes elementAt throw, and the method returns null.
			user = (User) getUsers().elementAt(i);
			result = user.getUsername();
		}
		catch (ArrayIndexOutOfBoundsException aioobe)
		{
			//Looked out of bounds
		}
		return result;
	}

	/**
	 * Get the home directory
	 * @return User's home directory
	 */
	private String getUserDir()
	{
		return this.ivUserDir;
	}

    /**
     * Get the user configuration file.
     * @return User configuration file, default is user.cfg
     */
	public String getUserFile()
	{
		return UserHandlerFile.cvUserFile;
	}

	/**
	 * @return A Vector filled with all the users.
	 *
	 */
	public Vector getUsers()
	{
		return users;
	}

	/**
	 * General exception handler
	 *
	 * @param e The exception
	 */
	private final void handleException(Throwable e)
	{
		e.printStackTrace();
	}

	/**
	 * Read the users from file.
	 */
	private void readList()
	{
		try
		{
			// The plain serialized form is tried first; any other failure falls back to the gzip
			// form that UserList writes.
			ObjectInputStream objectinputstream = new ObjectInputStream(new FileInputStream(getUserFile()));
			setUsers((Vector) objectinputstream.readObject());
			objectinputstream.close();
		}
		catch (FileNotFoundException fnfe)
		{
			System.out.println("Create new cfg file: " + getUserFile());

		}
		catch (Exception e)
		{
			//Try once more and write the list back
			try
			{
				ObjectInputStream objectinputstream = new ObjectInputStream(new GZIPInputStream(new FileInputStream(getUserFile())));

				setUsers((Vector) objectinputstream.readObject());
				objectinputstream.close();
				// Writes the list back in the plain form, so a gzip file is converted once.
				writeList();
			}
			catch (Exception exc)
			{
				exc.printStackTrace();
				handleException(e);
				// the empty list must not overwrite the stored users
				ivUnreadable = true;
			}
		}
	}

	/**
	 * Set a new password for a user
	 *
	 * @param username Name of the user
	 * @param password Password of user
	 */
	public void setPassword(String username, String password)
	{
		// The user is re-added at the end of the list with user id 0.
		deleteUser(username);
		addUser(username, password);
	}

	/**
	 * Set the home directory
	 *
	 * @param userDir Home directory
	 */
	public void setUserDir(String userDir)
	{
		this.ivUserDir = userDir;
	}

	/** 
	 * Set the users of this object
	 * @param vector Users vector
	 */
	public void setUsers(Vector vector)
	{
		users = vector;
	}

	/**
	 * Get the number of users
	 * @return The number of users
	 */
	public int size()
	{
		return getUsers().size();
	}

	/**
	 * Convert the password of the user list to
	 * lower case. <br>
	 * <b>Very special method</b>
	 */
	public void toLowerCase()
	{
		Vector v = getUsers();
		if (v != null)
		{
			// The size stays fixed because each step removes one user and adds one, so every user
			// is handled once and the order comes back: [a,b,c] becomes [b,c,a], [c,a,b], then
			// [a,b,c]. Each step writes the file twice.
			for (int i = 0; i < v.size(); i++)
			{
				// each user leaves the front and is added again at the end
				User user = (User) getUsers().elementAt(0);
				this.deleteUser(user.getUsername());
				this.addUser(user.getUsername().toLowerCase(), user.getPassword().toLowerCase());
			}
		}
	}

	/**
	 * Gives the string representation of a vector
	 * @return USERS
	 */
	public String toString()
	{
		String result = null;
		Vector v = getUsers();
        if (v != null)
		{
			result = getUsers().toString();
		}
		return result;
	}

	/**
	 * Save the users on disk
	 */
	public void save() {
		this.writeList();
	}

	/**
	 * Write the users to file.
	 */
	public void writeList()
	{
		// While set, every change stays in memory only.
		if (ivUnreadable)
		{
			handleException(new IOException("user file " + getUserFile() + " could not be read, it is not overwritten"));
			return;
		}
		try
		{
			// Written uncompressed, replacing the whole file.
			ObjectOutputStream objectoutputstream = new ObjectOutputStream(new FileOutputStream(this.getUserFile()));
			objectoutputstream.writeObject(getUsers());
			objectoutputstream.close();
		}
		catch (Exception exception)
		{
			handleException(exception);
		}
	}

	/**
	 * List all users
	 */
	void listAllUsers()
	{
		Vector v = getUsers();
		if (v != null)
		{
			for (int i = 0; i < v.size(); i++)
			{
				User user = (User) getUsers().elementAt(i);
				System.out.println("Username = " + user.getUsername() + "\t Pwd= " + user.getPassword());
			}
		}
	}

	/**
	 * Adds a user to the user list. <br>
	 * It uses two cmd-line parameters.
	 * <pre>
	 * <Username> <Password> command line to setup a user
	 * </pre>
	 * @param arguments command line arguments
	 */
	public static void main(String arguments[]) {

		System.out.println(Version.getVersion("UserDirectory"));

		UserHandlerFile userHandle = new UserHandlerFile();

		// arguments[0] is the username and arguments[1] the password; no directory argument is
		// read.
		if (arguments.length < 2)
		{
			System.out.println("=============");
			System.out.println("TO ADD USERS:");
			System.out.println("UserList <directory> <Username> <Password>");
		}
		else
		{
			userHandle.addUser(arguments[0], arguments[1]);
		}

	}
}

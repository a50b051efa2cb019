package com.valmelio.jproject.mailserver.user;

import at.jps.mailserver.Version;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Vector;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * The User manager of the mail server. <br>
 * There are functionalities defined for ADDING, DELETING and DISPLAYING
 * users as well as the user list. The user list is stored physically on a file in the disk
 * and then loaded into memory. 
 * A command line interface also exists for the management of the user list.
 */
public final class UserList
{
	private static final String UserCFGFilename = "user.cfg";
	
	private Vector ivVector;
	private String ivUserFile;
	private String ivUserDir;

	/**
	 * Constructor. Load the <code>UserList</code> from file.
	 *
	 * @param userDir Directory of the user list file
	 */
	public UserList(String userDir)
	{
		setVector(new Vector());
		setUserDir(userDir);
		// For example, userDir "." gives "./user.cfg" on Unix-like systems.
		setUserFile(getUserDir() + File.separator + UserCFGFilename);
		readList();
	}

	/**
   Add a new user
	 */
	public void addUser(String username, String password)
	{
		if ((username != null) && (password != null))
		{
			if (contains(username))
			{
				System.out.println("WARNING = User '" + username + "' existed");
				System.out.println("will be replaced by = User '" + username + "'");
				// Replacing deletes and re-adds, so the user moves to the end and the file is
				// written twice.
				delUser(username);
			}

			// The name is stored lowercased; the password keeps its case.
			getVector().addElement(new User(username.toLowerCase(), password));

			//Must be done after each command which
			//changes the list
			writeList();
		}
	}

	/**
   Does a certain username exist or not.
	 */
	public boolean contains(String username)
	{
		boolean result = false;
		if (username != null)
		{
			result = getVector().contains(new User(username.toLowerCase(), ""));
		}
		return result;
	}

	/**
   Delete a user with a specific username
	 */
	public boolean delUser(String username)
	{
		if (username != null)
		{
			// equals lowercases both names, so the case of username does not matter here.
			getVector().removeElement(new User(username, ""));
			writeList();
		}
		// Returns false whether or not a user was removed.
		return false;
	}

	/**
   Gets the user object with the requested username.
	 */
	public User getUserByName(String username)
	{
		User user = null;

		if (username != null)
		{
			int i = getVector().indexOf(new User(username, ""));
			if (i < 0)
			{
				user = null;
			}
			else
			{
				user = (User) getVector().elementAt(i);
			}
		}
		return user;
	}

	/**
  Gets the password of a specific username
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
   Gets the name of a specific user
	 */
	public String getUser(int i)
	{
		String result = null;
		User user;

		try
		{
			// An index outside 0..size-1 yields null.
			user = (User) getVector().elementAt(i);
			result = user.getUsername();
		}
		catch (ArrayIndexOutOfBoundsException aioobe)
		{
			//Looked out of bounds
		}
		return result;
	}

	/**
	 * @return The home directory of the server and users
	 */
	private String getUserDir()
	{
		return this.ivUserDir;
	}
	/**
	 * @return Filename/path of the user list file
	 * @see #UserCFGFilename
	 */
	public String getUserFile()
	{
		return this.ivUserFile;
	}
	
	/**
	 * @return A Vector filled with all the users.
	 *
	 */
	public Vector getVector()
	{
		return ivVector;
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
   Read the users from file.
	 */
	public void readList()
	{
		try
		{
			// The gzip form is tried first; a plain file makes this throw and falls through to the
			// uncompressed attempt below.
			ObjectInputStream objectinputstream = new ObjectInputStream(new GZIPInputStream(new FileInputStream(getUserFile())));
			setVector((Vector) objectinputstream.readObject());
			objectinputstream.close();
		}
		catch (FileNotFoundException fnfe)
		{
			System.out.println("Create new cfg file: " + getUserFile());
			
		}
		catch (Exception e)
		{
			//	some wrong.... perhaps the list
			//	is not compressed
			try
			{
				ObjectInputStream objectinputstream = new ObjectInputStream(new FileInputStream(getUserFile()));

				setVector((Vector) objectinputstream.readObject());
				objectinputstream.close();
				//enable compression again
				writeList();
			}
			catch (Exception exc)
			{				
  	  		// Only the first failure is printed. The list keeps its previous content, empty right
  	  		// after construction, and the next writeList replaces the file with it.
  	  		handleException(e);
			}
		}
	}

	/**
   Set a new password for a user
	 */
	public void setPassword(String username, String password)
	{
		// The user is re-added at the end of the list with user id 0.
		delUser(username);
		addUser(username, password);
	}

	/**
   Set the user directory
	 */
	public void setUserDir(String userDir)
	{
		this.ivUserDir = userDir;
	}

	/**
   Set the user file
	 */
	public void setUserFile(String userFile)
	{
		this.ivUserFile = userFile;
	}

	/** Sets the users of this vector */
	public void setVector(Vector vector)
	{
		ivVector = vector;
	}

	/**
	 * Get the number of users
	 * @return The number of users
	 */
	public int size()
	{
		return getVector().size();
	}

	/**
	 * Convert the password of the user list to
	 * lower case. <br>
	 * <b>Very special method</b>
	 */
	public void toLowerCase()
	{
		Vector v = getVector();
        if (v != null)
		{
			// The size stays fixed since each step removes one user and adds one; [a,b,c] becomes
			// [b,c,a], [c,a,b], then [a,b,c] again. Each step writes the file twice.
			for (int i = 0; i < v.size(); i++)
			{
				// each user leaves the front and is added again at the end
				User user = (User) getVector().elementAt(0);
				this.delUser(user.getUsername());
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
		Vector v = getVector();
        if (v != null)
		{
			result = getVector().toString();
		}
		return result;
	}

	/**
	 * Save the user list
	 */
	public void save() {
		this.writeList();
	}
	
	/**
   Write the users to file.
	 */
	public void writeList()
	{
		try
		{
			// Always written compressed; UserHandlerFile can read this form but writes it back
			// uncompressed.
			ObjectOutputStream objectoutputstream = new ObjectOutputStream(new GZIPOutputStream(new FileOutputStream(getUserFile())));
			objectoutputstream.writeObject(getVector());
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
		Vector v = getVector();
        if (v != null)
		{
			for (int i = 0; i < v.size(); i++)
			{
				User user = (User) getVector().elementAt(i);
				System.out.println("Username = " + user.getUsername() + "\t Pwd= " + user.getPassword());
			}
		}
	}

	/**
	 * Manage a user list. List or add users. <br>
	 * It uses three cmd-line parameters.
	 * <pre>
	 * UserList <directory> <Username> <Password> command line to setup a user
	 * </pre>
	 * @param args command line arguments
	 */
	public static void main(String args[])
	{
		System.out.println(Version.getVersion("UserDirectory"));

		// With fewer than three arguments, the list in the current directory is printed instead of
		// changed.
		if (args.length < 3)
		{
			UserList userlist = new UserList(".");
			userlist.listAllUsers();
			System.out.println("=============");
			System.out.println("TO ADD USERS:");
			System.out.println("UserList <directory> <Username> <Password>");
		}
		else
		{
			// args[0] is the directory holding user.cfg; args[1] and args[2] are the name and
			// password.
			UserList userlist = new UserList(args[0]);
			userlist.addUser(args[1], args[2]);
		}
	}
}

package com.valmelio.jproject.mailserver.user;

import at.jps.mailserver.ConfigurationManager;
import at.jps.mailserver.Version;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Vector;

/**
User list stored in SQL db.
 */
public class UserHandlerJDBC extends UserHandlerImpl
{
	/**
	 * Users list
	 */
	private Vector users = new Vector();
	
	/**
	* The JDBC driver for accessing the db
	*/
    Driver driver;

	/**
	 * Constructor
	 */
	public UserHandlerJDBC()
	{
		super();
		
	    // If the driver cannot be loaded it stays null; readList then fails and the list starts
	    // empty.
	    try {
        // Load the configured JDBC driver.
	      driver = (Driver)Class.forName(
	    		  ConfigurationManager.
	      				getDefaultInstance().
	      				getJDBCDriver()).newInstance();
	    }
	    catch (Exception ex) {
	      ex.printStackTrace();
	    }

	    // The table is read only here; rows changed elsewhere afterwards are not seen by this
	    // handler.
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
		return (storedPassword != null) && storedPassword.equals(password);
	}

	/**
	 * Get the user of a specific alias
	 * @param alias the Alias
	 * @return The requested user
	 */
	public User getUserByAlias(String alias)
	{
		return getUserByName(getConfiguration().getAliasList().getAlias(alias));
	}

	/**
	 * @see UserHandler#getReceiver(java.lang.String)
	 */
	public User getReceiver(String userOrAlias)
	{
		return getUserByName(getReceiverName(userOrAlias));
	}

	/**
	 * @see UserHandler#getReceiverName(java.lang.String)
	 */
	public String getReceiverName(String userOrAlias)
	{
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
   Add a new user
	 */
	public boolean addUser(String username, String password)
	{
		if ((username != null) && (password != null))
		{
			//User exist some way or other
			if (existsUser(username))
			{
				// An existing user is left unchanged and the method still returns true.
				System.out.println("WARNING = User '" + username + "' existed");
			}
			else
			{	
				// The list holds the lowercased name, while the table receives the name as typed.
				getUsers().addElement(new User(username.toLowerCase(), password));
				try
				{
					// Each call opens its own connection from the configured URL, with no
					// properties.
					Connection connection = this.driver
							.connect(
									ConfigurationManager
										.getDefaultInstance()
											.getJDBCURL(),null);
					String sql = "insert into author (username,password)values(?,?)";
					PreparedStatement stmt = connection.prepareStatement(sql);
					stmt.setString(1, username);
					stmt.setString(2, password);
					// Prints the statement text with placeholders, not the values.
					System.out.println(sql);
					stmt.executeUpdate();
					stmt.close();
					connection.close();
				}
				catch (SQLException e)
				{
					e.printStackTrace();
					// not stored: the user leaves the list again
					getUsers().removeElement(new User(username, ""));
					return false;
				}
			}
		}

		// True also for null arguments and for an existing user; only a failed insert returns
		// false.
		return true;
	}

	/**
	 * Does a certain user exist or not.
	 */
	public boolean existsUser(String username)
	{
		boolean result = false;
		if ((username != null) && (this.getUsers() != null))
		{
			result = this.getUsers().contains(new User(username.toLowerCase(), ""));
		}
		return result;
	}

	/**
	 * Delete a user with a specific username
	 */
	public boolean deleteUser(String username)
	{
		if (username != null)
		{
			// The list entry is removed before the delete runs, so a failed delete leaves the user
			// in the table but not in the list until the table is read again.
			getUsers().removeElement(new User(username, ""));
			try
			{
				Connection connection = driver.connect(ConfigurationManager.getDefaultInstance().getJDBCURL(),null);
				
				// The table match is on the name as passed, while the list match ignores case.
				PreparedStatement stmt = connection.prepareStatement("delete from author where username=?");
				stmt.setString(1, username);
				
				stmt.executeUpdate();
				
				stmt.close();
				connection.close();
			}
			catch (SQLException e)
			{
				handleException(e);
			}
		}
		// Returns false whether or not anything was deleted.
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
	 * @return A Vector filled with all the users.
	 *
	 */
	public Vector getUsers()
	{
		return this.users;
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
	 * Read the users from the database.
	 */
	private void readList()
	{
		try
		{
			Connection connection = this.driver.connect(
					ConfigurationManager.
								getDefaultInstance().getJDBCURL(),
								null);
			Statement stmt = connection.createStatement();
			
			// Needs the columns username, password and id; only this handler fills the user id.
			ResultSet resultset = stmt.executeQuery("select * from author");
			while( resultset.next() ) {
				// Names keep their stored case; getUsername lowercases them when compared.
				User user = new User(resultset.getString("username"),resultset.getString("password"));
				user.setUserId(resultset.getInt("id"));
				users.add(user);
			}
			resultset.close();
			stmt.close();
			connection.close();
		}
		catch (Exception sqle)
		{
			handleException(sqle);
		}
	}

	/**
   Set a new password for a user
	 */
	public void setPassword(String username, String password)
	{
		try
		{
			Connection connection = this.driver.connect(
					ConfigurationManager.
								getDefaultInstance().getJDBCURL(),
								null);
			// The table is updated first and the cached user only afterwards. An SQLException is
			// ignored, and the cached password then stays as it was.
			PreparedStatement stmt = connection.prepareStatement("update author set password=? " +
					"where username=?");
			stmt.setString(1, password);
			stmt.setString(2, username);
			stmt.executeUpdate();
			stmt.close();
			connection.close();
			if ((username != null) && (this.getUsers() != null))
			{
				// Unlike UserHandlerFile, the user keeps its place in the list and its id.
				User user = this.getUserByName(username);
				if (user != null)
					user.setPassword(password);
			}
			
		}
		catch (SQLException sqle)
		{
		}
	}

	/** Sets the users of this vector */
	public void setUsers(Vector vector)
	{
		users = vector;
	}

	/**
	 * @return number of users
	 */
	public int size()
	{
		return this.getUsers().size();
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
	 * Users are written to the database immediately, nothing to save.
	 * @see UserHandler#save()
	 */
	public void save() {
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

		UserHandlerJDBC userHandle = new UserHandlerJDBC();

		if (arguments.length < 2)
		{
			System.out.println("=============");
			System.out.println("TO ADD USERS:");
			System.out.println("UserList <directory> <Username> <Password>");
		}
		else
		{
			// arguments[0] is the username and arguments[1] the password; no directory argument is
			// read.
			userHandle.addUser(arguments[0], arguments[1]);
		}

	}
}

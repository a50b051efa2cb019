package com.valmelio.jproject.mailserver.user;

import java.util.Vector;

/**
 * User Handler is responsible to manage the users.
 * It adds, deletes, ... users.<br>
 * User handler decides how to manage users.
 */
public interface UserHandler
{
	/**
	 * Add a new user
	 * @param username User Name
	 * @param password User Password
	 * @return Success or not
	 */
	boolean addUser(String username, String password);

	/**
	 * Check if a specific user exists or not.
	 * @return Exists or not ?
	 * @param username The Username
	 */
	boolean existsUser(String username);

	/**
	 * Delete a user.
	 * @param username Username
	 * @return Success or not
	 */
	boolean deleteUser(String username);

	/**
	 * Get the password of a specific user, with its case.
	 * @param username Username
	 * @return The requested password
	 */
	String getPassword(String username);

	/**
	 * Validates the password
	 * @param username Name of the user
	 * @param password Password of the user
	 * @return If the password is valid or not
	 */
	boolean validatePassword(String username, String password);

	/**
	 * Set a new password for a specific user
	 * @param username User Name
	 * @param password User Password
	 */
	void setPassword(String username, String password);

	/**
	 * Return the user with a specific name
	 * @param username Username
	 * @return The User
	 */
	User getUserByName(String username);

	/**
	 * Gets the username of the person to which the alias points. 
	 * @param userOrAlias Username or alias
	 * @return Username 
	 */
	String getReceiverName(String userOrAlias);

	/**
	 * The corresponding user which the alias or user name points to.
	 * @param userOrAlias Username or alias
	 * @return The corresponding user object
	 */
	User getReceiver(String userOrAlias);

	/**
	 * Get a list with the users
	 * @return A list of users
	 */
	Vector getUsers();

	/**
	 * Save the users list
	 */
	void save();
}

package com.valmelio.jproject.mailserver.user;

import at.jps.mailserver.CFGUpdateable;
import at.jps.mailserver.ConfigurationManager;

import java.util.Vector;

/**
 * Includes alias functionality
 *
 */
abstract class UserHandlerImpl implements UserHandler, CFGUpdateable {

	/**
	 * The configuration manager object
	 */
	protected ConfigurationManager ivConfigurationManager;

	public UserHandlerImpl() {
		// Runs before the subclass constructor body, so subclasses can call getConfiguration while
		// constructing.
		this.updateCFG(ConfigurationManager.getDefaultInstance());
		// Prints the configuration each time a handler is created.
		System.out.println(ConfigurationManager.getDefaultInstance());
	}



	/**
     * @see at.jps.mailserver.CFGUpdateable
	 */
	public final void updateCFG(ConfigurationManager cm){
		// UserHandlerJDBC takes its driver and URL from ConfigurationManager.getDefaultInstance()
		// directly, so replacing the manager here only changes alias and unknown-user lookups.
		this.ivConfigurationManager = cm;
	}

	/**
	 * @return ConfigurationManager
	 */
	protected final ConfigurationManager getConfiguration()
	{
		return this.ivConfigurationManager;
	}

	public abstract void save();

	/**
	 * @return Vector
	 */
	public abstract Vector getUsers();
	
	/**
	 * @param userOrAlias
	 * @return User
	 */
	public abstract User getReceiver(String userOrAlias);
	
	public abstract String getReceiverName(String userOrAlias);
	
	/**
	 * @param username This for a specific user.
	 * @return User
	 */
	public abstract User getUserByName(String username);

	/**
	 * @see UserHandler#setPassword(String, String)
	 */
	public abstract void setPassword(String username, String password);
	
	/**
	 * @see UserHandler#validatePassword(String, String)
	 */
	public abstract boolean validatePassword(String username, String password);
	
	/**
	 * @see UserHandler#getPassword(String)
	 */
	public abstract String getPassword(String username);
	
	/**
	 * @see UserHandler#deleteUser(String)
	 */
	public abstract boolean deleteUser(String username);
	
	/**
	 * @see UserHandler#existsUser(String)
	 */
	public abstract boolean existsUser(String username);
	
	/**
	 * @see UserHandler#addUser(String, String)
	 */
	public abstract boolean addUser(String username,String password);

}

package com.valmelio.jproject.mailserver.user;

import java.io.Serializable;

/**
 * This class encapsulates user and alias information.
 * It is used to transfer user needed information from the mail server to 
 * mail management program
 */


public class UserAndAlias implements Serializable
{
	/** 
	 * Username of the user
	 */
	private String userName;
	/** 
	 * Password of the user
	 */
	private String password;

	/** 
	 * aliases which point to this user.
	 * The aliases are saved in a string and separated by commas.
	 */
	private String aliasList;

	/** 
	 * A new forwarding address. User has the possibility to forward
	 * all incoming mails to a different address.
	 */
	private String forwardingAddress;
	/** 
	 * The switch  which defines it the forwarding feature is activated
	 */
	private boolean useForwardingAddress;
	



	/**
	 * @return Returns the userName.
	 */
	public String getUserName() {
		return userName;
	}

	/**
	 * @param newUserName The userName to set.
	 */
	public void setUserName(String newUserName) {
		// Stored as given, not lowercased, unlike User.getUsername.
		userName = newUserName;
	}

	/**
	 * @param newPassword The password to set.
	 */
	public void setPassword(String newPassword) {
		// Stored as given, case included.
		password = newPassword;
	}

	/**
	 * @return Return the password.
	 */
	public String getPassword() {
		return password;
	}
	
	/**
	 * @param newAliasList The aliasList to set.
	 */
	public void setAliasList(String newAliasList) {
		// The comma-separated string is stored unsplit and unchecked.
		aliasList = newAliasList;
	}

	/**
	 * @return Return the alias list
	 */
	public String getAliasList() {
		return aliasList;
	}

	/**
	 * @return Return the new forwarding address
	 */
	public String getforwardingAddress() {
		return forwardingAddress;
	}
	/**
	 * @param newAddress The new mail forwarding address
	 */
	public void setforwardingAddress(String newAddress) {
		// Setting an address does not turn forwarding on; only setUseForwardingAddress changes the
		// switch.
		forwardingAddress = newAddress;
	}
	
	/**
	 * @return Returns the switch which indicates it the feature of mail forwarding is active
	 */
	public boolean getUseForwardingAddress() {
		return useForwardingAddress;
	}
	/**
	 * @param use The new switch for mail forwarding
	 */
	public void setUseForwardingAddress(boolean use) {
		useForwardingAddress = use;
	}

}

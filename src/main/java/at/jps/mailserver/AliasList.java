package at.jps.mailserver;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

/**
 * <p>Title:AliasList.java</p> 
 * <p>Description:
 * A collection of aliases used locally.
 * E.g.: 
 * 
 *  user -> alias1;alias2;.....
 *  joe  -> peter;bbboss;administrator
 * 
 * The list holds a lookup HashTable for the aliases pointing
 * to the real mailuser.
 * </p>
 */

public final class AliasList {

    /**
     * Maps each lower-cased alias to its lower-cased real user; adding the same alias again
     * replaces the earlier user.
     */
    private Hashtable list = new Hashtable();

    /**
     * add
     * Adds and alias definition string to the lookup table.
     *
     * @param    String  the real local user
     * @param    String  the aliaslist (concatenation of aliases, separated by ;)
     */
    public final void add(String username, String aliaslist) {
	// Any exception, including the one nextToken throws after the last alias, ends the add
	// silently; aliases already put stay in the table.
	try {
            // Empty tokens are skipped, so "Test;Bobby;" yields only test and bobby.
            StringTokenizer tok = new StringTokenizer(aliaslist, ";");
            String aliasName = null;
            // ends when nextToken throws after the last alias
            do {
		aliasName = tok.nextToken();
		if (aliasName != null) {  
                    list.put(aliasName.toLowerCase(), username.toLowerCase());
                    System.out.println("alias = " + aliasName.toLowerCase()
				       + " -> user: " + username.toLowerCase());
		}		
            } while(aliasName != null);
        } catch (Exception ex) {
        }
    }

    /**
     * get
     * Locates an alias in the Lookup Hashtable.
     *
     * @param    String the alias to resolve
     * @return   String the realuser or null if not found
     */
    public final String getAlias(String alias) {
	// Keys are stored lower-cased, so "Webmaster" and "WEBMASTER" resolve alike; a null alias
	// throws.
	return (String)list.get(alias.toLowerCase());
    }

    /**
     * getKeys
     *
     * @return   Enumeration of all known aliases
     */
    final Enumeration getKeys() {
	return list.keys();
    }
    
    /**
     * test
     *
     * @param    String[] ignored
     */
    public static void main(String[] args) {
	AliasList aliases = new AliasList();
	
	aliases.add("Alex", "Webmaster;Boss;Chef;Master;Guru");
	aliases.add("Bob", "Test;Bobby;");
	// Prints "alex", because the user name is stored lower-cased.
	System.out.println(aliases.getAlias("Webmaster"));
	System.out.println(aliases.getAlias("Test"));

    }
}

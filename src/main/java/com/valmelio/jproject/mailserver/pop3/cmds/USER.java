/*
 * Starts login: looks up the named account through the user handler and, when it is found, stores
 * a new User built from it on the connection for PASS to check against.
 */
package com.valmelio.jproject.mailserver.pop3.cmds;

import com.valmelio.jproject.mailserver.pop3.Pop3Connection;
import com.valmelio.jproject.mailserver.user.User;

public class USER
    extends DefaultPop3Command {

    
    public void doExecute(Pop3Connection conn, User user, String[] cmdLine)  {

        User mailUser;

        try {
            // A missing argument throws here and gets the unknown-user reply from the catch.
            String userName = cmdLine[1];
            // a full address is reduced to its local part
            if (userName.indexOf('@') > 0)
                userName = userName.substring(0, userName.indexOf('@'));
            if ((mailUser = conn.getConfiguration().getUserHandler().getUserByName(userName)) != null) {
                // each connection gets its own User, granted only by its own PASS
                conn.setUser(new User(mailUser.getUsername(), mailUser.getPassword(), mailUser.getUserId()));
                conn.println("+OK Password required for " + mailUser.getUsername(), true);
            }
            else {
                conn.println("-ERR Unkown User.", true);
                conn.writeErrorMsg("Unkown User " + userName);
            }
        }
        catch (Exception e) {
            conn.println("-ERR Unkown User.", true);
        }
    }
}

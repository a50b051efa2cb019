/*
 * Base class of the commands: execute checks that the session is logged in, except for USER and
 * PASS, and then calls doExecute.
 */
package com.valmelio.jproject.mailserver.pop3.cmds;

import com.valmelio.jproject.mailserver.pop3.Pop3Connection;
import com.valmelio.jproject.mailserver.user.User;

public abstract class DefaultPop3Command implements Pop3Command
{

    /**
     * Package-private, so subclasses must live in the cmds package; execute has already done the
     * login check by the time this runs.
     */
    abstract void doExecute(Pop3Connection conn, User user, String[] cmdLine);
  
    public void execute(Pop3Connection conn, User user, String[] cmdLine){
        if(cmdLine==null){
            return;
        }
        // only USER and PASS are allowed before the login succeeded
        if (!cmdLine[0].equalsIgnoreCase("USER") && !cmdLine[0].equalsIgnoreCase("PASS")  && 
            (user == null || !user.isGranted())){
            conn.println("-ERR Not Authenticated.", true);
            return;
        }
        doExecute(conn, user, cmdLine);
    }
}

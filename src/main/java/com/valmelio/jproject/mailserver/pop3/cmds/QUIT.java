/*
 * Says goodbye, clears the session user and closes the socket; the closed flag then ends run's
 * loop. Before login the base class rejects it.
 */
package com.valmelio.jproject.mailserver.pop3.cmds;

import com.valmelio.jproject.mailserver.pop3.Pop3Connection;
import com.valmelio.jproject.mailserver.user.User;

public class QUIT
    extends DefaultPop3Command {


    public void doExecute(Pop3Connection conn, User user, String[] cmdLine) {

        conn.println("+OK Java POP3 Server closing connection", true);

        conn.writeStatusMsg(user.getUsername()+" disconnected");
        conn.setUser(null);
        conn.close();
    }
}

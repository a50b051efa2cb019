/*
 * Contract for a command class: execute handles one split command line on a connection.
 */
package com.valmelio.jproject.mailserver.pop3.cmds;

import com.valmelio.jproject.mailserver.pop3.Pop3Connection;
import com.valmelio.jproject.mailserver.user.User;

public interface Pop3Command {

    void execute(Pop3Connection conn, User user, String[] cmdLine);
}

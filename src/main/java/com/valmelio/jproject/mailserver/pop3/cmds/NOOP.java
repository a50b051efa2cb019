/*
 * Replies +OK to a logged-in client without changing any state; before login the base class
 * answers with an error.
 */
package com.valmelio.jproject.mailserver.pop3.cmds;

import com.valmelio.jproject.mailserver.pop3.Pop3Connection;
import com.valmelio.jproject.mailserver.user.User;

public class NOOP
    extends DefaultPop3Command {

    @Override
    void doExecute(Pop3Connection conn, User user, String[] cmd) {
        conn.println("+OK Ok.", true);
    }

}

/*
 * Deletes one message by its 1-based number. The message handler removes it at once and its slot
 * is set to null, so later commands treat that number as gone while the other numbers stay the
 * same.
 */
package com.valmelio.jproject.mailserver.pop3.cmds;

import com.valmelio.jproject.mailserver.message.MailMessage;
import com.valmelio.jproject.mailserver.pop3.Pop3Connection;
import com.valmelio.jproject.mailserver.user.User;

public class DELE
    extends DefaultPop3Command {


    @Override
    void doExecute(Pop3Connection conn, User user, String[] cmd) {

        MailMessage[] messages=user.getMessages();
        // Allowing at most nine digits keeps parseInt from overflowing; a missing or non-numeric
        // argument becomes 0 and gets the error reply.
        int i = (cmd.length < 2 || !cmd[1].matches("[0-9]{1,9}")) ? 0 : Integer.parseInt(cmd[1]);
        if ((i <= 0) || (i > messages.length) || (messages[i-1] == null)) {
            conn.println("-ERR no such message, only " + messages.length + " messages in maildrop", true);
            return;
        }
        conn.getConfiguration().getMessageHandler().deleteMessage(messages[i-1]);
        messages[i-1]=null;

        conn.println("+OK message "+i+" deleted", true);    

    }

}

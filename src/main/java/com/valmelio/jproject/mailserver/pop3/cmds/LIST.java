/*
 * Lists message sizes. With a number it sends one "+OK n size" line; without one it sends a count
 * line, one line per message and a "." terminator.
 */
package com.valmelio.jproject.mailserver.pop3.cmds;

import com.valmelio.jproject.mailserver.message.MailMessage;
import com.valmelio.jproject.mailserver.pop3.Pop3Connection;
import com.valmelio.jproject.mailserver.user.User;

public class LIST
    extends DefaultPop3Command
{

    @Override
    public void doExecute(Pop3Connection conn, User user, String[] cmdLine) {

        MailMessage[] messages=user.getMessages();
        if (cmdLine.length >= 2) {
            // There is no digit check here: a non-numeric argument makes parseInt throw, and run's
            // catch then ends the session.
            int msg = Integer.parseInt(cmdLine[1]);
            // With three slots, LIST 4 fails because 4 >= 4; a number whose slot was deleted fails
            // too.
            if ((msg <= 0) || (msg >= messages.length + 1) || (messages[(msg - 1)] == null)) {
                conn.println("-ERR no such message, only " + messages.length + " messages in maildrop",
                        true);
                return;
            }
            conn.println("+OK " + msg + " " + messages[(msg - 1)].getSize(), true);
        }
        else {
            int count = 0;
            for (int i = 0; i < messages.length; i++)
                if (messages[i] != null) count++;
            // With slot 2 of 3 deleted, the reply is "+OK 2 messages", followed by lines numbered
            // 1 and 3, which keep their original numbers.
            conn.println("+OK " + count + " messages", true);
            for (int i = 0; i < messages.length;i++){
                // messages deleted in this session are left out
                if (messages[i] != null)
                    conn.println(i + 1 + " " + messages[i].getSize(), true);
            }
            conn.println(".",true);
        }
    }

    private final void cmdLIST() {
    }

    private final void cmdLIST(int msg)
    {
    }
}

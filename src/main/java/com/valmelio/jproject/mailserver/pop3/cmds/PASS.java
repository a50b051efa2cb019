/*
 * Completes login: compares the argument with the password of the User that USER stored, then
 * grants the session and loads the user's messages.
 */
package com.valmelio.jproject.mailserver.pop3.cmds;

import com.valmelio.jproject.mailserver.message.MailMessage;
import com.valmelio.jproject.mailserver.pop3.Pop3Connection;
import com.valmelio.jproject.mailserver.user.User;

public class PASS
    extends DefaultPop3Command {
    public void doExecute(Pop3Connection conn, User user, String[] cmdLine)  {

        try {
            // A missing argument, or no user because USER has not succeeded, throws and lands in
            // the catch with the unknown-user reply.
            String pwd = cmdLine[1];
            if (user.getPassword().equals( pwd)) {
                user.setGranted(true);
                MailMessage[] messages = conn.getConfiguration().getMessageHandler().getMessages(user.getUsername());
                // A null list becomes an empty array, so later commands see zero messages.
                user.setMessages(messages != null ? messages : new MailMessage[0]);
                conn.println("+OK Uese Accessed.", true);
                conn.writeStatusMsg(user.getUsername()+" connected");
            }
            else {
                conn.println("-ERR Wrong password.", true);
                conn.writeErrorMsg("Wrong password for user " + user.getUsername());
            }
        }
        catch (Exception e) {
            conn.println("-ERR Unkown User.", true);
        }
    }
}

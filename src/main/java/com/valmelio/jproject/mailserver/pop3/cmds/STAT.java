/*
 * Reports "+OK count totalSize" from a list fetched afresh from the message handler. Storing that
 * list on the user replaces the array whose slots DELE set to null.
 */
package com.valmelio.jproject.mailserver.pop3.cmds;

import com.valmelio.jproject.mailserver.message.MailMessage;
import com.valmelio.jproject.mailserver.pop3.Pop3Connection;
import com.valmelio.jproject.mailserver.user.User;

public class STAT
    extends DefaultPop3Command {
    
    @Override
    public void doExecute(Pop3Connection conn, User user, String[] cmd) {

        // A null list yields "+OK 0 0".
        MailMessage[] messages = conn.getConfiguration().getMessageHandler().getMessages(user.getUsername());

        long msgCount=0;
        long sizes = 0;
        
        if (messages != null){
            msgCount = messages.length;
            sizes = 0;

            if (messages != null) {
                for (int i = 0; i < messages.length; i++)
                    sizes += messages[i].getSize();
            }
       }

        // later commands (LIST, RETR, DELE) work on this list
        user.setMessages(messages);

        // Example: two messages of 120 and 300 octets give "+OK 2 420".
        conn.println("+OK " + msgCount + " " + Long.toString(sizes), true);
    }

    private final void retrieveMsgInfo(String user){
    }

    private final long getMsgTotalSize(){
        long sizes = 0;
        
        return sizes;
    }

}

package com.valmelio.jproject.mailserver.pop3.cmds;

import com.valmelio.jproject.mailserver.message.MailMessage;
import com.valmelio.jproject.mailserver.pop3.Pop3Connection;
import com.valmelio.jproject.mailserver.user.User;

public class STAT
    extends DefaultPop3Command {
    
    @Override
    public void doExecute(Pop3Connection conn, User user, String[] cmd) {

        MailMessage[] ivMessages = conn.getConfiguration().getMessageHandler().getMessages(user.getUsername());

        long msgCount=0;
        long sizes = 0;
        
        if (ivMessages != null){
            msgCount = ivMessages.length;
            sizes = 0;

            if (ivMessages != null) {
                for (int i = 0; i < ivMessages.length; i++)
                    sizes += ivMessages[i].getSize();
            }
       }

        // later commands (LIST, RETR, DELE) work on this list
        user.setMessages(ivMessages);

        conn.println("+OK " + msgCount + " " + Long.toString(sizes), true);
    }

    private final void retrieveMsgInfo(String user){
    }

    private final long getMsgTotalSize(){
        long sizes = 0;
        
        return sizes;
    }

}

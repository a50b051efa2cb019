package com.valmelio.jproject.mailserver.pop3.cmds;

import com.valmelio.jproject.mailserver.message.MailMessage;
import com.valmelio.jproject.mailserver.pop3.Pop3Connection;
import com.valmelio.jproject.mailserver.user.User;

public class DELE
    extends DefaultPop3Command {


    @Override
    void doExecute(Pop3Connection conn, User user, String[] cmd) {

        MailMessage[] ivMessages=user.getMessages();
        int i = (cmd.length < 2 || !cmd[1].matches("[0-9]{1,9}")) ? 0 : Integer.parseInt(cmd[1]);
        if ((i <= 0) || (i > ivMessages.length) || (ivMessages[i-1] == null)) {
            conn.println("-ERR no such message, only " + ivMessages.length + " messages in maildrop", true);
            return;
        }
        conn.getConfiguration().getMessageHandler().deleteMessage(ivMessages[i-1]);
        ivMessages[i-1]=null;

        conn.println("+OK message "+i+" deleted", true);    

    }

}

package com.valmelio.jproject.mailserver.pop3.cmds;

import com.valmelio.jproject.mailserver.pop3.Pop3Connection;
import com.valmelio.jproject.mailserver.user.User;

public class TOP extends DefaultPop3Command
{
    @Override
    void doExecute(Pop3Connection conn, User user, String[] cmdLine){
        // TOP is answered like RETR, sending the whole message
        RETR retr=new RETR();
        // execute runs the login check again. Only cmdLine[1] is used as the message number; any
        // line count is ignored.
        retr.execute(conn, user, cmdLine);
    }
  

}

/*
 * Sends one whole message. After the number check it replies with the size and asks the message
 * handler to load the content, then writes the body line by line and ends with a lone ".".
 */
package com.valmelio.jproject.mailserver.pop3.cmds;

import com.valmelio.jproject.mailserver.message.MailMessage;
import com.valmelio.jproject.mailserver.pop3.Pop3Connection;
import com.valmelio.jproject.mailserver.user.User;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

public class RETR extends DefaultPop3Command {
    @Override
    public void doExecute(Pop3Connection conn, User user, String[] cmd) {
        MailMessage[] messages=user.getMessages();
        // There is no digit check here: a missing or non-numeric argument throws, and run's catch
        // then ends the session.
        int idx = Integer.parseInt(cmd[1]);
        if ((idx > 0) && (idx < messages.length + 1) && (messages[(idx - 1)] != null)) {
            conn.println("+OK " + messages[(idx - 1)].getSize() + " octets", true);
            if (conn.getConfiguration().getMessageHandler().getNextMessage(messages[(idx - 1)])) {
                // The body is turned into bytes and read back with the default charset. readLine
                // drops LF, CR or CR LF endings and println adds CR LF, so "a\n.b" goes out as "a"
                // and "..b".
                ByteArrayInputStream is = new ByteArrayInputStream(messages[(idx - 1)].getMessage().getBytes());
                    BufferedReader bi = new BufferedReader(new InputStreamReader(is));
                String lineIn = null;
                try {
                    while ((lineIn = bi.readLine()) != null) {
                        // byte-stuffing: a line that begins with "." gets one more
                        if (lineIn != null)
                            conn.println(lineIn.startsWith(".") ? "." + lineIn : lineIn, false);
                    }
                }
                catch (IOException ex) {
                    ex.printStackTrace();
                }
                finally {
                    try {
                        bi.close();
                    }
                    catch (IOException ee) {
                    }
                }
                // The terminator line also flushes the body lines that println(…, false) left
                // buffered.
                conn.println(".", true);
            }
            else {
                conn.println("-ERR Message (" + idx + ") not found", true);
            }
        }
        else {
            conn.println("-ERR no such message, only " + messages.length + " messages in maildrop",
                    true);
        }

    }
}

/*
 * Drains the outgoing mail queue and hands each mail to the configured SMTP relay in a plain SMTP
 * dialogue; a mail that finally fails goes back to its sender as a new message. run calls
 * sendQueuedMail, then blocks on the shared static Event until processMail triggers it, or stops
 * after one pass when the daemon flag is off. sendQueuedMail takes either the list that the
 * message handler returns or the retry records of OutgoingMessagesManager, and passes each mail to
 * deliver. deliver separates envelope lines from the text and calls send, which talks to the
 * server through command and getReply.
 */
package at.jps.mailserver;

import com.valmelio.jproject.mailserver.message.MailMessage;
import com.valmelio.jproject.mailserver.message.MessageHandler;
import com.valmelio.jproject.mailserver.message.MessageInfo;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringReader;
import java.net.Socket;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * sends the queued outgoing mail to the SMTP server (SMTP.server:SMTP.remotePort);
 * a mail that cannot be delivered goes back to its local sender
 */
public final class Sender
        implements Runnable, CFGUpdateable
{
    private final static String        cvOutgoingMailQueueName = "outbox";
    /**
     * 60000 milliseconds is one minute; send does not read this value but uses the configured
     * SenderReplyDelay as its socket timeout.
     */
    private final static int           cvDefaultReceiveDelay = 60000;
    // one queue, one wake-up: processMail on any Sender instance wakes the running one
    private final static Event         cvEvent = new Event();
    /**
     * Read again through getConfiguration at each use, so a configuration set by updateCFG applies
     * from the next read on.
     */
    private ConfigurationManager       ivConfigurationManager;


    public Sender( ConfigurationManager aConfigurationManager )
    {
        // The field is set the same way as on a later runtime update.
        updateCFG( aConfigurationManager );
        writeToLog( Version.getVersion( "Sender" ) );
    }


    /**
     * @return name of the mailbox that holds the outgoing mail
     */
    public final static String getOutgoingMailQueueName()
    {
        return cvOutgoingMailQueueName;
    }


    /**
     * @return default time to wait for a reply of the SMTP server in milliseconds
     */
    public final static int getDefaultReceiveDelay()
    {
        return cvDefaultReceiveDelay;
    }


    private final ConfigurationManager getConfiguration()
    {
        return ivConfigurationManager;
    }


    public final void updateCFG( ConfigurationManager aConfigurationManager )
    {
        ivConfigurationManager = aConfigurationManager;
    }


    /**
     * wakes the Sender to send the queued mail
     */
    public final void processMail()
    {
        cvEvent.trigger();
    }


    /**
     * sends everything that is due, then waits for the next wake-up;
     * runs only once when Sender.runDaemon is false
     */
    public final void run()
    {
        // A Throwable from one pass is logged and does not end the thread. The daemon flag is read
        // after each pass, so switching it off ends the loop after the current pass rather than at
        // once.
        while( true )
        {
            try
            {
                sendQueuedMail();
            }
            catch( Throwable x )
            {
                writeToLog( "Error        : *** " + x );
            }
            if( !getConfiguration().getRunSenderDaemon() )
            {
                break;
            }
            cvEvent.waitForEvent();
        }
    }


    private final void sendQueuedMail()
    {
        MessageHandler handler = getConfiguration().getMessageHandler();
        List outMessages = handler.getOutMessages();

        // A null list selects the other path: the retry records kept by OutgoingMessagesManager.
        if( outMessages != null )  // database: the rows are taken out of t_outbox
        {
            for( int i = 0; i < outMessages.size(); i++ )
            {
                MailMessage msg = (MailMessage) outMessages.get( i );
                String[] receivers = msg.getUsers();
                Vector v = new Vector();
                // A mail with no users gives an empty list, and deliver then takes its receivers
                // from the envelope lines or the To: header.
                for( int j = 0; receivers != null && j < receivers.length; j++ )
                {
                    v.addAll( getAddresses( receivers[j] ) );
                }
                // Each mail here gets one attempt with bounce on, and the result of deliver is not
                // checked.
                deliver( msg.getMessage(), v, true );
            }
            return;
        }

        OutgoingMessagesManager omm = OutgoingMessagesManager.getInstance( getConfiguration(), this );
        // The loop walks a copy, so the removeMessage calls below cannot shift its indices.
        Vector infos = new Vector( omm.getMessages() );
        for( int i = 0; i < infos.size(); i++ )
        {
            MessageInfo info = (MessageInfo) infos.elementAt( i );
            // A record that is not due yet is skipped on this pass and stays in the queue.
            if( !info.tryAgain() )
            {
                continue;
            }
            MailMessage msg = handler.getOutgoingMessage( info.getMessageId() );
            Vector receivers = new Vector();
            for( int j = 0; info.getReceivers() != null && j < info.getReceivers().size(); j++ )
            {
                receivers.addAll( getAddresses( (String) info.getReceivers().elementAt( j ) ) );
            }
            // When the stored mail is no longer there, only its record is dropped and nothing is
            // sent.
            if( !handler.getNextMessage( msg ) )  // the mail is gone
            {
                omm.removeMessage( info );
                continue;
            }
            // The count rises before delivery so that the last allowed try bounces. With a maximum
            // of 3, failures on tries 1 and 2 return false and keep the mail; on try 3, 3 >= 3
            // turns bounce on, deliver returns true, and the mail and its record are removed.
            info.setTryCount( info.getTryCount() + 1 );
            if( deliver( msg.getMessage(), receivers, info.getTryCount() >= info.getMaxRetryCount() ) )
            {
                handler.deleteMessage( msg );
                omm.removeMessage( info );
            }
        }
        // Try counts and removals are saved once, after the whole pass.
        omm.saveInformation();
    }


    /**
     * sends one queued mail; its envelope lines (header lines starting with '<': the sender, then
     * the receivers) are not sent. Without them, From: and To: give sender and receivers.
     *
     * @return true when the mail is sent or bounced and can leave the queue
     */
    private final boolean deliver( String content, Vector receivers, boolean bounce )
    {
        StringBuffer mail = new StringBuffer();
        String sender = null;
        Vector envelopeReceivers = new Vector();
        Vector headerReceivers = new Vector();
        String fromHeader = null;
        String subject = "";
        boolean header = true;

        String[] lines = content.split( "\n" );
        for( int i = 0; i < lines.length; i++ )
        {
            String line = lines[i];
            // header stays true only up to the first empty line; every line after it is body, even
            // one that starts with '<', From:, To: or Subject:.
            header = header && line.length() > 0;
            if( header && line.startsWith( "<" ) )
            {
                // The first '<' line becomes the SMTP sender, trimmed with its brackets, e.g.
                // "<a@b>". Each later '<' line adds receivers. None of these lines reach the sent
                // text.
                if( sender == null )
                    sender = line.trim();
                else
                    envelopeReceivers.addAll( getAddresses( line ) );
                continue;
            }
            String upper = line.toUpperCase();
            // Header lines are still copied into the mail text; they are only read here.
            if( header && upper.startsWith( "FROM:" ) )
                fromHeader = line.substring( 5 );
            if( header && upper.startsWith( "TO:" ) )
                headerReceivers.addAll( getAddresses( line.substring( 3 ) ) );
            if( header && upper.startsWith( "SUBJECT:" ) )
                subject = line.substring( 8 ).trim();
            mail.append( line ).append( "\n" );
        }

        // With no envelope sender, From: "Ann <a@b>" gives "<a@b>". When no address is found the
        // sender becomes "<>".
        if( sender == null )
        {
            Vector from = getAddresses( fromHeader != null ? fromHeader : "" );
            sender = from.isEmpty() ? "<>" : "<" + from.elementAt( 0 ) + ">";
        }
        // Receivers from the queue win; otherwise envelope receivers, and only when those are
        // missing the To: addresses.
        if( receivers.isEmpty() )
        {
            receivers = envelopeReceivers.isEmpty() ? headerReceivers : envelopeReceivers;
        }

        try
        {
            send( sender, receivers, mail.toString() );
            // The logged size is the length in characters of the text without its envelope lines.
            ErrorReporter.getInstance().writeTXMsg( ", sent, " + sender + ", " + receivers + ", " + mail.length() );
            return true;
        }
        catch( Exception x )
        {
            writeToLog( "Error        : *** mail from " + sender + " to " + receivers + " not sent: " + x );
            // Before the last try, false keeps the mail queued for the next pass.
            if( !bounce )
            {
                return false;
            }
            try
            {
                BufferedReader reader = new BufferedReader( new StringReader( mail.toString() ) );
                // The mark limit lies above the text length, so a reset after reading all of the
                // text still returns to its start.
                reader.mark( mail.length() + 1 );
                BugReportMsg.createUndeliverableReplyMessgae( sender, receivers.toString(),
                        "Undeliverable: " + subject, reader, getConfiguration() );
                writeToLog( "Status       : undeliverable mail returned to " + sender );
            }
            catch( Exception ex )
            {
                writeToLog( "Error        : *** bounce could not be created: " + ex );
            }
            // true even when no bounce could be made, so a mail that finally fails leaves the
            // queue in every case.
            return true;
        }
    }


    /**
     * the mail addresses in the text, e.g. "a@b" and "c@d" in "<a@b>;<c@d>;"
     */
    private final static Vector getAddresses( String text )
    {
        Vector result = new Vector();
        // Only tokens with an '@' after their first character count: "Ann <a@b>, @x" gives just
        // "a@b", since "@x" has the '@' at index 0.
        StringTokenizer tok = new StringTokenizer( text, "<>;, \"\t" );
        while( tok.hasMoreTokens() )
        {
            String token = tok.nextToken();
            if( token.indexOf( '@' ) > 0 )
            {
                result.addElement( token );
            }
        }
        return result;
    }


    private final void send( String sender, Vector receivers, String mail )
            throws Exception
    {
        // Thrown before any connection is opened, so deliver treats a mail with no receivers like
        // any other failure.
        if( receivers.isEmpty() )
        {
            throw new Exception( "no receiver" );
        }
        Socket s = new Socket( getConfiguration().getSMTPServer(), getConfiguration().getRemoteSMTPServerPort() );
        try
        {
            // A reply that takes longer than the configured delay throws, and deliver treats that
            // as a failed send.
            s.setSoTimeout( getConfiguration().getSenderReplyDelay() );
            BufferedReader in = new BufferedReader( new InputStreamReader( s.getInputStream() ) );
            PrintWriter out = new PrintWriter( s.getOutputStream() );

            getReply( in, '2' );
            // HELO names the first entry of the ';' list LocalDomain, e.g. "a.org" for
            // "a.org;b.org".
            command( out, in, "HELO " + new StringTokenizer( getConfiguration().getLocalDomain() + ";", ";" ).nextToken(), '2' );
            command( out, in, "MAIL FROM:" + sender, '2' );
            for( int i = 0; i < receivers.size(); i++ )
            {
                // Any refused receiver throws and stops the whole mail, even after other receivers
                // were accepted.
                command( out, in, "RCPT TO:<" + receivers.elementAt( i ) + ">", '2' );
            }
            // DATA must get a 3xx reply (354); every other step expects 2xx.
            command( out, in, "DATA", '3' );
            String[] lines = mail.split( "\n" );
            for( int i = 0; i < lines.length; i++ )
            {
                // A line starting with '.' gets one more dot, so body text cannot end the data
                // early; SmtpConnection.receiveData removes it again on the receiving side.
                out.print( ( lines[i].startsWith( "." ) ? "." : "" ) + lines[i] + "\r\n" );
            }
            command( out, in, ".", '2' );
            command( out, in, "QUIT", '2' );
        }
        finally
        {
            // The socket is closed on success and on every failure.
            s.close();
        }
    }


    private final void command( PrintWriter out, BufferedReader in, String cmd, char expected )
            throws Exception
    {
        writeToLog( "ClientRequest: --> " + cmd );
        out.print( cmd + "\r\n" );
        out.flush();
        getReply( in, expected );
    }


    /**
     * reads a (multiline) reply and throws when it does not start with the expected digit
     */
    private final void getReply( BufferedReader in, char expected )
            throws Exception
    {
        String input;
        do
        {
            input = in.readLine();
            if( input == null )
            {
                throw new Exception( "connection closed by SMTP server" );
            }
            writeToLog( "ServerReply  : <-- " + input );
        } while( input.length() > 3 && input.charAt( 3 ) == '-' );

        // Only the first digit is compared, e.g. '2' accepts 250 and 221.
        if( input.length() == 0 || input.charAt( 0 ) != expected )
        {
            throw new Exception( "SMTP server refused: " + input );
        }
    }


    private final void writeToLog( String msg )
    {
        ErrorReporter.getInstance().writeSenderMsg( msg );
    }


    /**
     * starts the Sender daemon; it is the Sender that getSender() returns from now on
     */
    public final static Sender startSender( ConfigurationManager aConfigurationManager )
    {
        Sender sender = new Sender( aConfigurationManager );
        // Set before the thread starts, so code that asks the configuration for the Sender, such
        // as SmtpConnection, wakes this instance.
        aConfigurationManager.setSender( sender );
        new Thread( sender, "Sender" ).start();
        return sender;
    }
}

package at.jps.mailserver;

import com.valmelio.jproject.mailserver.message.MailMessage;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;
import java.util.StringTokenizer;

/**
 * <p>Title: AutoresponderController.java</p>
 * <p>Description: Class to manage the autoreply objects.
 * The Autoreply message are stored in the usermailbox with the
 * special name AutoResponderReceiver + username.
 * To activate the Automessage send a mail
 * with the subject <username> <password> <on/off>
 * username and password from the user who wants to activate the
 * autoreplymessage.
 * On/off is the value to activate or deactivate the autoreply.
 * <br>
 * 
 * </p>
 */
public class AutoresponderController implements CFGUpdateable {

    /* Prefix for the automessage in the message store */
    private static final String AutoResponderReceiver = "autoresponder";

    /**
     * Null until updateCFG is called; every method reading the configuration needs it set first.
     */
    private ConfigurationManager ivConfigurationManager = null;
	
    private static AutoresponderController cvInstance = null;

    private AutoresponderController() {
    }

    /**
     * getInstance
     *
     * @return AutoresponderController singleton
     */
    public static final AutoresponderController getInstance() {
        if (cvInstance == null) {
            cvInstance = new AutoresponderController();
        }
        return cvInstance;
    }

    /**
     * getConfiguration()
     *
     * @returns ConfigrationManager
     */
    private final ConfigurationManager getConfiguration() {
        return ivConfigurationManager;
    }

    /**
     * updateCFG()
     * 
     * Implementation of the CFGUpdateable interface.
     * 
     * @param ConfigurationManager new object
     */
    public final void updateCFG(ConfigurationManager aConfigurationManager) {
        ivConfigurationManager = aConfigurationManager;
    }

    /**
     * get name of the autoresponder object used as storage for the messages
     * @returns String
     */
    public static final String getAutoResponderName () {
        return AutoresponderController.AutoResponderReceiver;	
    }

    /**
     * get the confirmationMessage message utilities
     * @param String receiver of the confimation message = sender of the command
     * @param String status to set
     */
	private final String getConfirmationMessage(String receiver, String status) {
		StringBuffer confirmtext = new StringBuffer(512);
		// Locale.US keeps day and month names in English whatever the default locale is.
		DateFormat formatter = new SimpleDateFormat("E, dd MMM yyyy HH:mm:ss z", Locale.US);
		String localDomains = getConfiguration().getLocalDomain();
		String localDomain = null;
		
		// Only the first of the ';'-separated local domains is used, e.g. "a.org;b.org" gives
		// a.org.
		int ix = localDomains.indexOf(';');
		if (ix >= 0) {
			localDomain = localDomains.substring(0, ix);
		}
		else {
			localDomain = localDomains;
		}
		confirmtext.append("From: <").append(AutoresponderController.AutoResponderReceiver).append("@").append(localDomain);
		confirmtext.append(">\nTo: ").append(receiver);
		confirmtext.append("\nSubject: Request confirmation: Autoresponder status = ").append(status);
		confirmtext.append("\nDate: ").append(formatter.format(new Date()));
		confirmtext.append("\n\nDear Java Mail Server user,\n\nThis is a confirmation message for your recent request.");
		confirmtext.append("\nThese settings stay active until you modify them again.");
		confirmtext.append("\n\nHave a nice day.");
		return confirmtext.toString();
	}
	
    /**
     * autoReply()
     *
     * execute an autoreply for the user passed as parameter if an autoreply is currently set.
     * 
     * @param username String (the local user)
     * @returns boolean if an autoreply mail was send to an remote user (in case of local message delivery the returnvalue will be false)
     */
    public final boolean autoReply(String username)  throws java.lang.Exception {
		
        // first check if an autoreply exists
        // if not return without further processing
        if (!checkForAutoreplyMessage(username)) {
	    return false;
        }
        MailMessage m = getAutoreplyMessage(username);
        String Receiver = null;
        String Receivername = null;
        boolean localreply = false;
		
        // The bytes use the platform default charset, and the reader decodes with the same
        // default.
        ByteArrayInputStream msg = new ByteArrayInputStream(m.getMessage().getBytes());
        BufferedReader msgreader = new BufferedReader(new InputStreamReader(msg));
        String line = null;
        // extract the from fields from the mimeheader
        while ((line = msgreader.readLine()) != null) {
            if (line.toUpperCase().startsWith("FROM:") || line.toUpperCase().startsWith("REPLYTO:")) {
                // Without angle brackets Receiver stays null and no reply goes out; with brackets
                // but no '@' Receiver is set and the reply is treated as remote.
                try {
                    StringTokenizer tok = new StringTokenizer(line, "<>");
                    tok.nextToken();
                    Receiver = tok.nextToken();
                    tok = new StringTokenizer(Receiver, "<@>");
                    Receivername = tok.nextToken().toLowerCase();
                    String domain = tok.nextToken();
                    // The domain is matched case-insensitively against every local domain.
                    if (Arrays.asList(getConfiguration().getLocalDomain().toLowerCase().split(";")).contains(domain.toLowerCase())) {
                        localreply = true;
                    }
                } catch (Exception e) {
		}
                break;
            }
        }
        msg.close();
        msgreader.close();
        if ((Receiver == null) || (Receiver.length() == 0)) {
	    // autoreply message must have from field !
	    return false;
        }

        StringBuffer newMsg = null;
        if (localreply) {
	    newMsg = new StringBuffer("");
        }
        else {
	    newMsg = new StringBuffer("<").append(AutoresponderController.AutoResponderReceiver).append("@");
	    newMsg.append(getConfiguration().getLocalDomain().split(";")[0]).append(">\n");
	}
        ByteArrayInputStream msg2 = new ByteArrayInputStream(m.getMessage().getBytes());
        BufferedReader msgreader2 = new BufferedReader(new InputStreamReader(msg2));
        line = null;
        // create the new message as copy from the usermessage
        // but with the correct from and reply to fields
        boolean startupskipped = false;
        while ((line = msgreader2.readLine()) != null) {
            // insert additional sendto field, which is not allowed as mimeheader
            // we do this line only if the message will be delivered remote
            // else skip this field again
            if (line.toUpperCase().startsWith("MESSAGE-ID:")) {
	    	if (!localreply) {
                    newMsg.append("<").append(Receiver).append(">;\n");
	        }
            	startupskipped = true;
            }
            if (line.toUpperCase().startsWith("FROM:")) {
                // insert the from field as the autoreply user
                line = "From: \"Autoresponder\" <autoresponder@" + getConfiguration().getLocalDomain().split(";")[0] + ">";
                startupskipped = true;
            }
            else if (line.toUpperCase().startsWith("TO:")) {
                line = "To: <" + Receiver + ">";
            }
            else if (line.toUpperCase().startsWith("SUBJECT:")) {
                DateFormat formatter = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM, Locale.getDefault());
                line = "Subject: Autoresponse Message (" + formatter.format(new Date()) + ")";
            }
            if (line.toUpperCase().startsWith("DATE:")) {
                // exchange the old date with a new
                DateFormat formatter = new SimpleDateFormat("E, dd MMM yyyy HH:mm:ss z", Locale.US);
                line = "Date: " + formatter.format(new Date());
            }
            if (startupskipped) {
                newMsg.append(line).append("\n");
            }
        }
        msgreader2.close();
        msg2.close();
        // now save the new message in the queue
        getConfiguration().getMessageHandler().saveMessage((localreply ? getConfiguration().getReceiverName(Receivername) : Sender.getOutgoingMailQueueName()), newMsg.toString());
        ErrorReporter.getInstance().writeStatusMsg("Autoresponse send to <" + Receiver + "> for local user: " + username);
        return (!localreply); // return true if message has to be send remote -> it is queued
    }

    /**
     * check if the specified user has an autoreply message.
     * @param username String user to check
     * @returns boolean true if message available
     */
    private final boolean checkForAutoreplyMessage(String username) {
        // The mailbox name is the prefix plus the user name unchanged, e.g. "autoresponderjoe".
        return getConfiguration().getMessageHandler().getNrOfMessages(new StringBuffer().append(AutoresponderController.getAutoResponderName()).append(username).toString()) > 0;
    }

    /**
     * remove an autoreply message.
     * @param username String user
     */
    private final void removeAutoreplyMessage(String username) {
            MailMessage m = getAutoreplyMessage(username);
            if (m != null) {
	            getConfiguration().getMessageHandler().deleteMessage(m);
            }
    }
    
    
    /**
     * get an autoreply message.
     * @param username String user
     * @returns MailMessage or null if not found
     */
    private final MailMessage getAutoreplyMessage(String username) {
        // get the oldest
        MailMessage res[] = getConfiguration().getMessageHandler().getMessages(new StringBuffer().append(AutoresponderController.getAutoResponderName()).append(username).toString());
        if (res != null && res.length > 0) {
		    // Only the first message returned is considered; null when getNextMessage reports
		    // false.
		    if (getConfiguration().getMessageHandler().getNextMessage(res[0])) {
		        return res[0];
			}
			else
				return null;
        }
        else {
	        return null;
		}
    }

    /**
     * parse a message and act according to the message.
     * the message has to be a complete mimemessage with a from field and
     * a subject containing username, password and on/off
     * @param filename String mailmessage containing the from and subject fields
     */
    public final void manageAutoresponder(String filename)  throws java.lang.Exception {
        boolean isValidUser = false;
        String username = null;
        String func = null;
        boolean localreply = false;
        String Receivername = null;
        String ConfirmationReceiver = null;
		
        // locate the username in the header of the mail message
        BufferedReader file = new BufferedReader(new FileReader(filename));
        String line = null;
        // A later From: line before the Subject: line overwrites the earlier sender.
        while ((line = file.readLine()) != null) {
            if (line.toUpperCase().startsWith("FROM:")) {
                try {
                    StringTokenizer tok = new StringTokenizer(line, "<>");
                    tok.nextToken();
                    ConfirmationReceiver = tok.nextToken();
                    tok = new StringTokenizer(ConfirmationReceiver, "<@>");
                    Receivername = tok.nextToken().toLowerCase();
                    String domain = tok.nextToken();
                    if (Arrays.asList(getConfiguration().getLocalDomain().toLowerCase().split(";")).contains(domain.toLowerCase())) {
                        localreply = true;
                    }
                }
                catch (RuntimeException e) {
                }
                continue;
            }
            if (line.toUpperCase().startsWith("SUBJECT:")) {
                // line contains the following "Subject: username password on/off"
                StringTokenizer st = new StringTokenizer(line, " ;");
                try {
                    st.nextToken();
                    username = st.nextToken().toLowerCase();
                    String pwd = st.nextToken();
                    func = st.nextToken().toLowerCase();
                    if (getConfiguration().getUserHandler().getPassword(username).equals(pwd)) {
                        isValidUser = true;
                    }
                } catch (RuntimeException e) {
                }
                // Parsing stops at the first Subject: line, so a From: line after it is never read
                // and no confirmation is sent.
                break;
            }
        }
        file.close();
        if (isValidUser) {
	        String status = null;
            // "on" replaces the stored reply: at most one earlier message is removed, then this
            // command mail itself is saved as the new autoreply text.
            if (func.equals("on")) {
	            // first remove the last message from the "mailbox"
        	    removeAutoreplyMessage(username);
				getConfiguration().getMessageHandler().saveMessage(filename, new StringBuffer().append(AutoresponderController.getAutoResponderName()).append(getConfiguration().getReceiverName(username)).toString(), null, null);
				status = "ON";
            }
            else if (func.equals("off")) {
				removeAutoreplyMessage(username);
				status = "OFF";
			}
			// send a confirmation message to the sender of the command
			if (ConfirmationReceiver != null) {
				// Same routing as in autoReply: local senders get the confirmation in their
				// mailbox, others through the outgoing queue.
				getConfiguration().getMessageHandler().saveMessage(((localreply) ? getConfiguration().getReceiverName(Receivername) : Sender.getOutgoingMailQueueName()), getConfirmationMessage(ConfirmationReceiver, status));
				ErrorReporter.getInstance().writeStatusMsg("Autoresponse for local user: " + username + " Status changed to : " + status);
                }
			
        }
        // no user or wrong password -> ignore the message
    }
}

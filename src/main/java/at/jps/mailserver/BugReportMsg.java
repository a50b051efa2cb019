package at.jps.mailserver;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.StringTokenizer;

/**
 * <p>Title: BugReportMsg.java</p>
 * <p>Description: Supportclass to build Bug reports to be send to the
 * administrator of the mailserver.<br/>
 * If there are independand messages to be send to the administrator use either
 * exceptions or a special message file for them.
 * </p>
 * <p>Description: Class to generate bugMessage messages as MIME formated text.
 * </p>
 */

class BugReportMsg {
    
	/*
	 * Private constructor to prevent this class from getting instantiated.
	 * As we want to create kind of bundle of functions the whole class is static
	 */
	private BugReportMsg() {
	}
	
	
    /**
     * createUndeliverableReplyMessgae()
     * Method to create an errormessage for local users if the message could not
     * be delivered to the remote site.
     * In most cases this is an error in the mailadress.
     * 
     * 
     * @param sender java.lang.String the implementation transforms the
     * sender string into an java.util.StringTokenizer.
     * @param receiver java.lang.String with the bad receiver name
     * @param subject java.lang.String to be set into the reply message.
     * @param messageReader java.io.BufferedReader with the original file, expected to
     * start at the initial position for the read-ahead.
     * @param configuration ConfigurationManager 
     */
    public static void createUndeliverableReplyMessgae(String sender, String receiver,
                            String subject, BufferedReader messageReader, ConfigurationManager configuration) {

        // Locale.US keeps day and month names in English.
        SimpleDateFormat dateFormat = new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss (z)", Locale.US);
        File tempFile = null;
        PrintWriter fileWriter = null;
        StringTokenizer stringtokenizer = new StringTokenizer(sender, "<@>");
        if (!stringtokenizer.hasMoreTokens()) {
            // an empty reverse path ("<>", as bounces have) gets no bounce
            return;
        }
        String senderName = configuration.getReceiverName(stringtokenizer.nextToken());
        try {
            // create the temp file to be added to the directory of the received mails
            tempFile = File.createTempFile("jms", null);
            fileWriter = new PrintWriter(new BufferedWriter(new FileWriter(tempFile)));
            fileWriter.write("From: Java Mail Server <JMailSrv@" + configuration.getLocalDomain() + ">\n");
            fileWriter.write("Reply-To: " + senderName + " " + sender + "\n");
            fileWriter.write("To: " + senderName + " " + sender + "\n");
            fileWriter.write("Subject: " + subject + "\n");
            fileWriter.write("Date: " + dateFormat.format(new Date()) + "\n");
			
            // alternative contents, will be added here
            fileWriter.write("MIME-Version: 1.0\n");
            // Each part starts with "--" plus the boundary value, hence the six dashes on the
            // delimiter lines; the final delimiter also ends with "--".
            fileWriter.write("Content-Type: multipart/mixed;\n");
            fileWriter.write("        boundary=\"----=_NextPart_000_0001.JMS\"\n");
            fileWriter.write("Importance: High\n \n");
            fileWriter.write("------=_NextPart_000_0001.JMS\n");
            fileWriter.write("Content-Type: text/plain;\n");
            fileWriter.write("        charset=\"iso-8859-1\"\n");
            fileWriter.write("Content-Transfer-Encoding: 7bit\n\n");
            fileWriter.write("Dear " + senderName + ",\n \n");
            fileWriter.write("the attached message could not be livered to: " + receiver + "\n \n");
            fileWriter.write("please check the address of the receiver and try again !");
            fileWriter.write("\n \n \nIf you think this is a bug please send a detailed description to\n");
            fileWriter.write("mailto:JMailSrv@mailserver.example \n \n");
            fileWriter.write("Thank you very much.\n \n");
            fileWriter.write("Java Mail Server\n");
            fileWriter.write("by Alex Sample\n");
            fileWriter.write("Sample Labs\n\n");
			
            // attach the original bounced message as attachement
            fileWriter.write("------=_NextPart_000_0001.JMS\n");
            // The original message is attached line by line as an embedded message part.
            fileWriter.write("Content-Type: message/rfc822\n");
            fileWriter.write("Content-Transfer-Encoding: 7bit\n");
            fileWriter.write("Content-Disposition: attachment\n\n");
            // start to read the message in from begin
            // and so on to till the end of the file.
            messageReader.reset();
            String line = null;
            do {
                line = messageReader.readLine();
                if (line != null) {
                    fileWriter.write(line + "\n");
                }
            } while (line != null);
            fileWriter.write("\n------=_NextPart_000_0001.JMS--\n");
            // Flushed before saveMessage so the file holds the whole text when it is read.
            fileWriter.flush();
            // add the file to the queue for the local user
            configuration.getMessageHandler().saveMessage(tempFile.getAbsolutePath(), senderName, null, null);
        } catch (Exception ioe) {
            // in case of an error we just "swallow" it and return
            return;
        } finally {
            try {
                if (fileWriter != null) {
                    fileWriter.close();
                }
            } catch (Exception efinal) {};
            // The temp file is deleted in every case, also right after saveMessage, so saveMessage
            // has to be finished with the file when it returns.
            if (tempFile != null) {
                tempFile.delete();
            }
        }
    }
	
	
    /**
     * create an Exception Alert Message as MIME formated text.
     * The message is addressed to the local mailserveradministrator so that the administrator
     * can be informed during normal operation
     *
     * @param t Throwable
     * @param configuration ConfigurationManager 
     */
	public static String createExceptionAlertMessage(Throwable t, ConfigurationManager configuration) {
        // Only builds the text, leaving delivery to the caller; the alert carries t.toString(),
        // not the stack trace.
        StringBuffer msg = new StringBuffer("From: \"Java Mail Server\" <JMailSrv@");
        SimpleDateFormat dateFormat = new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss Z (z)", Locale.US);
        Throwable info = t;
 
        msg.append(configuration.getLocalDomain()).append(">\n");
		msg.append("Reply-To: <JMailSrv@mailserver.example>\n");
        msg.append("To: Mail Administrator <").append(configuration.getAdmin()).append("@").append(configuration.getLocalDomain()).append(">\n");
        msg.append("Subject: Error message from Java-Mail Server\n");
        msg.append("Date: ").append(dateFormat.format(new Date())).append("\n");
  
        // alternative contents, will be added here
        msg.append("MIME-Version: 1.0\n");
        msg.append("Content-Type: multipart/alternative;\n");    
        msg.append("        boundary=\"----=_NextPart_000_0004_01BFB84E.28FE0840\"\n");    
        msg.append("Importance: High\n\n");
        msg.append("This is a multi-part message in MIME format.\n");
        msg.append("------=_NextPart_000_0004_01BFB84E.28FE0840\n");
        msg.append("Content-Type: text/plain;\n");
        msg.append("        charset=\"iso-8859-1\"\n");
        msg.append("Content-Transfer-Encoding: 7bit\n\n");    
        msg.append("Dear Mailserver administrator,\n \n");
        msg.append("an exception happend during mailprocessing:\n \n");
        msg.append(info.toString());
        msg.append("\n \n \nIf you think this is a bug please send a detailed description to\n");
        msg.append("mailto:JMailSrv@mailserver.example or simply reply to this mail\n \n");
        msg.append("Thank you very much and sorry for the error.\n \n");
		msg.append("for updates please visit\n");
		msg.append("http://www.mailserver.example/java/tools/mailserver.html\n\n");
        // Closing delimiter: boundary with a leading and a trailing "--", ending the single text
        // part.
        msg.append("------=_NextPart_000_0004_01BFB84E.28FE0840--\n");
        msg.append("");

		return msg.toString();
    }
}

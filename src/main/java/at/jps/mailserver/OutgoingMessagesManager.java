/*
 * Keeps the queue of outgoing messages the sender still has to deliver, each a MessageInfo with a
 * message id and its receivers. The queue is persisted as a gzip-compressed serialized Vector in
 * the file jms.omi under the configuration home. The first getInstance call loads that file, drops
 * entries whose message no longer exists in the message handler, and then triggers the sender or
 * logs that none is running. addMessage appends and rewrites the file, while removeMessage changes
 * only memory until the next save.
 */
package at.jps.mailserver;

import com.valmelio.jproject.mailserver.message.MessageHandler;
import com.valmelio.jproject.mailserver.message.MessageInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Vector;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class OutgoingMessagesManager
{
    private static final String FILENAME      = "jms.omi";
    private static OutgoingMessagesManager cvInstance = null;
    private Vector ivMessagesToSend;
    private ConfigurationManager ivConfigurationManager;
    /**
     * Set once by the constructor; triggerProcessing calls its processMail.
     */
    Sender sender;

    private OutgoingMessagesManager(ConfigurationManager configurationManager,Sender sender)
    {
           this.sender              = sender;

           // Must run before initialize, which reads the home directory and message handler from
           // this configuration.
           updateCFG(configurationManager);
           initialize();
           
           // When no sender runs, the loaded entries stay queued and only their count is logged.
           if (!ivConfigurationManager.isSenderRunning())
           {
              ErrorReporter.getInstance().writeSenderMsg("Outgoing Mail ! but no sender : " + ivMessagesToSend.size());
           }
           else
           {
           	triggerProcessing();
           }
    }
    
    
    /**
     * Does nothing on an empty queue; otherwise calls processMail once whatever the count, e.g. 3
     * queued entries give one call and a log line showing 3.
     */
    public void triggerProcessing()
    {
		if (ivMessagesToSend.size()>0)
		{
			sender.processMail();
			ErrorReporter.getInstance().writeSenderMsg("Outgoing Mail ! sender triggered : " + ivMessagesToSend.size());
		}
	}

    /**
     * The arguments are used only on the first call; later calls return the existing instance and
     * ignore them, so updateCFG is the way to swap configuration.
     */
    public static OutgoingMessagesManager getInstance(ConfigurationManager configurationManager,Sender sender)
    {
           if (cvInstance==null)
           {
                cvInstance=new OutgoingMessagesManager(configurationManager,sender);
           }
           return cvInstance;
    }

    private final ConfigurationManager getConfiguration()
    {
        return ivConfigurationManager;
    }
    
    /**
     * Only replaces the reference without reloading the queue; later saves then go to the new home
     * directory.
     */
    public void updateCFG(ConfigurationManager aConfigurationManager)
    {
        ivConfigurationManager=aConfigurationManager;
    }

    private void initialize()
    {
        String filename=getConfiguration().getHome()+File.separator+FILENAME;
        File fileTest=new File(filename);
        // Any existing path enters here; if reading fails, the catch logs it and the queue falls
        // back to empty below.
        if ( (fileTest.isFile()) || (fileTest.exists()) )
        {
                ObjectInputStream in=null;
                FileInputStream fileIn=null;
                try
                {
                    // the file is written gzip-compressed by saveInformation
                    in=new ObjectInputStream(new GZIPInputStream(fileIn=new FileInputStream(filename)));
                    // A stored object that is not a Vector raises ClassCastException, which is
                    // caught and logged like any read error.
                    ivMessagesToSend=(Vector)in.readObject();
                }
                catch (Exception x)
                {
                    x.printStackTrace();
                    ErrorReporter.getInstance().writeSenderMsg("MessageInformationfile <"+filename+"> could not be read: "+x.toString());
                }
                finally
                {
                    // Closing the object stream also closes the wrapped file stream; fileIn is
                    // closed directly only when building the wrapper failed, e.g. on a bad gzip
                    // header.
                    try { if (in != null) in.close(); else if (fileIn != null) fileIn.close();} catch (Exception ignored) {}
                }
                // Still null when the read failed.
                if (ivMessagesToSend==null)
                {
                    ivMessagesToSend=new Vector();
                }

                // MessageId vs Postbox contents validate
                Vector validatedEntries=new Vector(100);
                MessageHandler messagehandler=ivConfigurationManager.getMessageHandler(); 
                // Keeps queue order: for entries A, B, C where B's message is gone, the result is
                // A, C and B is logged.
                for (int i=0;i<ivMessagesToSend.size();i++)
                {
                    MessageInfo messageInfo=(MessageInfo) ivMessagesToSend.get(i);
                    if ( messagehandler.existsMessage( messageInfo.getMessageId() ) )
                    {
                    	validatedEntries.add(messageInfo);
                    }
                    else
                    {
                        ErrorReporter.getInstance().writeSenderMsg("Outgoing Mail Information discarted : " + messageInfo.getMessageId() );
                    }
                }
                // replace List
                ivMessagesToSend=validatedEntries;
        }
        else
        {
                ivMessagesToSend=new Vector();
        }
    }

    /**
     * Rewrites the whole queue on every add; a failed write is only logged and the entry still
     * stays in memory.
     */
    public void addMessage(String messageId,Vector receivers)
    {
        ivMessagesToSend.add(new MessageInfo(messageId,receivers));
        saveInformation();
    }

    /**
     * Removes the first entry equal to the argument; the file keeps it until the next save.
     */
    void removeMessage(MessageInfo messageInfo)
    {
           ivMessagesToSend.removeElement(messageInfo);
    }

    /**
     * Saves first, then returns the live queue itself, so a caller's changes act on the queue
     * directly.
     */
    Vector getMessages()
    {
        saveInformation();
        return ivMessagesToSend;
    }

    void saveInformation()
    {
        String filename=getConfiguration().getHome() + File.separator + FILENAME;
        ObjectOutputStream out = null;
        try
        {
            // FileOutputStream truncates the file, so each save replaces the previous contents
            // completely.
            out=new ObjectOutputStream(new GZIPOutputStream(new FileOutputStream(filename)));
            out.writeObject(ivMessagesToSend);
        }
        catch (Exception x)
        {
            ErrorReporter.getInstance().writeSenderMsg("MessagaeInformationfile <"+filename+"> could not be written: "+x.toString());
        }
        finally
        {
            // Closing finishes the gzip trailer; without it the file could not be read back.
            try { if (out != null) out.close(); } catch (Exception ignored) {}
        }
    }

}

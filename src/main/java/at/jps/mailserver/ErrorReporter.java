/*
 * Routes log messages to six separate log files: POP3, SMTP, sender, fetcher, status and mail
 * transactions. Each file is written through its own LogFileWriter, opened lazily on the first
 * accepted message. One shared instance holds the current ConfigurationManager, which decides per
 * channel whether logging is enabled and which file to use, so updateCFG must receive a
 * configuration before any write method is called. Replacing the configuration discards the open
 * writers, so the following messages go to the files the new configuration names. Transaction
 * lines are also handed to one optional listener.
 */
package at.jps.mailserver;

public final class ErrorReporter
        implements CFGUpdateable
{
    /**
     * Single shared reporter, created by the first getInstance call and returned by every later
     * one.
     */
    private static ErrorReporter instance = null;
    /**
     * Each writer stays null until its channel first logs a message, and updateCFG resets it to
     * null.
     */
    private LogFileWriter         ivPop3LogWriter;
    private LogFileWriter         ivSmtpLogWriter;
    private LogFileWriter         ivSenderLogWriter;
    private LogFileWriter         ivFetcherLogWriter;
    private LogFileWriter         ivStatusLogWriter;
    private LogFileWriter         ivTXLogWriter;
    private ConfigurationManager  ivConfigurationManager;
    /**
     * At most one listener at a time: setTXMsgListener replaces it and removeTXMsgListener clears
     * it.
     */
    private TXMsgListener         ivTXlistener = null;

    /**
     *  Constructor for the ErrorReporter object
     *
     */
    private ErrorReporter()
    { }


    private final ConfigurationManager getConfiguration()
    {
        return ivConfigurationManager;
    }


    /**
     * The configuration is stored even when null, but only a non-null one drops the writers. Each
     * log then reopens on its next message at the path taken from the new configuration, for
     * example after a reload that changes the POP3 log file.
     */
    public void updateCFG( ConfigurationManager cm )
    {
        ivConfigurationManager = cm;

        // only write to new Logfiles
        if( cm != null )
        {
            ivPop3LogWriter = null;
            ivSmtpLogWriter = null;
            ivSenderLogWriter = null;
            ivFetcherLogWriter = null;
            ivStatusLogWriter = null;
            ivTXLogWriter = null;
        }
    }


    /**
     *  Gets the instance attribute of the ErrorReporter object
     *
     *@return    The instance value
     */
    public final static ErrorReporter getInstance()
    {
        if( instance == null )
        {
            instance = new ErrorReporter();
        }

        return instance;
    }


    public final void writePop3Msg(String msg)
    {
        // The enabled switch is checked first, so a disabled channel neither writes nor opens its
        // file.
        if( !getConfiguration().isPOP3LogFileEnabled() )
        {
            return;
        }

        if( msg == null )
        {
            return;
        }

        // The first accepted message opens the file and writes a start marker, so every new
        // writer, including one after a reload, begins with that line.
        if( ivPop3LogWriter == null )
        {
            ivPop3LogWriter = new LogFileWriter(getConfiguration().getPOP3LogFile(), "", "");
            ivPop3LogWriter.write("--- POP3 Messagelog started ---");
        }

        if( ivPop3LogWriter != null )
        {
            ivPop3LogWriter.write(msg);
        }
    }


    /**
     * Appends the severity after " <- ": ("Connection closed", "Error") gives "Connection closed
     * <- Error", and a null severity becomes the text "null". A null msg is dropped here because
     * concatenation would turn it into "null <- ..." and pass the one-argument null check.
     */
    public final void writePop3Msg(String msg, String severity)
    {
        if( msg == null )
        {
            return;
        }
        writePop3Msg( "" + msg + " <- " + severity );
    }


    /**
     * Same steps as writePop3Msg, using the SMTP switch and file.
     */
    public final void writeSmtpMsg(String msg)
    {
        if( !getConfiguration().isSMTPLogFileEnabled() )
        {
            return;
        }

        if( msg == null )
        {
            return;
        }

        if( ivSmtpLogWriter == null )
        {
            ivSmtpLogWriter = new LogFileWriter(getConfiguration().getSMTPLogFile(), "", "");
            ivSmtpLogWriter.write("--- SMTP Messagelog started ---");
        }

        if( ivSmtpLogWriter != null )
        {
            ivSmtpLogWriter.write(msg);
        }
    }


    public final void writeSmtpMsg(String msg, String severity)
    {
        if( msg == null )
        {
            return;
        }
        writeSmtpMsg( "" + msg + " <- " + severity );
    }


    /**
     * Same steps as writePop3Msg, using the sender switch and file.
     */
    public final void writeSenderMsg(String msg)
    {
        if( !getConfiguration().isSenderLogFileEnabled() )
        {
            return;
        }

        if( msg == null )
        {
            return;
        }

        if( ivSenderLogWriter == null )
        {
            ivSenderLogWriter = new LogFileWriter(getConfiguration().getSenderLogFile(), "", "");
            ivSenderLogWriter.write("--- Sender Messagelog started ---");
        }

        if( ivSenderLogWriter != null )
        {
            ivSenderLogWriter.write(msg);
        }
    }


    public final void writeSenderMsg(String msg, String severity)
    {
        if( msg == null )
        {
            return;
        }
        writeSenderMsg( "" + msg + " <- " + severity );
    }


    /**
     * Same steps as writePop3Msg, using the fetcher switch and file; Fetcher sends all its
     * protocol traces here.
     */
    public final void writeFetcherMsg(String msg)
    {
        if( !getConfiguration().isFetcherLogFileEnabled() )
        {
            return;
        }

        if( msg == null )
        {
            return;
        }

        if( ivFetcherLogWriter == null )
        {
            ivFetcherLogWriter = new LogFileWriter(getConfiguration().getFetcherLogFile(), "", "");
            ivFetcherLogWriter.write("--- Fetcher Messagelog started ---");
        }

        if( ivFetcherLogWriter != null )
        {
            ivFetcherLogWriter.write(msg);
        }
    }


    public final void writeFetcherMsg(String msg, String severity)
    {
        if( msg == null )
        {
            return;
        }
        writeFetcherMsg( "" + msg + " <- " + severity );
    }


    public final void writeStatusMsg(String msg)
    {
        if( !getConfiguration().isStatusLogFileEnabled() )
        {
            return;
        }

        if( msg == null )
        {
            return;
        }

        // Unlike the POP3, SMTP, sender and fetcher logs, the status log gets no start marker
        // line.
        if( ivStatusLogWriter == null )
        {
            ivStatusLogWriter = new LogFileWriter(getConfiguration().getStatusLogFile(), "", "");
        }

        if( ivStatusLogWriter != null )
        {
            ivStatusLogWriter.write(msg);
        }
    }


    public final void writeStatusMsg(String msg, String severity)
    {
        if( msg == null )
        {
            return;
        }
        writeStatusMsg( "" + msg + " <- " + severity );
    }


    /**
     *  writes the Message to the mail transaction logfile
     *  no heading will be written (see LogFileWriter for details)
     *
     *@param  msg  the transaction line
     */
    public final void writeTXMsg(String msg)
    {
        // Requires a configuration set through updateCFG, since the enabled switch is read from
        // it.
        if( !getConfiguration().isTransactionLogFileEnabled() )
        {
            return;
        }

        if( msg == null )
        {
            return;
        }

        if( ivTXLogWriter == null )
        {
            ivTXLogWriter = new LogFileWriter(getConfiguration().getTransactionLogFile(), "", "");
            // we want no starting position - only a readable data line !
        }

        if( ivTXLogWriter != null )
        {
            // Each line is prefixed with the writer's date string, so the file holds only
            // timestamped transaction records.
            String line = "" + ivTXLogWriter.getDateString() + msg;
            ivTXLogWriter.write(line);
            
            // inform listeners
            if( ivTXlistener != null )
            {
              // The listener runs on the logging caller's thread right after the write and
              // receives the same line with a trailing newline.
              ivTXlistener.lineAdded(  line + "\n" );
            }
        }
    }


    /**
     *  Sets the tXMsgListener attribute of the ErrorReporter object
     *
     *@param  aListener  The new TXMsgListener value
     */
    public final void setTXMsgListener(TXMsgListener aListener)
    {
        ivTXlistener = aListener;
    }


    /**
     *  Removes the tXMsgListener attribute of the ErrorReporter object
     *
     */
    public final void removeTXMsgListener()
    {
        ivTXlistener = null;
    }

}

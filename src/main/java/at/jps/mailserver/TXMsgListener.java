package at.jps.mailserver;

/**
 * informed by the ErrorReporter about each line written to the transaction log
 */
public interface TXMsgListener
{
    void lineAdded( String line );
}

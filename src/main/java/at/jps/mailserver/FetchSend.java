/*
 * Command-line entry: loads the default configuration, passes it to the error reporter and
 * autoresponder, prints it, then starts a Sender thread and a Fetcher with delay -1, which fetches
 * only once.
 */
package at.jps.mailserver;

public final class FetchSend
{
    public static void main( String args[] )
    {
        System.out.println( "Java Fetcher and Sender Version 0.93 (c) 1998 Sample Works" );
        System.out.println( "adapted 1999 by Jane Doe" );

        try
        {
            ConfigurationManager cm = ConfigurationManager.getDefaultInstance();
            ErrorReporter.getInstance().updateCFG( cm );
            AutoresponderController.getInstance().updateCFG( cm );
            System.out.println( cm );
            (new Thread(new Sender(cm))).start();
            (new Fetcher(cm,-1)).start();
        }
        catch( Exception ex )
        {
            System.err.println( ex );
        }
    }
}

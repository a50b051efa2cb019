package at.jps.mailserver;

import java.util.Vector;

/**
 * decides whether the SMTP server accepts a mail (class named by SMTP.filterClass)
 */
public interface IncomingMailFilter
{
    /**
     * Returning false makes SmtpConnection answer 550 for this receiver; subject arrives there as
     * null.
     */
    boolean allowMessageToBeReceived( String sender, String receiver, String subject, Vector localDomains );
}

package at.jps.mailserver;

/**
 * informed by MailStatistic whenever a mail count or size changes
 */
public interface MailStatisticsListener
{
    void incomingMailAmountChanged( long newNumber );

    void incomingMailSizeChanged( long newSize );

    void outgoingMailAmountChanged( long newNumber );

    void outgoingMailSizeChanged( long newSize );
}

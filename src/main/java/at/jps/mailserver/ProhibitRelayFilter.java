/*
 * Relay check that accepts a message only when the sender's or the receiver's domain matches a
 * local domain, ignoring case. The domain is taken as the second token of the address split on
 * '<', '@' and '>'. Any failure while parsing or matching is logged and leads to rejection.
 */
package at.jps.mailserver;

import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.Vector;

public class ProhibitRelayFilter implements IncomingMailFilter
{

    /**
     * Linear scan that stops at the first match; an empty list gives false.
     */
    private boolean isDomainInLocalDomains(String destinationDomain,Vector localDomains)
    {
        boolean result=false;

        Iterator iterator=localDomains.iterator();
        System.out.println("-> "+localDomains);
        while (iterator.hasNext() && (!result))
        {
            String localDomain=(String) iterator.next();
            System.out.println("-> "+localDomain);
            if (destinationDomain.equalsIgnoreCase(localDomain))
            {
                result=true;
            }
        }
        return result;
    }



    public boolean allowMessageToBeReceived(String sender, String receiver, String subject, Vector localDomains)
    {
        boolean allow=false;

        try
        {
            System.out.println(sender+" - "+receiver);
            StringTokenizer stringtokenizer=new StringTokenizer(sender,"<@>");
            String name=stringtokenizer.nextToken();
            String senderDomain=stringtokenizer.nextToken();
            stringtokenizer=new StringTokenizer(receiver,"<@>");
            name=stringtokenizer.nextToken();
            String receiverDomain=stringtokenizer.nextToken();
            System.out.println(senderDomain+" - "+receiverDomain);

            // sender or receiver has to be in domain-list
            if (isDomainInLocalDomains(receiverDomain,localDomains) || isDomainInLocalDomains(senderDomain,localDomains))
            {
                allow=true;
            }

            if (allow)
            {
                ErrorReporter.getInstance().writeSmtpMsg("mail checked from '"+sender+" ("+senderDomain+")' to '"+receiver+" ("+receiverDomain+")'");
            }
            else
            {
                ErrorReporter.getInstance().writeSmtpMsg("mail checked from '"+sender+" ("+senderDomain+")' to '"+receiver+" ("+receiverDomain+")'");
            }
            ErrorReporter.getInstance().writeSmtpMsg("mail processing "+(allow?"allowed":"prohibited"));
        } catch (Exception x)
        {
            // allow is still false here, so any exception results in rejection.
            ErrorReporter.getInstance().writeSmtpMsg("Exception in <allowMessageToBeReceived>="+x.toString(),"Error");
        }

        return allow;
    }
}

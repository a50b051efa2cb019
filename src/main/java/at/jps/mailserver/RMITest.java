/*
 * Command-line check that obtains the remote admin instance for localhost, printing only
 * exceptions.
 */
package at.jps.mailserver;

public class RMITest
{

   public static void main(String args[])
   {
        try
        {
               MailServerAdminImpl.getRemoteInstance("localhost");
        }
        catch (Exception x)
        {
               System.out.println("Exception = "+x.toString());
        }
    }
}

/*
 * Prints 10000 numbered addresses of the form x<i>@list.example, for i from 0 to 9999, to standard
 * output.
 */
package at.jps.mailserver;

public class CreateMailingList
{
  private final static int MAX = 10000;

  static void createEntries()
  {
    for( int i = 0; i < MAX; i++ )
    {
      String address = (new StringBuffer( "x" ).append( i ).append("@list.example" )).toString();
      System.out.println(address);
    }
  }

  //----------------------------------------------------------------------
  public static void main(String[] args)
  {
    createEntries();
  } // ~main(String[])
}   // ~CreateMailingList

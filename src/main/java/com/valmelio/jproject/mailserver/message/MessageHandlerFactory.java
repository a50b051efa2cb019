package com.valmelio.jproject.mailserver.message;

import at.jps.mailserver.ConfigurationManager;

//This is an implementation of the MessageHandler factory
//it's running as singleton

public class MessageHandlerFactory
{
  private static MessageHandlerFactory cvInstance = null;
  private static MessageHandler cvMessageHandler = null;
  private MessageHandlerFactory() {};


  public static final MessageHandlerFactory getInstance()
  {
     // The check and assignment are not synchronized, so concurrent first calls may each build an
     // instance.
     if (cvInstance == null)
     {
       cvInstance = new MessageHandlerFactory();
     }

     return cvInstance;
  }
  
  /**
   * 
   *   returns the shared MessageHandler, creating it from the $ConfigurationManager on first use
   */

  public final MessageHandler getMessageHandler(ConfigurationManager configurationManager)
  {
      // Created once and then shared; a JDBC handler that fails to connect is dropped, so the file
      // handler is the fallback.
      if (cvMessageHandler == null)
      {
          //try the JDBC handler if it is enabled
          if(configurationManager.isJDBCEnabled()){
			cvMessageHandler = new MessageHandlerJDBC(configurationManager);
		    cvMessageHandler.initialize();
            //make sure that we only use a successfully built connection
          	if (!cvMessageHandler.isConnected())
            	cvMessageHandler = null;
          }

		  //cvMessageHandler = null := no MessageHandlerJDBC able to be created
          if(cvMessageHandler == null){
			// The file handler always reports itself connected, so the result here is never null.
			cvMessageHandler = new MessageHandlerFile(configurationManager);
          }

      }

      return cvMessageHandler;
  }

}

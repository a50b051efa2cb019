/*
 * Holds the retry state of one queued message: its id, receivers, creation date, try count and the
 * time of the last try. tryAgain allows a first attempt at once and later attempts at most once
 * per hour.
 */
package com.valmelio.jproject.mailserver.message;

import java.io.Serializable;
import java.util.Date;
import java.util.Vector;

public class MessageInfo
implements Serializable
{
  private Date ivCreationDate = new Date();
  private Date ivLastTryDate;
  private int ivTryCount = 0;
  private Vector ivReceivers;
  private String ivMessageId;
  
  /**
   * Only reported through getMaxRetryCount; nothing here compares it with the try count.
   */
  static final int MAX_RETRY = 1;

  public MessageInfo(String MessageId, Vector receivers)
  {
    ivReceivers = receivers;
	ivMessageId = MessageId;
  }

  public int getMaxRetryCount()
  {
    return MAX_RETRY;
  }

  public String getMessageId()
  {
    return ivMessageId;
  }

  void setMessageId(String MessageId)
  {
    ivMessageId = MessageId;
  }

  void setCreationDate(Date date)
  {
    ivCreationDate = date;
  }

  Date getLastTryDate()
  {
    return ivLastTryDate;
  }

  Date getCreationDate()
  {
    return ivCreationDate;
  }

  public void setTryCount(int count)
  {
    ivTryCount = count;
    // a try is counted when it is made
    ivLastTryDate = new Date();
  }

  public int getTryCount()
  {
    return ivTryCount;
  }

  public boolean tryAgain()
  {
    if (getTryCount() == 0)
      return true;

    // One hour is 3 600 000 ms; with a last try 61 minutes ago, the result is true and the
    // timestamp resets, so an immediate second call returns false.
    Date hourAgo = new Date(System.currentTimeMillis() - 3600 * 1000);
    if (getLastTryDate().before(hourAgo))
    {
      ivLastTryDate = new Date();
      return true;
    }

    return false;
  }

  void setReceivers(Vector receivers)
  {
    this.ivReceivers = receivers;
  }

  public Vector getReceivers()
  {
    return ivReceivers;
  }
}

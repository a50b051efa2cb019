/*
 * Remote administration contract of a running mail server. An RMI client reads the start time and
 * the counts and byte totals of incoming and outgoing mail, asks whether one user's auto-response
 * is on, and fetches or replaces the whole Settings object.
 */
package at.jps.mailserver;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.Date;

/**
 * RMI administration interface of a running MailServer
 */
public interface MailServerAdmin extends Remote
{
    Date getStartTime() throws RemoteException;

    long getNrOfIncomingMail() throws RemoteException;

    long getNrOfOutgoingMail() throws RemoteException;

    long getSizeOfIncomingMail() throws RemoteException;

    long getSizeOfOutgoingMail() throws RemoteException;

    boolean isAutoResponseEnabled( String aUsername ) throws RemoteException;

    Settings getSettings() throws RemoteException;

    void setSettings( Settings aSettings ) throws RemoteException;
}

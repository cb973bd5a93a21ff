package com.obbenor.woodstock.services;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * A running adapter (a service that lives outside the steps, e.g. a listener), reached over RMI.
 */
public interface IAdapterRMI extends Remote {

	/** How long the adapter may take to stop, in ms. */
	long getShutdownTimeout() throws RemoteException;

	/** Sets the status of the adapter. */
	void setStatus(int status) throws RemoteException;

	/** Sets the status of one service instance the adapter runs. */
	void setStatus(String serviceName, int status) throws RemoteException;

	/** Stops the adapter (IAdapterImpl.stopAdapter); true when it stopped or is stopping. */
	boolean stopAdapter(boolean synchronousShutdown) throws RemoteException;
}

/*
 * Base class that RMIUtil.getInstance requires of server objects; UnicastRemoteObject exports each
 * instance when it is constructed.
 */
package com.taltatro.rmi;

import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;

public class StandardServerObject extends UnicastRemoteObject{
	
	public StandardServerObject() throws RemoteException {
		super();
	}

	private static final long serialVersionUID = -6775804063979609371L;
}

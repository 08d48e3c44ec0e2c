/*
 * Remote interface whose single test method XlsUtil invokes through RMI.
 */
package com.zalvorix.test;

import com.taltatro.rmi.StandardRMIInterface;

import java.rmi.RemoteException;

public interface RMITestObject extends StandardRMIInterface{

	void test() throws RemoteException;
	
}

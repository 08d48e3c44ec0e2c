/*
 * Server-side RMITestObject; a remote call to test prints a success message on the console of the
 * server process, not the caller's.
 */
package com.zalvorix.test;

import com.taltatro.rmi.StandardServerObject;

import java.rmi.RemoteException;

public class RMITestObjectImp extends StandardServerObject implements RMITestObject{

	private static final long serialVersionUID = -8473489374398844575L;

	public RMITestObjectImp()throws RemoteException{
		super();
	}

	@Override
	public void test() throws RemoteException {
		System.out.println("调用方法成功!!!");		
	}
	
}

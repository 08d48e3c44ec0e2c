/*
 * RemoteException whose text lives only in errorMsg; XlsUtil catches it around
 * RMIUtil.startServer, and printStackTrace writes errorMsg to standard error first.
 */
package com.taltatro.exception;

import java.rmi.RemoteException;

/**
 * RMI异常
 *
 */
public class RMIException extends RemoteException{

	private static final long serialVersionUID = -7728807527720549666L;

	private String errorMsg;
	
	@Override
	public void printStackTrace() {
		System.err.println(errorMsg);
		super.printStackTrace();
		
	}
	
	/**
	 * RMI异常
	 * @param errorMsg 异常信息
	 */
	public RMIException(String errorMsg){
		this.errorMsg = errorMsg;
	}

	public String getErrorMsg() {
		return errorMsg;
	}
	
}

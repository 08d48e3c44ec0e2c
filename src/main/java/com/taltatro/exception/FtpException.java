/*
 * IOException whose text lives only in errorMsg, not in the superclass message; printStackTrace
 * writes errorMsg to standard error before the usual trace.
 */
package com.taltatro.exception;

import java.io.IOException;

/**
 * FTP异常
 *
 */
public class FtpException extends IOException{

	private static final long serialVersionUID = 2893015401745914239L;

	private String errorMsg;
	
	@Override
	public void printStackTrace() {
		System.err.println(errorMsg);
		super.printStackTrace();
		
	}
	
	/**
	 * FTP异常
	 * @param errorMsg 异常信息
	 */
	public FtpException(String errorMsg){
		this.errorMsg = errorMsg;
	}

	public String getErrorMsg() {
		return errorMsg;
	}
	
}

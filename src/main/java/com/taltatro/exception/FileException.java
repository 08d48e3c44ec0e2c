/*
 * IOException that FileOperator throws for its failures; the text lives only in errorMsg, so
 * getMessage returns null and printStackTrace prints errorMsg to standard error before the trace.
 */
package com.taltatro.exception;

import java.io.IOException;
import java.io.Serializable;

/**
 * 文件异常
 *
 */
public class FileException extends IOException implements Serializable{

	private String errorMsg;
	
	private static final long serialVersionUID = 697816811470057164L;

	@Override
	public void printStackTrace() {
		System.err.println(errorMsg);
		super.printStackTrace();
		
	}
	
	/**
	 * 文件异常
	 * @param errorMsg 异常信息
	 */
	public FileException(String errorMsg){
		
		this.errorMsg = errorMsg;
		
	}

	public String getErrorMsg() {
		return errorMsg;
	}
	
}

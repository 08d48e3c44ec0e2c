/*
 * SQLException whose text lives only in errorMsg, so getMessage returns null and the SQL state
 * stays unset; printStackTrace writes errorMsg to standard error before the trace.
 */
package com.taltatro.exception;

import java.io.Serializable;
import java.sql.SQLException;

/**
 * 数据库操作异常
 */
public class JdbcException extends SQLException implements Serializable{

	private String errorMsg;
	
	private static final long serialVersionUID = -2806090844714309038L;

	@Override
	public void printStackTrace() {
		System.err.println(errorMsg);
		super.printStackTrace();
		
	}
	
	/**
	 * 数据库操作异常
	 * @param errorMsg 异常信息
	 */
	public JdbcException(String errorMsg){
		
		this.errorMsg = errorMsg;
		
	}

	public String getErrorMsg() {
		return errorMsg;
	}
	
	
	
}

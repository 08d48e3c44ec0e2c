/*
 * Checked exception with no message fields; printStackTrace just defers to the superclass.
 */
package com.taltatro.exception;

/**
 * 时间转换异常
 *
 */
public class DateTransferException extends Exception {

	private static final long serialVersionUID = 7739749922845988032L;

	@Override
	public void printStackTrace() {

		super.printStackTrace();
		
	}
	
}

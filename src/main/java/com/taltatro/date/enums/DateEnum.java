package com.taltatro.date.enums;

/**
 * 日期格式
 *
 */
public enum DateEnum {

	/**
	 * yyyy-MM-dd
	 */
	yyyy_MM_dd,
	/**
	 * yyyy-MM-dd HH:mm:ss
	 */
	yyyy_MM_dd_hh_mm_ss,
	/**
	 * HH:mm:ss
	 */
	hh_mm_ss,
	/**
	 * mm:ss
	 */
	mm_ss,
	/**
	 * MM-dd
	 */
	MM_dd;

}

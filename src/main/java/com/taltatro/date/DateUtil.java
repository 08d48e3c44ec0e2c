package com.taltatro.date;

import com.taltatro.date.enums.DateEnum;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.zip.DataFormatException;

/**
 * 描述：日期工具类
 *
 */
public class DateUtil implements Serializable{
	
	private static final long serialVersionUID = 429962469034503081L;


	/**
	 * 描述：将目标字符串转换成 Date类型
	 * @param dateString 目标字符串
	 * @param dateFormat 目标字符串的格式
	 * @return 处理结果
	 * @throws DataFormatException 日期格式化异常
	 */
	public static Date getDate(String dateString,DateEnum dateFormat)throws DataFormatException{
		
		// A new SimpleDateFormat is built on every call, so no formatter instance is shared
		// between threads.
		SimpleDateFormat sdf = getDateFormat(dateFormat);
		
		try {
			// A null dateString throws NullPointerException here. That exception is not converted
			// to DataFormatException.
			return sdf.parse(dateString);
		} catch (ParseException e) {
			// Neither the ParseException nor the input text is kept in the thrown exception.
			throw new DataFormatException();
		}
		
	}
	
	/**
	 * 将 Date 类型转换成  dateFormat 的 String 类型
	 * @param date 目标日期
	 * @param dateFormat 指定格式
	 * @return 处理结果
	 * @throws DataFormatException 数据格式化异常
	 */
	public static String getDateString(Date date,DateEnum dateFormat)throws DataFormatException{
		
		try {
			SimpleDateFormat sdf = getDateFormat(dateFormat);
			return sdf.format(date);
		} catch (Exception e) {
			throw new DataFormatException();
		}
		
	}
	
	/**
	 * 描述：获得日期格式化对象
	 * @param dateFormat 目标字符串的日期格式
	 * @return 处理结果
	 */
	public static SimpleDateFormat getDateFormat(DateEnum dateFormat){
		
		SimpleDateFormat sdf = null;
		
		// A null dateFormat throws NullPointerException here. Every current constant has a case,
		// so null is returned only for a constant added without one.
		switch (dateFormat) {
			case yyyy_MM_dd:
				sdf = new SimpleDateFormat("yyyy-MM-dd");
				break;
			case yyyy_MM_dd_hh_mm_ss:
				// HH is the 0–23 hour, although the constant name says hh.
				sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				break;
			case hh_mm_ss:
				sdf = new SimpleDateFormat("HH:mm:ss");
				break;
			case mm_ss:
				sdf = new SimpleDateFormat("mm:ss");
				break;
			case MM_dd:
				sdf = new SimpleDateFormat("MM-dd");
				break;
			default:
				break;
		}
		
		return sdf;
		
	}
	
	
}

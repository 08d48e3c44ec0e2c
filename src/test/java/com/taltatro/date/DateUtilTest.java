/*
 * Checks that DateUtil parses a full timestamp and formats it back in each of the five DateEnum
 * patterns, and that text which does not match a pattern makes getDate throw DataFormatException.
 */
package com.taltatro.date;

import static org.junit.Assert.assertEquals;

import com.taltatro.date.enums.DateEnum;

import java.util.Date;
import java.util.zip.DataFormatException;

import org.junit.Test;

public class DateUtilTest {

	@Test
	public void convertsInTheFiveFormatsAndRefusesBadText() throws Exception {
		Date date = DateUtil.getDate("2024-03-05 21:08:07", DateEnum.yyyy_MM_dd_hh_mm_ss);
		// The test expects the hour to come back as 21 in both the full pattern and hh_mm_ss, so a
		// parsed evening hour must not fold to 09.
		assertEquals("2024-03-05 21:08:07", DateUtil.getDateString(date, DateEnum.yyyy_MM_dd_hh_mm_ss));
		assertEquals("2024-03-05", DateUtil.getDateString(date, DateEnum.yyyy_MM_dd));
		assertEquals("21:08:07", DateUtil.getDateString(date, DateEnum.hh_mm_ss));
		assertEquals("08:07", DateUtil.getDateString(date, DateEnum.mm_ss));
		assertEquals("03-05", DateUtil.getDateString(date, DateEnum.MM_dd));
		assertEquals("2024-03-05", DateUtil.getDateFormat(DateEnum.yyyy_MM_dd).format(DateUtil.getDate("2024-03-05", DateEnum.yyyy_MM_dd)));
		try {
			DateUtil.getDate("not a date", DateEnum.yyyy_MM_dd);
			// AssertionError is not a DataFormatException, so it escapes the catch below and fails
			// the test only when the bad text was accepted.
			throw new AssertionError("bad text parsed");
		} catch (DataFormatException e) {
		}
	}
}

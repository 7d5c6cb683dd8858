/*
 * Date helpers for the Chinese date format "yyyy年MM月dd日": getTime formats today, and getWeek gives
 * the Chinese weekday character for such a date.
 */
package com.bradatro.eforp.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/** 日期工具 */
public class TimeUtil {

	private static final String[] WEEK = { "日", "一", "二", "三", "四", "五", "六" };

	/** 今天, 如 2015年06月08日 */
	public static String getTime() {
		return new SimpleDateFormat("yyyy年MM月dd日").format(new Date());
	}

	/** "yyyy年MM月dd" 是星期几: 一 二 三 四 五 六 日 */
	public static String getWeek(String date) {
		Calendar calendar = Calendar.getInstance();
		try {
			// DateFormat.parse ignores trailing text, so a full "2015年06月08日" parses even though
			// the pattern has no final 日.
			calendar.setTime(new SimpleDateFormat("yyyy年MM月dd").parse(date));
		} catch (ParseException e) {
			Utils.print("日期格式有误: " + date);
			// A string that does not parse gives "" instead of a weekday.
			return "";
		}
		// DAY_OF_WEEK runs from 1 (SUNDAY) to 7, so subtracting SUNDAY gives an index from 0 to 6;
		// a Monday gives 2 - 1 = 1 and so "一".
		return WEEK[calendar.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY];
	}
}

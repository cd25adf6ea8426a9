package com.zenvitia.storageservice.utils;

import android.annotation.SuppressLint;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeUtils{
	
	/**
	 * @param str
	 * @param timeFormat like "yyyy-MM-dd"
	 * @return the parsed time in milliseconds, or 0 if parsing fails
	 */
	@SuppressLint("SimpleDateFormat")
	public static long getTime(String str,String timeFormat) {
		SimpleDateFormat sdf = new SimpleDateFormat(timeFormat);
		Date d1;
		long time = 0l;
		try {
			d1 = sdf.parse(str);
			time = d1.getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return time;
	}
	
}

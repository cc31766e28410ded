/*
 * Turns a "yyyy-MM-dd HH:mm:ss" timestamp into a relative label when it lies less than a day
 * before now, and returns the text unchanged otherwise.
 */
package com.dramerel.bbs;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class BBSService {


	//时间换算：一天以内显示为"x小时x分钟前"，否则原样返回
	public static String GetTimeDifference(
					String passed_time) {
				String div_value = passed_time;
				SimpleDateFormat sd = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				Date date = new Date();
				long dif = 0;
				try {
					// A string that fails to parse leaves dif at 0, which yields "0分钟前".
					dif = date.getTime() - sd.parse(passed_time).getTime();
				} catch (ParseException e) {
					e.printStackTrace();
				}
				long days = dif / (1000 * 60 * 60 * 24);
				if (days < 1) {
					// With days at 0 the subtractions vanish; e.g. dif 5,400,000 ms gives hourd 1,
					// mind 90 - 60 = 30, so "1小时30分钟前".
					long hourd = (dif / (1000 * 60 * 60))
							- days * 24;
					long mind = (dif / (1000 * 60)) - days * 24
							* 60 - hourd * 60;
					if (hourd > 0) {
						div_value = hourd + "小时" + mind + "分钟前";
					} else {
						div_value = mind + "分钟前";
					}
				}
				return div_value;
			}
	
}

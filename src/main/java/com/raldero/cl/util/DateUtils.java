/*
 * Date helpers that share static state. getDate reuses one Calendar, created lazily with a fixed
 * GMT+8 zone, and writes its parts into static fields. The other methods reuse two shared
 * SimpleDateFormat patterns: "yyyy/MM/dd HH:mm:ss" for full timestamps and "yyyy-MM-dd" for whole
 * days.
 */
package com.raldero.cl.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

public class DateUtils {

    private static Calendar c=null;
    private static String mYear;
    private static String mMonth;
    private static String mDay;
    private static String mWay;
    private static final SimpleDateFormat dfs = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
    private static final SimpleDateFormat dfs2 = new SimpleDateFormat("yyyy-MM-dd");
    
    /**
     * Calendar months start at 0, hence the +1: month index 2 becomes "3". Day of week 1 is
     * Sunday, mapped to 天, and 2 to 7 map to 一 through 六. Parts are not zero-padded, so the result
     * has the form year-month-day, then a comma, then 星期 and the weekday character.
     */
    public static String getDate(){  
        if(c==null){  
            c=Calendar.getInstance();
            c.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));
        }
        c.setTimeInMillis(System.currentTimeMillis());
        mYear=String.valueOf(c.get(Calendar.YEAR)); // 获取当前年份  
        mMonth=String.valueOf(c.get(Calendar.MONTH)+1);// 获取当前月份  
        mDay=String.valueOf(c.get(Calendar.DAY_OF_MONTH));// 获取当前月份的日期号码  
        mWay=String.valueOf(c.get(Calendar.DAY_OF_WEEK));  
        if("1".equals(mWay)){  
            mWay ="天";  
        }else if("2".equals(mWay)){  
            mWay ="一";  
        }else if("3".equals(mWay)){  
            mWay ="二";  
        }else if("4".equals(mWay)){  
            mWay ="三";  
        }else if("5".equals(mWay)){  
            mWay ="四";  
        }else if("6".equals(mWay)){  
            mWay ="五";  
        }else if("7".equals(mWay)){  
            mWay ="六";  
        }  
        return mYear + "-" + mMonth + "-" + mDay + "," + "星期" + mWay;  
    }
    
    /**
     * Parses the input with the "yyyy/MM/dd HH:mm:ss" pattern. The result stays "0" when the time
     * is not in the future or the input cannot be parsed. A time 90000 seconds ahead gives day 1
     * and hour 90000 % 86400 / 3600 = 1, so "1天1时"; minutes and seconds are dropped.
     */
    public static String getTimeDifference(String speicalTime) {
        String re = "0";
        try {
            Date begin = new Date();
            Date end = dfs.parse(speicalTime);
            long between = (end.getTime() - begin.getTime()) / 1000;// 除以1000是为了转换成秒
            long day = between / (24 * 3600);
            long hour = between % (24 * 3600) / 3600;
            if (between > 0) re = String.valueOf(day) + "天" + String.valueOf(hour) + "时";
        } catch (Exception e) {
        }
        return re;
    }

    public static String getCurDate(boolean showSecond){
        return showSecond ? dfs.format(new Date()) : dfs2.format(new Date());
    }

    /**
     * Both instants are formatted to "yyyy-MM-dd" and parsed back, which cuts them to local
     * midnight so the time of day is ignored. Math.abs makes a date two days ahead and one two
     * days behind both return 2.
     */
    public static int daysFromToday(long speicalTimeMillos) {
        double betweenTime=0d;
        String startDate = dfs2.format(new Date(speicalTimeMillos));
        String curDate = dfs2.format(new Date());
        try {
            GregorianCalendar cal1 = new GregorianCalendar();
            GregorianCalendar cal2 = new GregorianCalendar();
            cal1.setTime(dfs2.parse(curDate));
            cal2.setTime(dfs2.parse(startDate));
            betweenTime = (cal2.getTimeInMillis() - cal1.getTimeInMillis()) / (1000 * 60 * 60 * 24);
            cal1.clear();
            cal2.clear();
        } catch (Exception e) {
        }
        return (int)Math.abs(betweenTime);
    }
}

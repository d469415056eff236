/*
 * Converts between Date objects and strings in three fixed patterns, shifts dates by whole days,
 * compares a date with now minus a day count, and formats floats with two decimals. Each call
 * builds its own SimpleDateFormat, Calendar or DecimalFormat, so calls share no formatter state.
 * The parsers return null on a ParseException instead of throwing.
 */
package com.pelletra.android.util;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public final class DateUtilities {
	
	private DateUtilities() {};

    public static String convertDateToFormatString (final Date dte) {
    	SimpleDateFormat sdf = new SimpleDateFormat("MMM-dd-yyyy");
    	// A null date is replaced by the current moment, so the formatter always gets a date and
    	// the empty-string branch is never taken.
    	Date toDate = (dte != null) ? dte : new Date();
    	return (toDate != null) ? sdf.format(toDate) : "";
    }
    
    public static Date convertFormatStringToDate (final String inDate) {
    	SimpleDateFormat sdf = new SimpleDateFormat("MMM-dd-yyyy");
    	Date  toDate = null;
    	try {
			toDate = sdf.parse(inDate);
		} catch (ParseException e) {
		}
    	return toDate;
    }
    
    public static Date convertFormatStringToDate2 (final String inDate) {
    	// Same as the parser above but with a numeric month, so month names are not accepted.
    	SimpleDateFormat sdf = new SimpleDateFormat("MM-dd-yyyy");
    	Date  toDate = null;
    	try {
			toDate = sdf.parse(inDate);
		} catch (ParseException e) {
		}
    	return toDate;
    }
    
    public static String convertDateToFormatSQLString (final Date dte) {
    	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
    	Date toDate = (dte != null) ? dte : new Date();
    	return (toDate != null) ? sdf.format(toDate) : "";
    }
    
    public static Date convertFormatSQLStringToDate (final String inDate) {
    	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
    	Date  toDate = null;
    	try {
			toDate = sdf.parse(inDate);
		} catch (ParseException e) {
		}
    	return toDate;
    }
    
    public static Date getPreviousDate (final Date dte) {
    	return getDate(dte,-1);
    }

    public static Date getNextDate (final Date dte) {
    	return getDate(dte,1);
    }
    
    /**
     * Moves dte by offset calendar days in the default time zone and keeps its time of day; dte
     * must be non-null for setTime.
     */
    public static Date getDate (final Date dte,final int offset) {
    	java.util.Calendar cal = java.util.Calendar.getInstance();
    	cal.setTime(dte);
    	cal.add(java.util.Calendar.DAY_OF_YEAR, offset);
    	return cal.getTime();
    }   
    
    public static boolean beforeDate (final Date date, final int max_offset_days) {
    	Calendar cal = java.util.Calendar.getInstance();
    	// Goes back max_offset_days from now; with 7 the cutoff is this same clock time seven days
    	// ago, and only dates strictly earlier return true.
    	cal.add(Calendar.DAY_OF_YEAR, max_offset_days * -1);
    	Date compare_to_date = cal.getTime();
    	return date.before(compare_to_date);
    }
    
    public static String convertFloatToUIFormatString (final float fvalue) {
    	// Always gives two decimals using the default half-even rounding, so 2.5f becomes "2.50".
    	DecimalFormat df = new DecimalFormat("0.00");
    	return df.format(fvalue);
    }
}

/*
 * Turns a java.util.Calendar day-of-week constant into that day's name, read from the app's string
 * resources.
 */
package com.dalnorex.sunjincnsfa.active.calendar;

import android.content.Context;

import com.dalnorex.sunjincnsfa.R;

import java.util.Calendar;

public class CalendarUtil {

    /**
     * Expects a DAY_OF_WEEK value from SUNDAY (1) to SATURDAY (7). Any other number matches no
     * case, so the method returns null and callers must handle that.
     */
    public static String getDayOfWeek(Context context, int iDayOfWeek) {

        String strDayOfWeek = null;

        switch (iDayOfWeek) {
            case Calendar.SUNDAY:
                strDayOfWeek = context.getResources().getString(R.string.sunday_str);
                break;
            case Calendar.MONDAY:
                strDayOfWeek = context.getResources().getString(R.string.monday_str);
                break;
            case Calendar.TUESDAY:
                strDayOfWeek = context.getResources().getString(R.string.tuesday_str);
                break;
            case Calendar.WEDNESDAY:
                strDayOfWeek = context.getResources().getString(R.string.wednesday_str);
                break;
            case Calendar.THURSDAY:
                strDayOfWeek = context.getResources().getString(R.string.thursday_str);
                break;
            case Calendar.FRIDAY:
                strDayOfWeek = context.getResources().getString(R.string.friday_str);
                break;
            case Calendar.SATURDAY:
                strDayOfWeek = context.getResources().getString(R.string.saturday_str);
                break;
        }

        return strDayOfWeek;
    }

}

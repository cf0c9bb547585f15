package com.dalnorex.sunjincnsfa.active.calendar;

/**
 * CalendarInfo.java
 * <p/>
 * 달력 셀 한 칸의 정보 (년, 월(1~12), 일, 이번달 여부, 이전/이번/다음달 구분값, 선택 여부)
 */
public class CalendarInfo {

    private int year;
    private int month;
    private int day;
    private boolean inMonth;
    /**
     * 1001 before month, 1002 current month, 1003 after month.
     */
    private int monthValue;
    private boolean selectDay;

    public CalendarInfo() {
    }

    public void setYear(int year) {
        this.year = year;
    }

    /**
     * @param month 1 to 12
     */
    public void setMonth(int month) {
        this.month = month;
    }

    public void setDay(int day) {
        this.day = day;
    }

    public int getDay() {
        return day;
    }

    public void setInMonth(boolean inMonth) {
        this.inMonth = inMonth;
    }

    public boolean getIsInMonth() {
        return inMonth;
    }

    public void setMonthValue(int monthValue) {
        this.monthValue = monthValue;
    }

    public int getMonthValue() {
        return monthValue;
    }

    public void setSelectDay(boolean selectDay) {
        this.selectDay = selectDay;
    }

    public boolean getSelectDay() {
        return selectDay;
    }

    /**
     * @return the date as yyyyMMdd, e.g. 20160305
     */
    public String getDateToString() {
        return year + (month < 10 ? "0" : "") + month + (day < 10 ? "0" : "") + day;
    }
}

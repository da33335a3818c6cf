/*
 * Mutable holder for the repeat choices of an event: an interval, weekday and monthly selections,
 * month days and a month, plus two String fields for rule text. Every accessor reads or writes one
 * field directly, and nothing builds byDayRule or monthlyRule from the other fields, so whoever
 * fills them must keep the text and the lists consistent.
 */
package model;

import java.util.ArrayList;

/**
 * The repeat choices of an event, used to build its RRULE.
 */
public class RecurrenceRule {

    /**
     * Reads 0 until set; nothing here rejects 0 or negative values.
     */
    private int interval;
    /**
     * weekDays and monthlyWeekNumber are raw ArrayLists, so their element types are unchecked and
     * each read needs a cast; only monthDays is typed, as Integer.
     */
    private ArrayList weekDays;
    private String byDayRule;
    private int monthlyWeekDay;
    private ArrayList monthlyWeekNumber;
    private String monthlyRule;
    private ArrayList<Integer> monthDays;
    private int month;

    public int getInterval() {
        return interval;
    }

    public void setInterval(int interval) {
        this.interval = interval;
    }

    public ArrayList getWeekDays() {
        return weekDays;
    }

    public void setWeekDays(ArrayList weekDays) {
        this.weekDays = weekDays;
    }

    public String getByDayRule() {
        return byDayRule;
    }

    public void setByDayRule(String byDayRule) {
        this.byDayRule = byDayRule;
    }

    public int getMonthlyWeekDay() {
        return monthlyWeekDay;
    }

    public void setMonthlyWeekDay(int monthlyWeekDay) {
        this.monthlyWeekDay = monthlyWeekDay;
    }

    public ArrayList getMonthlyWeekNumber() {
        return monthlyWeekNumber;
    }

    public void setMonthlyWeekNumber(ArrayList monthlyWeekNumber) {
        this.monthlyWeekNumber = monthlyWeekNumber;
    }

    public String getMonthlyRule() {
        return monthlyRule;
    }

    public void setMonthlyRule(String monthlyRule) {
        this.monthlyRule = monthlyRule;
    }

    public ArrayList<Integer> getMonthDays() {
        return monthDays;
    }

    public void setMonthDays(ArrayList<Integer> monthDays) {
        this.monthDays = monthDays;
    }

    public int getMonth() {
        return month;
    }

    public void setMonth(int month) {
        this.month = month;
    }
}

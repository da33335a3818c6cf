/*
 * Mutable holder for one day's display values. Each setter stores its argument as given and no
 * field is derived from another, so callers must fill dayOfMonth, the names and dateLabel
 * consistently themselves.
 */
package model;

/**
 * A day shown in the event list's day strip.
 */
public class DayItem {

    /**
     * Kept as an int while the other parts are preformatted text; it reads 0 until setDayOfMonth
     * runs.
     */
    private int dayOfMonth;
    private String dayName;
    private String monthName;
    private String yearText;
    private String dateLabel;

    public int getDayOfMonth() {
        return dayOfMonth;
    }

    public void setDayOfMonth(int dayOfMonth) {
        this.dayOfMonth = dayOfMonth;
    }

    public String getDayName() {
        return dayName;
    }

    public void setDayName(String dayName) {
        this.dayName = dayName;
    }

    public String getMonthName() {
        return monthName;
    }

    public void setMonthName(String monthName) {
        this.monthName = monthName;
    }

    public void setYearText(String yearText) {
        this.yearText = yearText;
    }

    public String getDateLabel() {
        return dateLabel;
    }

    public void setDateLabel(String dateLabel) {
        this.dateLabel = dateLabel;
    }
}

package app.helper;

import android.content.Context;

import java.util.Calendar;

/**
 * Moves a past reminder date forward to its next occurrence after now. Each addX method steps the
 * due date by n units (an "Every Two Weeks" step is 2 x n weeks, a quarter 3 x n months, a half
 * year 6 x n months) until it lies after now, keeping the time of day. Results use the stored
 * "yyyy-MM-dd HH:mm" form.
 */
public class RecurrenceCalculator {

    private final DateFormatter dateFormatter;

    public RecurrenceCalculator(Context context) {
        this.dateFormatter = new DateFormatter(context);
    }

    public String addHours(Calendar now, Calendar due, int n) {
        return advance(now, due, Calendar.HOUR_OF_DAY, n);
    }

    public String addDays(Calendar now, Calendar due, int n) {
        return advance(now, due, Calendar.DATE, n);
    }

    public String addWeeks(Calendar now, Calendar due, int n) {
        return advance(now, due, Calendar.DATE, 7 * Math.max(n, 1));
    }

    public String addTwoWeeks(Calendar now, Calendar due, int n) {
        return advance(now, due, Calendar.DATE, 14 * Math.max(n, 1));
    }

    public String addMonths(Calendar now, Calendar due, int n) {
        return advance(now, due, Calendar.MONTH, n);
    }

    public String addQuarters(Calendar now, Calendar due, int n) {
        return advance(now, due, Calendar.MONTH, 3 * Math.max(n, 1));
    }

    public String addHalfYear(Calendar now, Calendar due, int n) {
        return advance(now, due, Calendar.MONTH, 6 * Math.max(n, 1));
    }

    public String addYears(Calendar now, Calendar due, int n) {
        return advance(now, due, Calendar.YEAR, n);
    }

    /**
     * Monthly "CustomDayNumberOfMonth" reminders fall on the weekNumber-th (1 to 4) weekday of the
     * month, the weekday being that of the stored date. Returns the first such date, month by month
     * after the stored one, that lies after now. Any other interval name returns dueText unchanged.
     */
    public String customDayOfMonth(Calendar due, String dueText, String intervalName, int weekNumber) {
        if (due == null || !"Monthly".equals(intervalName)) {
            return dueText;
        }
        Calendar now = Calendar.getInstance();
        int weekday = due.get(Calendar.DAY_OF_WEEK);
        int week = (weekNumber < 1) ? 1 : Math.min(weekNumber, 4);
        for (int k = 1; k <= 1200; k++) {
            Calendar next = (Calendar) due.clone();
            next.set(Calendar.DAY_OF_MONTH, 1);
            next.add(Calendar.MONTH, k);
            next.set(Calendar.DAY_OF_WEEK, weekday);
            next.set(Calendar.DAY_OF_WEEK_IN_MONTH, week);
            if (next.after(now)) {
                return dateFormatter.formatDateTime(next);
            }
        }
        return dueText;
    }

    /**
     * Month and year steps are taken from the original date (k x step), so a date on the 31st is
     * not pulled back for good by one short month.
     */
    private String advance(Calendar now, Calendar due, int field, int step) {
        if (step < 1) {
            step = 1;
        }
        Calendar next = (Calendar) due.clone();
        if (field == Calendar.MONTH || field == Calendar.YEAR) {
            int k = 0;
            while (!next.after(now)) {
                k++;
                next = (Calendar) due.clone();
                next.add(field, k * step);
            }
        } else {
            while (!next.after(now)) {
                next.add(field, step);
            }
        }
        return dateFormatter.formatDateTime(next);
    }
}

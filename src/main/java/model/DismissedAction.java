package model;

/**
 * A REM_ACTION_TRACKER_ON_DT row together with its REMINDER row.
 */
public class DismissedAction extends ActionTracker {

    private Reminder2 reminder;

    public Reminder2 getReminder() {
        return reminder;
    }

    public void setReminder(Reminder2 reminder) {
        this.reminder = reminder;
    }
}

/*
 * Mutable holder for one reminder row: fifteen fields, each with a plain getter and setter and no
 * checks. Date and time values are Strings and ids and counts are ints, so no setter parses,
 * compares or orders anything.
 */
package model;

/**
 * A reminder row of the REMINDER table.
 */
public class Reminder2 {

    private int reminderId;
    /**
     * Every date-time here is a String, so any comparison between them depends on the text format
     * the caller picks, and nothing advances nextReminderDateTime or snoozedDateTime from the
     * others.
     */
    private String reminderDateTime;
    /**
     * Free text; no set of allowed values is enforced here.
     */
    private String reminderStatus;
    /**
     * notificationId and noteId are bare ints with no reference to other objects; both read 0
     * until set.
     */
    private int notificationId;
    private String nextReminderDateTime;
    private String reminderMeTill;
    private int noteId;
    private String snoozedDateTime;
    /**
     * Has the same int type as ReminderInterval's id; reminderIntervalXPeriod beside it is a
     * separate int that no setter checks against it.
     */
    private int reminderIntervalId;
    private int reminderIntervalXPeriod;
    /**
     * reminderTypeId and reminderTypeExtraValue are stored separately, so the meaning of the extra
     * value is left to code that reads both.
     */
    private int reminderTypeId;
    private int reminderTypeExtraValue;
    /**
     * An int rather than a boolean, 0 until set.
     */
    private int reminderVoiceAlert;
    private String completedDateTime;
    /**
     * Minutes as an int, so 90 means an hour and a half; it reads 0 until set.
     */
    private int inAdvRemMinutes;

    public int getReminderId() {
        return reminderId;
    }

    public void setReminderId(int reminderId) {
        this.reminderId = reminderId;
    }

    public String getReminderDateTime() {
        return reminderDateTime;
    }

    public void setReminderDateTime(String reminderDateTime) {
        this.reminderDateTime = reminderDateTime;
    }

    public String getReminderStatus() {
        return reminderStatus;
    }

    public void setReminderStatus(String reminderStatus) {
        this.reminderStatus = reminderStatus;
    }

    public int getNotificationId() {
        return notificationId;
    }

    public void setNotificationId(int notificationId) {
        this.notificationId = notificationId;
    }

    public String getNextReminderDateTime() {
        return nextReminderDateTime;
    }

    public void setNextReminderDateTime(String nextReminderDateTime) {
        this.nextReminderDateTime = nextReminderDateTime;
    }

    public String getReminderMeTill() {
        return reminderMeTill;
    }

    public void setReminderMeTill(String reminderMeTill) {
        this.reminderMeTill = reminderMeTill;
    }

    public int getNoteId() {
        return noteId;
    }

    public void setNoteId(int noteId) {
        this.noteId = noteId;
    }

    public String getSnoozedDateTime() {
        return snoozedDateTime;
    }

    public void setSnoozedDateTime(String snoozedDateTime) {
        this.snoozedDateTime = snoozedDateTime;
    }

    public int getReminderIntervalId() {
        return reminderIntervalId;
    }

    public void setReminderIntervalId(int reminderIntervalId) {
        this.reminderIntervalId = reminderIntervalId;
    }

    public int getReminderIntervalXPeriod() {
        return reminderIntervalXPeriod;
    }

    public void setReminderIntervalXPeriod(int reminderIntervalXPeriod) {
        this.reminderIntervalXPeriod = reminderIntervalXPeriod;
    }

    public int getReminderTypeId() {
        return reminderTypeId;
    }

    public void setReminderTypeId(int reminderTypeId) {
        this.reminderTypeId = reminderTypeId;
    }

    public int getReminderTypeExtraValue() {
        return reminderTypeExtraValue;
    }

    public void setReminderTypeExtraValue(int reminderTypeExtraValue) {
        this.reminderTypeExtraValue = reminderTypeExtraValue;
    }

    public int getReminderVoiceAlert() {
        return reminderVoiceAlert;
    }

    public void setReminderVoiceAlert(int reminderVoiceAlert) {
        this.reminderVoiceAlert = reminderVoiceAlert;
    }

    public String getCompletedDateTime() {
        return completedDateTime;
    }

    public void setCompletedDateTime(String completedDateTime) {
        this.completedDateTime = completedDateTime;
    }

    public int getInAdvRemMinutes() {
        return inAdvRemMinutes;
    }

    public void setInAdvRemMinutes(int inAdvRemMinutes) {
        this.inAdvRemMinutes = inAdvRemMinutes;
    }
}

package model;

/**
 * A REM_ACTION_TRACKER_ON_DT row with details copied from its REMINDER row.
 */
public class DismissedAction {

    private String remDateTime;
    private String actionStatus;
    private int reminderId;
    private int noteId;
    private String reminderDateTime;
    private String nextReminderDateTime;
    private String reminderMeTill;
    private int reminderIntervalId;
    private int reminderIntervalXPeriod;
    private int reminderTypeId;
    private int reminderTypeExtraValue;
    private int reminderVoiceAlert;
    private int inAdvRemMinutes;

    public String getRemDateTime() {
        return remDateTime;
    }

    public void setRemDateTime(String remDateTime) {
        this.remDateTime = remDateTime;
    }

    public String getActionStatus() {
        return actionStatus;
    }

    public void setActionStatus(String actionStatus) {
        this.actionStatus = actionStatus;
    }

    public int getReminderId() {
        return reminderId;
    }

    public void setReminderId(int reminderId) {
        this.reminderId = reminderId;
    }

    public int getNoteId() {
        return noteId;
    }

    public void setNoteId(int noteId) {
        this.noteId = noteId;
    }

    public String getReminderDateTime() {
        return reminderDateTime;
    }

    public void setReminderDateTime(String reminderDateTime) {
        this.reminderDateTime = reminderDateTime;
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

    public int getInAdvRemMinutes() {
        return inAdvRemMinutes;
    }

    public void setInAdvRemMinutes(int inAdvRemMinutes) {
        this.inAdvRemMinutes = inAdvRemMinutes;
    }
}

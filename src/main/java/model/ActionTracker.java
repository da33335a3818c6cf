/*
 * Mutable record of one tracked reminder action: its own id, a date-time kept as text, a status
 * string, and the ids of the reminder and note it belongs to, each read and written through a
 * plain getter and setter.
 */
package model;

/**
 * A row of the REM_ACTION_TRACKER_ON_DT table.
 */
public class ActionTracker {

    private int id;
    /**
     * Kept as a string that is never parsed or checked here, so every reader and writer must use
     * the same format.
     */
    private String remDateTime;
    private String actionStatus;
    private int reminderId;
    private int noteId;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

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
}
